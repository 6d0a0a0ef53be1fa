/*
 * Builds the list of selectable server locations from the local database and starts a VPN
 * connection when one is chosen. get_All_FastNetworks turns each unique country code into a
 * display name through TRAT_All_Contries, falling back to the stored long name. createList then
 * gathers good random servers for each name, drops duplicates through a HashSet and hands the
 * result to TRAT_Location_Adapter. Each country's batch is also sent to an IP lookup service, and
 * the adapter is refreshed when obj_db.setIpInfo accepts a reply. The static serverList and
 * randomList are replaced on each createList call.
 */
package com.pelnevik.indiavpnfree;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.dorvinex.adapters.TRAT_Location_Adapter;
import com.dorvinex.db.TRAT_DBHelper;
import com.dorvinex.modal.TRAT_Modal_Servers;
import com.dorvinex.others.TRAT_All_Contries;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRAT_LocationList extends AppCompatActivity {

    RecyclerView rcv_locationlist;
    TRAT_Location_Adapter adapter;
    TextView tv_toolbar;
    Typeface typeface;
    ImageView img_back;
    DisplayMetrics metrics;
    int screenwidth, screenheight;
    private List<TRAT_Modal_Servers> uniqueCountryList;
    /**
     * Static code-to-name map, reloaded in each onCreate and passed to the adapter.
     */
    static Map<String, String> countryList;
    List<String> list_country_name = new ArrayList<>();
    /**
     * Private and never assigned in this class, so it stays null and the adapter receives null for
     * it.
     */
    private static List<TRAT_Modal_Servers> fav_ServerList;
    /**
     * Static list that this class never fills; it is passed to the adapter as it stands.
     */
    static List<String> ipList = new ArrayList<>();
    public static List<TRAT_Modal_Servers> randomList;
    public static List<TRAT_Modal_Servers> serverList;


    TRAT_DBHelper obj_db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trat_activity_location_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        typeface = Typeface.createFromAsset(getAssets(),"font.otf");
        tv_toolbar = findViewById(R.id.tv_toolbar);
        img_back = findViewById(R.id.img_back);
        tv_toolbar.setTypeface(typeface);

        rcv_locationlist = findViewById(R.id.rcv_locationlist);

        // The back icon scales to 90/1080 of the width and 90/1920 of the height, e.g. 60x60 on a
        // 720x1280 screen.
        LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        lp.width = (90 * screenwidth) / 1080;
        lp.height = (90 * screenheight) / 1920;
        img_back.setLayoutParams(lp);


        countryList = TRAT_All_Contries.get_AllCountries();

        obj_db = new TRAT_DBHelper(this);


        // Must follow the creation of obj_db and countryList, since both are read inside.
        get_All_FastNetworks();


        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(TRAT_LocationList.this,TRAT_TapToConnect.class);
                startActivity(intent);
                finish();
            }
        });
    }
    public void get_All_FastNetworks() {
        uniqueCountryList = obj_db.getUniqueCountries();
        for (TRAT_Modal_Servers item : uniqueCountryList) {
            String name;
            // The code map wins, and getCountryLong is used only when a code is missing from it;
            // names that are still null are skipped.
            if (countryList.get(item.getCountryShort()) != null) {
                name = countryList.get(item.getCountryShort());
            } else {
                name = item.getCountryLong();
            }
            if (name != null)
                list_country_name.add(name);
        }

        if (list_country_name != null || list_country_name.size() > 0) {
            createList(list_country_name);
        }
    }

    /**
     * Sends one POST containing an entry of the form {query: ip, lang: device language} for each
     * server; a JSONException drops only that server's entry, and a request error changes nothing.
     */
    protected void getIpInfo(final List<TRAT_Modal_Servers> ipServers) {
        JSONArray jsonArray = new JSONArray();
        for (TRAT_Modal_Servers serv : ipServers) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("query", serv.getIp());
                String lang = Locale.getDefault().getLanguage();
                jo.put("lang", lang);
                jsonArray.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AndroidNetworking.post(getString(R.string.url_check_ip_batch))
                .addJSONArrayBody(jsonArray)
                .setTag("getIpInfo")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The list is refreshed only when the database reports that the lookup
                        // data was stored.
                        if (obj_db.setIpInfo(response, ipServers))
                            ipInfoResult();
                    }

                    @Override
                    public void onError(ANError anError) {


                    }
                });
    }
    /**
     * The adapter is created at the end of createList whenever any batch was sent, and the lookup
     * replies arrive asynchronously after that.
     */
    protected void ipInfoResult() {

        adapter.notifyDataSetChanged();

    }
    private void createList(List<String> country_names) {

        // The HashSet removes duplicates by TRAT_Modal_Servers equality, so the final order
        // follows set iteration rather than country order.
        Set<TRAT_Modal_Servers> set = new HashSet<TRAT_Modal_Servers>();
        List<TRAT_Modal_Servers> templist = new ArrayList<>();
        serverList = new ArrayList<>();
        randomList = new ArrayList<>();

        for (int i = 0; i < country_names.size(); i++) {
            String country = country_names.get(i);
            templist = obj_db.getGoodRandomServers(country);
            if (templist != null && templist.size() > 0) {
                getIpInfo(templist);
                Log.e("templist", "" + templist.size());
                // Adding the same batch again changes nothing, because the set ignores repeats;
                // the result equals one addAll per country.
                for (int j = 0; j < templist.size(); j++) {

                    set.addAll(templist);
                }
            }
        }
        serverList.clear();
        randomList.clear();
        // Both lists are separate copies of the same set of servers.
        serverList = new ArrayList<>(set);
        randomList = new ArrayList<>(set);
        Log.e("serverList", "" + serverList.size());
        // With no servers, the RecyclerView gets no adapter and stays empty.
        if (serverList != null && serverList.size() > 0) {
            adapter = new TRAT_Location_Adapter(this, TRAT_LocationList.countryList, serverList,fav_ServerList,ipList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(TRAT_LocationList.this);
            rcv_locationlist.setLayoutManager(mLayoutManager);
            rcv_locationlist.setAdapter(adapter);
        }
    }
    /**
     * The index must be within the given list, or get throws; a null entry shows the connect-error
     * toast.
     */
    public void connect_to_vpn_fav(int i,List<TRAT_Modal_Servers> serverList){
        TRAT_Modal_Servers newServer = serverList.get(i);
        if (newServer!= null)
            newConnecting(newServer, true, false);
        else
            Toast.makeText(this, this.getResources().getString(R.string.error_connect_to_country), Toast.LENGTH_LONG).show();
    }
    /**
     * Sends the same extras as the loading screen, with isDefaultServer carried as fastConnection;
     * a null server does nothing.
     */
    public void newConnecting(TRAT_Modal_Servers newServer, boolean isDefaultServer, boolean auto) {
        if (newServer != null) {
            Intent intent = new Intent(TRAT_LocationList.this, TRAT_VPN_Connection.class);
            intent.putExtra(TRAT_Modal_Servers.class.getCanonicalName(), newServer);
            intent.putExtra("fastConnection", isDefaultServer);
            intent.putExtra("autoConnection", auto);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(TRAT_LocationList.this,TRAT_TapToConnect.class));
        finish();

    }
}
