/*
 * Shows two three-column grids of installed apps, one for apps outside a stored exclusion set and
 * one for the excluded apps, and lets the user move apps between them. The excluded package names
 * live in unProxyPM_List, which is read from SharedPreferences in onCreate and written back after
 * every move through the indexed-key helpers at the bottom. onCreate builds the excluded grid
 * synchronously, then starts Load_All_Apps, whose background step scans installed apps holding the
 * INTERNET permission and whose post-execute step binds the other grid. addToUnproxy and
 * removeFromUnproxy take a grid position and keep both model lists, the stored set and the two
 * count labels in step.
 */
package com.pelnevik.indiavpnfree;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.adapters.TRAT_ProxyList_Adapter;
import com.dorvinex.adapters.TRAT_UnProxyList_Adapter;
import com.dorvinex.modal.TRAT_Modal_App_List;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class TRAT_AppList extends AppCompatActivity {

    DisplayMetrics metrics;
    int screenheight, screenwidth;
    ImageView img_back, img_ok;

    RecyclerView rcv_proxy_list, rcv_unproxy_list;
    TextView tv_note_text, tv_note, tv_total_proxy, tv_total_unproxy, tv_unproxylist, tv_proxylist, tv_toolbar;
    /**
     * Apps not in the exclusion set, in display-name order after loading. Backs rcv_proxy_list
     * once Load_All_Apps finishes. Apps restored by removeFromUnproxy are appended at the end, not
     * re-sorted.
     */
    List<TRAT_Modal_App_List> obj_List_modal = new ArrayList<>();
    /**
     * Excluded apps shown in rcv_unproxy_list. Built from the stored package names, then appended
     * to by addToUnproxy.
     */
    List<TRAT_Modal_App_List> unnproxyList = new ArrayList<>();
    List<TRAT_Modal_App_List> installed_app_list = new ArrayList<>();
    Typeface typeface, typeface1;
    TRAT_ProxyList_Adapter proxyAdapter;
    TRAT_UnProxyList_Adapter unProxyAdapter;

    /**
     * Package names of excluded apps. This is the list persisted under the key "un_proxy_list",
     * and populateList skips every name in it.
     */
    List<String> unProxyPM_List = new ArrayList<>();
    PackageManager mPm;
    Vector<ApplicationInfo> mPackages;
    Vector<ApplicationInfo> mFilteredData;
    LinearLayout layout_bg1, layout_bg2, layout_proxy, layout_unproxy;

    RelativeLayout relative_popup, relative_popup_bg;
    List<PackageInfo> pmInfo;
    /**
     * One progress dialog shared by both loader tasks. Each task creates it only if it does not
     * exist yet.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trat_activity_app_list);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        typeface1 = Typeface.createFromAsset(getAssets(), "font1.otf");

        // Must be read before the loader starts, because populateList filters against this list.
        unProxyPM_List = getSharedPreferenceStringList(TRAT_AppList.this, "un_proxy_list");

        mPm = getPackageManager();

        img_back = findViewById(R.id.img_back);
        rcv_proxy_list = findViewById(R.id.rcv_proxy_list);
        rcv_unproxy_list = findViewById(R.id.rcv_unproxy_list);
        tv_note = findViewById(R.id.tv_note);
        tv_note_text = findViewById(R.id.tv_note_text);
        img_ok = findViewById(R.id.img_ok);
        relative_popup = findViewById(R.id.relative_popup);
        relative_popup_bg = findViewById(R.id.relative_popup_bg);
        tv_proxylist = findViewById(R.id.tv_proxylist);
        tv_total_proxy = findViewById(R.id.tv_total_proxy);
        tv_total_unproxy = findViewById(R.id.tv_total_unproxy);
        tv_unproxylist = findViewById(R.id.tv_unproxylist);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        layout_bg1 = findViewById(R.id.layout_bg1);
        layout_bg2 = findViewById(R.id.layout_bg2);
        layout_proxy = findViewById(R.id.layout_proxy);
        layout_unproxy = findViewById(R.id.layout_unproxy);

        tv_total_unproxy.setTypeface(typeface);
        tv_total_proxy.setTypeface(typeface);
        tv_unproxylist.setTypeface(typeface);
        tv_proxylist.setTypeface(typeface);
        tv_toolbar.setTypeface(typeface);
        tv_note_text.setTypeface(typeface1);
        tv_note.setTypeface(typeface1);


        LinearLayout.LayoutParams layoutParams_layout_unproxy =
                (LinearLayout.LayoutParams) layout_unproxy.getLayoutParams();
        layoutParams_layout_unproxy.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams_layout_unproxy.height = LinearLayout.LayoutParams.MATCH_PARENT;
        // Sizes are scaled from a 1080x1920 reference with integer division. For example, a
        // 2400-pixel-high screen gives a margin of 2400*20/1920 = 25 pixels.
        layoutParams_layout_unproxy.setMargins(0, screenheight * 20 / 1920, 0, screenheight * 20 / 1920);
        layout_unproxy.setLayoutParams(layoutParams_layout_unproxy);

        LinearLayout.LayoutParams layoutParams_layout_proxy =
                (LinearLayout.LayoutParams) layout_proxy.getLayoutParams();
        layoutParams_layout_proxy.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams_layout_proxy.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams_layout_proxy.setMargins(0, screenheight * 20 / 1920, 0, screenheight * 20 / 1920);
        layout_proxy.setLayoutParams(layoutParams_layout_proxy);


        LinearLayout.LayoutParams layoutParams_img_ok =
                (LinearLayout.LayoutParams) img_ok.getLayoutParams();
        // For example, a 720-pixel-wide screen gives 720*222/1080 = 148 pixels of width.
        layoutParams_img_ok.width = screenwidth * 222 / 1080;
        layoutParams_img_ok.height = screenheight * 98 / 1920;
        img_ok.setLayoutParams(layoutParams_img_ok);


        RelativeLayout.LayoutParams layoutParams_relative_popup =
                (RelativeLayout.LayoutParams) relative_popup.getLayoutParams();
        layoutParams_relative_popup.width = screenwidth * 662 / 1080;
        layoutParams_relative_popup.height = screenheight * 558 / 1920;
        relative_popup.setLayoutParams(layoutParams_relative_popup);


        RelativeLayout.LayoutParams layoutParams_relative_popup_bg =
                (RelativeLayout.LayoutParams) relative_popup_bg.getLayoutParams();
        layoutParams_relative_popup_bg.width = screenwidth * 1080 / 1080;
        layoutParams_relative_popup_bg.height = screenheight * 1920 / 1920;
        relative_popup_bg.setLayoutParams(layoutParams_relative_popup_bg);

        LinearLayout.LayoutParams layoutParams_img_back =
                (LinearLayout.LayoutParams) img_back.getLayoutParams();
        layoutParams_img_back.width = screenwidth * 90 / 1080;
        layoutParams_img_back.height = screenheight * 90 / 1920;
        img_back.setLayoutParams(layoutParams_img_back);


        LinearLayout.LayoutParams layoutParams_rcv_unproxy_list =
                (LinearLayout.LayoutParams) rcv_unproxy_list.getLayoutParams();
        layoutParams_rcv_unproxy_list.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams_rcv_unproxy_list.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams_rcv_unproxy_list.setMargins(0, screenheight * 20 / 1920, 0, screenheight * 20 / 1920);
        rcv_unproxy_list.setLayoutParams(layoutParams_rcv_unproxy_list);

        LinearLayout.LayoutParams layoutParams_rcv_proxy_list =
                (LinearLayout.LayoutParams) rcv_proxy_list.getLayoutParams();
        layoutParams_rcv_proxy_list.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams_rcv_proxy_list.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams_rcv_proxy_list.setMargins(0, screenheight * 20 / 1920, 0, screenheight * 20 / 1920);
        rcv_proxy_list.setLayoutParams(layoutParams_rcv_proxy_list);


        LinearLayout.LayoutParams layoutParams_layout_bg1 =
                (LinearLayout.LayoutParams) layout_bg1.getLayoutParams();
        layoutParams_layout_bg1.width = screenwidth * 1035 / 1080;
        layoutParams_layout_bg1.height = screenheight * 119 / 1920;
        layout_bg1.setLayoutParams(layoutParams_layout_bg1);
        // layout_bg2 receives the same LayoutParams object as layout_bg1, so both get the
        // 1035/1080 width and 119/1920 height.
        layout_bg2.setLayoutParams(layoutParams_layout_bg1);

        // The popup starts visible only when TRAT_TapToConnect.currentServer is non-null. img_ok
        // and the back actions hide it.
        if(TRAT_TapToConnect.currentServer!=null) {
            relative_popup_bg.setVisibility(View.VISIBLE);
        }
        else
        {
            relative_popup_bg.setVisibility(View.GONE);
        }
        img_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative_popup_bg.setVisibility(View.GONE);
            }
        });

        // The excluded grid is built here on the main thread, and only when names were stored.
        // With an empty list, unnproxyList stays empty and the adapter bound below shows nothing.
        if (unProxyPM_List != null && unProxyPM_List.size() > 0) {
            readyUnproxyListFromPm();
        }


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow first closes the popup if it is open, and only leaves the screen
                // on a second press.
                if (relative_popup_bg.getVisibility() == View.VISIBLE) {
                    relative_popup_bg.setVisibility(View.GONE);
                } else {
                    Intent intentback = new Intent(TRAT_AppList.this, TRAT_TapToConnect.class);
                    startActivity(intentback);
                    finish();
                }
            }
        });


        tv_total_unproxy.setText(unnproxyList.size() + "  Apps");
        tv_total_proxy.setText(obj_List_modal.size() + "  Apps");

        // Rebinds the excluded grid. This replaces any adapter set in readyUnproxyListFromPm, but
        // both wrap the same unnproxyList object, so the content matches.
        unProxyAdapter = new TRAT_UnProxyList_Adapter(TRAT_AppList.this, unnproxyList);
        rcv_unproxy_list.setAdapter(unProxyAdapter);
        GridLayoutManager mUnproxyLayoutManager = new GridLayoutManager(TRAT_AppList.this, 3);
        rcv_unproxy_list.setLayoutManager(mUnproxyLayoutManager);

        // Runs the installed-app scan off the main thread. The other grid stays without an adapter
        // until onPostExecute.
        new TRAT_AppList.Load_All_Apps().execute();


    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the back arrow: an open popup is closed instead of navigating
        // away.
        if(relative_popup_bg.getVisibility()==View.VISIBLE)
        {
            relative_popup_bg.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
            Intent intentback = new Intent(TRAT_AppList.this, TRAT_TapToConnect.class);
            startActivity(intentback);
            finish();
        }
    }



    //*****************************Load_All_Apps***********************//

    private void populateList(Activity act) {
        // Runs in Load_All_Apps.doInBackground. It collects candidates into results, sorts them,
        // and then turns each into a model entry in obj_List_modal.
        List<ApplicationInfo> apps = mPm.getInstalledApplications(PackageManager.GET_META_DATA);
        Vector<ApplicationInfo> results = new Vector<ApplicationInfo>();//Notice use of Vector, not ArrayList
        // If the "android" lookup below fails, systemUID stays 0 and only apps running with uid 0
        // are skipped.
        int systemUID = 0;//For exclusion of system apps
        try {
            ApplicationInfo sysInfo = mPm.getApplicationInfo("android", PackageManager.GET_META_DATA);
            systemUID = sysInfo.uid;

            // The "android" package is added without the INTERNET check, unless it is in the
            // exclusion set.
            if(!unProxyPM_List.contains(sysInfo.packageName)) {
                results.add(sysInfo);//Add the 'android' system package to the list
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        for (ApplicationInfo info : apps) {
            //Check to see if this app has permission to access the internet, no need to list it if it doesn't have internet access
            if (PackageManager.PERMISSION_GRANTED == mPm.checkPermission(Manifest.permission.INTERNET, info.packageName)) {
                // Skipping the system uid also stops the "android" package, which has that uid,
                // from being added a second time.
                if (info.uid != systemUID) {
                    if(!unProxyPM_List.contains(info.packageName)) {
                        results.add(info);
                    }
                }
            }
        }

        // Sorts by the label PackageManager reports, so the grid appears alphabetical by app name.
        Collections.sort(results, new ApplicationInfo.DisplayNameComparator(mPm));
        mPackages = results;
        mFilteredData = results;
        for (int i = 0; i < mPackages.size(); i++) {
            ApplicationInfo ai = mPackages.get(i);
            CharSequence app_name = ai.loadLabel(mPm);
            // An app with an empty label is shown under its package name instead.
            if (TextUtils.isEmpty(app_name))
                app_name = ai.packageName;
            String appName = app_name.toString();
            String packageName = ai.packageName;
            Drawable appIcon = ai.loadIcon(mPm);
            // Appends without clearing, so obj_List_modal is expected to be empty when the scan
            // starts, as it is on a fresh activity.
            obj_List_modal.add(new TRAT_Modal_App_List(TRAT_AppList.this, appName, packageName, appIcon));

        }
    }
    /**
     * Shows the shared dialog, fills obj_List_modal in the background, then binds the non-excluded
     * grid and refreshes both counts on the main thread.
     */
    public class Load_All_Apps extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pd == null) {
                pd = new ProgressDialog(TRAT_AppList.this);
            }
            pd.setMessage("Loading All Application");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            populateList(TRAT_AppList.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            if (pd != null) {
                pd.dismiss();
            }

                // proxyAdapter is assigned only here, so addToUnproxy and removeFromUnproxy depend
                // on this step having run.
                proxyAdapter = new TRAT_ProxyList_Adapter(TRAT_AppList.this, obj_List_modal);
                rcv_proxy_list.setAdapter(proxyAdapter);
                GridLayoutManager mProxyLayoutManager = new GridLayoutManager(TRAT_AppList.this, 3);
                rcv_proxy_list.setLayoutManager(mProxyLayoutManager);
                tv_total_unproxy.setText(unnproxyList.size() + "  Apps");
                tv_total_proxy.setText(obj_List_modal.size() + "  Apps");

        }
    }

    //*****************************Load_Unproxy_Apps***********************//
    public class Load_Unproxy_Apps extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pd == null) {
                pd = new ProgressDialog(TRAT_AppList.this);
            }
            // Uses the same shared dialog as Load_All_Apps with a different message.
            pd.setMessage("Loading Unproxy Application");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            readyUnproxyListFromPm();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            if (pd != null) {
                pd.dismiss();
            }
        }
    }



    /**
     * position indexes obj_List_modal. For example, with [A,B,C,D] and position 2, C is stored as
     * excluded, appended to unnproxyList, and the proxy list becomes [A,B,D], giving counts of 1
     * and 3 on a first move.
     */
    public void addToUnproxy(int position){

        TRAT_Modal_App_List modal_app_list = obj_List_modal.get(position);
        String pm = modal_app_list.get_app_Package();
        // The guard keeps the stored set free of duplicate package names.
        if(!unProxyPM_List.contains(pm))
        {
            unProxyPM_List.add(pm);
        }
        // The whole list is rewritten on every move, not just the new entry.
        setSharedPreferenceStringList(TRAT_AppList.this, "un_proxy_list",unProxyPM_List);

        unnproxyList.add(modal_app_list);
        obj_List_modal.remove(position);
        proxyAdapter.notifyItemRemoved(position);
        proxyAdapter.notifyDataSetChanged();
        unProxyAdapter.notifyDataSetChanged();
        unProxyAdapter.notifyItemInserted(position);

        Log.e("unproxysize",""+unnproxyList.size());
        tv_total_unproxy.setText(unnproxyList.size() + "  Apps");
        tv_total_proxy.setText(obj_List_modal.size() + "  Apps");

    }


    /**
     * Turns every stored package name into a model entry and binds a fresh three-column adapter
     * over unnproxyList. It appends, so calling it twice would list each app twice.
     */
    public void readyUnproxyListFromPm() {
        for(int i=0;i<unProxyPM_List.size();i++) {
            String pm =unProxyPM_List.get(i);
            ApplicationInfo ai = null;
            try {
                ai = mPm.getApplicationInfo(pm, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // A stored package that is no longer installed still appears, labelled "(unknown)"
            // with the launcher icon, so it can be moved back.
            String appName = (ai != null) ? (String) mPm.getApplicationLabel(ai) : "(unknown)";
            Drawable appIcon = (ai != null) ? mPm.getApplicationIcon(ai) : getResources().getDrawable(R.drawable.ic_launcher);
            unnproxyList.add(new TRAT_Modal_App_List(TRAT_AppList.this, appName, pm, appIcon));
        }

        unProxyAdapter = new TRAT_UnProxyList_Adapter(TRAT_AppList.this, unnproxyList);
        rcv_unproxy_list.setAdapter(unProxyAdapter);
        GridLayoutManager mUnproxyLayoutManager = new GridLayoutManager(TRAT_AppList.this, 3);
        rcv_unproxy_list.setLayoutManager(mUnproxyLayoutManager);
    }

    /**
     * position indexes unnproxyList. For example, with [X,Y] and position 0, X leaves the stored
     * set and the excluded list becomes [Y]. X is then rebuilt from PackageManager and appended to
     * the end of obj_List_modal.
     */
    public void removeFromUnproxy(int position) {
        TRAT_Modal_App_List modal_app_list = unnproxyList.get(position);
        String pm = modal_app_list.get_app_Package();

        if(unProxyPM_List.contains(pm))
        {
            unProxyPM_List.remove(pm);
        }
        setSharedPreferenceStringList(TRAT_AppList.this, "un_proxy_list",unProxyPM_List);

        // Removal is by object, not index. getAppName_Icon then creates a new model entry instead
        // of reusing this one.
        unnproxyList.remove(modal_app_list);
        getAppName_Icon(pm);
        unProxyAdapter.notifyItemRemoved(position);
        unProxyAdapter.notifyDataSetChanged();
        proxyAdapter.notifyDataSetChanged();
        proxyAdapter.notifyItemInserted(position);
        Log.e("unproxysize",""+unnproxyList.size());
        tv_total_unproxy.setText(unnproxyList.size() + "  Apps");
        tv_total_proxy.setText(obj_List_modal.size() + "  Apps");
    }

    /**
     * Looks up the package's label and icon and appends a new entry to obj_List_modal. Nothing is
     * returned, and a missing package falls back the same way as in readyUnproxyListFromPm.
     */
    public void getAppName_Icon(String pm) {
        ApplicationInfo ai = null;
        try {
            ai = mPm.getApplicationInfo(pm, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String appName = (ai != null) ? (String) mPm.getApplicationLabel(ai) : "(unknown)";
        Drawable appIcon = (ai != null) ? mPm.getApplicationIcon(ai) : getResources().getDrawable(R.drawable.ic_launcher);
        obj_List_modal.add(new TRAT_Modal_App_List(TRAT_AppList.this, appName, pm, appIcon));
    }




    /**
     * Stores a list as a count plus one entry per index in the "unproxylist" file. For example,
     * key "un_proxy_list" with ["a","b"] writes "un_proxy_listsize"=2, "un_proxy_list0"="a" and
     * "un_proxy_list1"="b". Shrinking the list leaves higher-index entries in place, but reads
     * stop at the stored count.
     */
    public static void setSharedPreferenceStringList(Context context, String key, List<String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences("unproxylist", Context.MODE_PRIVATE).edit();
        editor.putInt(key + "size", values.size());
        editor.commit();
        // Each value is written through its own editor and committed synchronously, on the calling
        // thread.
        for (int i = 0; i < values.size(); i++) {
            editor = context.getSharedPreferences("unproxylist", Context.MODE_PRIVATE).edit();
            editor.putString(key + i, values.get(i));
            editor.commit();
        }
    }

    /**
     * Reads the count, then that many indexed entries. A missing count gives 0 and an empty list,
     * never null.
     */
    public static List<String> getSharedPreferenceStringList(Context context, String key) {
        int size = context.getSharedPreferences("unproxylist", Context.MODE_PRIVATE).getInt(key + "size", 0);
        List<String> favitems = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            favitems.add(context.getSharedPreferences("unproxylist", Context.MODE_PRIVATE).getString(key + i, ""));
        }

        return favitems;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared dialog so its window is not left attached to the destroyed
        // activity.
        super.onDestroy();
        if(pd!=null){
            pd.dismiss();
        }
    }
}
