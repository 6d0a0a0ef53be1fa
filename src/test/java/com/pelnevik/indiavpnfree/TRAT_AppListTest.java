/*
 * Robolectric tests of TRAT_AppList against three fake installed packages, two of which ask for
 * INTERNET. They check that apps with that permission, the app itself included, appear in the
 * proxied list. They check that a tap moves an app to the bypass list and back while saving it in
 * shared preferences under "un_proxy_list". They also check that the note popup shows only while a
 * server is current.
 */
package com.pelnevik.indiavpnfree;

import static com.pelnevik.indiavpnfree.TRAT_ServersTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.modal.TRAT_Modal_Servers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TRAT_AppListTest {

    TRAT_Screens screens = new TRAT_Screens();

    @Before
    public void installApps() {
        // currentServer is static, so it is reset to keep one test's connection from reaching the
        // next.
        TRAT_TapToConnect.currentServer = null;
        install("org.example.browser", "Browser", Manifest.permission.INTERNET);
        install("org.example.mail", "Mail", Manifest.permission.INTERNET);
        // Notes has no permissions, so it must stay out of both lists.
        install("org.example.notes", "Notes");
    }

    @Test
    public void listsAppsThatUseTheInternetWithCounts() {
        View screen = openAppList();
        // Names come in row order, alphabetical here, and include the app's own package, which
        // makes the proxied count three.
        assertEquals(Arrays.asList("Browser", "India VPN Free", "Mail"), names(R.id.rcv_proxy_list));
        assertEquals("3  Apps", text(screen, R.id.tv_total_proxy));
        assertEquals("0  Apps", text(screen, R.id.tv_total_unproxy));
        assertEquals(View.GONE, screen.findViewById(R.id.relative_popup_bg).getVisibility());
    }

    @Test
    public void tapMovesAppToBypassListAndBack() {
        openAppList();
        // Row 0 is Browser, the first name.
        tapItem(R.id.rcv_proxy_list, 0);
        assertEquals(Arrays.asList("Browser"), names(R.id.rcv_unproxy_list));
        assertEquals(Arrays.asList("org.example.browser"),
                TRAT_AppList.getSharedPreferenceStringList(RuntimeEnvironment.getApplication(), "un_proxy_list"));

        View screen = openAppList(); // the bypass list is kept for the next time the screen opens
        assertEquals(Arrays.asList("Browser"), names(R.id.rcv_unproxy_list));
        assertEquals(Arrays.asList("India VPN Free", "Mail"), names(R.id.rcv_proxy_list));
        assertEquals("1  Apps", text(screen, R.id.tv_total_unproxy));

        tapItem(R.id.rcv_unproxy_list, 0);
        assertEquals(new ArrayList<String>(), names(R.id.rcv_unproxy_list));
        assertEquals(3, names(R.id.rcv_proxy_list).size());
        assertEquals(new ArrayList<String>(),
                TRAT_AppList.getSharedPreferenceStringList(RuntimeEnvironment.getApplication(), "un_proxy_list"));
    }

    @Test
    public void notePopupShowsWhileConnectedAndOkHidesIt() {
        // Any non-null server counts as connected for the popup.
        TRAT_TapToConnect.currentServer = new TRAT_Modal_Servers("192.0.2.1", "India", "IN", "");
        View screen = openAppList();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relative_popup_bg).getVisibility());
        // tap settles too, so the popup's new visibility is in place when checked.
        screens.tap(R.id.img_ok);
        assertEquals(View.GONE, screen.findViewById(R.id.relative_popup_bg).getVisibility());
    }

    private View openAppList() {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), TRAT_AppList.class));
        // settle runs the looper and background work so the lists are filled before they are read.
        screens.settle();
        return screens.front().getWindow().getDecorView();
    }

    /**
     * getChildAt counts only laid-out rows, so position means the position on screen; the call
     * settles afterwards so the move is done.
     */
    private void tapItem(int list, int position) {
        ((RecyclerView) screens.front().findViewById(list)).getChildAt(position).performClick();
        screens.settle();
    }

    private List<String> names(int list) {
        RecyclerView recyclerView = screens.front().findViewById(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            names.add(text(recyclerView.getChildAt(i), R.id.tv_app_name));
        }
        return names;
    }

    private static void install(String packageName, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The uid comes from the name's hashCode, so the three packages are not all left at the
        // default uid 0.
        info.applicationInfo.uid = packageName.hashCode();
        // Registering through Robolectric's shadow package manager makes the package visible to
        // the app's package queries.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
