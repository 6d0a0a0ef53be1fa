/*
 * Robolectric tests of downloading, listing and storing servers. Each test clears currentServer
 * and starts a VpnGateServer and an IpApiServer built from TEST_SERVERS, both shut down
 * afterwards. The screen tests drive TRAT_LoadServers_Activity to TRAT_LocationList, while
 * tableRules works TRAT_DBHelper directly on the same CSV lines.
 */
package com.pelnevik.indiavpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.db.TRAT_DBHelper;
import com.dorvinex.modal.TRAT_Modal_Servers;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.IpApiServer;
import standin.VpnGateServer;

@RunWith(RobolectricTestRunner.class)
public class TRAT_ServersTest {

    TRAT_Screens screens = new TRAT_Screens();
    VpnGateServer vpnGate;
    IpApiServer ipApi;

    @Before
    public void startServers() throws Exception {
        TRAT_TapToConnect.currentServer = null;
        vpnGate = new VpnGateServer(TRAT_Screens.TEST_SERVERS);
        ipApi = new IpApiServer(TRAT_Screens.TEST_SERVERS);
    }

    @After
    public void stopServers() throws Exception {
        vpnGate.shutdown();
        ipApi.shutdown();
    }

    @Test
    public void failedDownloadSaysSoAndGoesBackToMainScreen() throws Exception {
        // Because the server is shut down before loading starts, the download fails, which must
        // show a toast and return to the main screen.
        vpnGate.shutdown();
        screens.start(new Intent(RuntimeEnvironment.getApplication(), TRAT_LoadServers_Activity.class));
        screens.settle();
        assertTrue(screens.front() instanceof TRAT_MainActivity);
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverListShowsGoodServersByCountryWithTheirCity() {
        openServerList();
        RecyclerView list = screens.front().findViewById(R.id.rcv_locationlist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_country) + "|" + text(row, R.id.tv_ip) + "|" + text(row, R.id.tv_city));
        }
        // Sorted, as the row order is not fixed.
        Collections.sort(rows);
        assertEquals(Arrays.asList("India|IP :- 192.0.2.1|City :- Mumbai", "Japan|IP :- 203.0.113.1|City :- ",
                "South Korea|IP :- 198.51.100.1|City :- Seoul"), rows);
    }

    @Test
    public void tappingServerConnectsToIt() {
        openServerList();
        // Row 0 is whichever server comes first; its IP is read off the row so the test holds for
        // any of them.
        View row = ((RecyclerView) screens.front().findViewById(R.id.rcv_locationlist)).getChildAt(0);
        String ip = text(row, R.id.tv_ip).replace("IP :- ", "");
        row.findViewById(R.id.layout_country).performClick();
        screens.settle();

        // TRAT_VPN_Connection is second to last because it starts TRAT_TapToConnect and finishes.
        Activity connection = screens.started.get(screens.started.size() - 2);
        assertTrue(connection instanceof TRAT_VPN_Connection);
        assertEquals(ip, ((TRAT_Modal_Servers) connection.getIntent()
                .getSerializableExtra(TRAT_Modal_Servers.class.getCanonicalName())).getIp());
        assertEquals(ip, TRAT_TapToConnect.currentServer.getIp());
        assertTrue(text(screens.front().getWindow().getDecorView(), R.id.tv_server).endsWith("IP " + ip));
    }

    @Test
    public void tableRules() throws Exception {
        TRAT_DBHelper db = new TRAT_DBHelper(RuntimeEnvironment.getApplication());
        String[] lines = VpnGateServer.csv(TRAT_Screens.TEST_SERVERS).split("\n");
        // Every line gets type 0, and the trailing "*" line is passed in too.
        for (int i = 2; i < lines.length; i++) db.putLine(lines[i], 0); // after the headers, as the app reads
        // An empty string splits into one field and is skipped.
        db.putLine("", 0);
        assertEquals(3, db.getUniqueCountries().size()); // "*" and the empty line are skipped

        assertEquals(Collections.singletonList("192.0.2.1"), ips(db.getGoodRandomServers("India")));
        // The locale name maps to KR, and the CSV name matches country_long, so both find the same
        // server.
        assertEquals(Collections.singletonList("198.51.100.1"), ips(db.getGoodRandomServers("South Korea")));
        assertEquals(Collections.singletonList("198.51.100.1"), ips(db.getGoodRandomServers("Korea Republic of")));
        // France has no rows, so the list is empty and the single pick is null.
        assertNull(db.getGoodRandomServer("France"));

        // Each country has one good server, so servers holds India's then Japan's, fixing indexes
        // 0 and 1.
        List<TRAT_Modal_Servers> servers = new ArrayList<>(db.getGoodRandomServers("India"));
        servers.addAll(db.getGoodRandomServers("Japan"));
        // A batch with only failed entries changes nothing and returns false.
        assertFalse(db.setIpInfo(new JSONArray("[{\"status\":\"fail\",\"query\":\"203.0.113.1\"}]"), servers));
        assertTrue(db.setIpInfo(new JSONArray("[{\"status\":\"success\",\"city\":\"Mumbai\",\"query\":\"192.0.2.1\"},"
                + "{\"status\":\"fail\",\"query\":\"203.0.113.1\"}]"), servers));
        assertEquals("Mumbai", servers.get(0).getCity());
        // Japan keeps the empty city from the column default.
        assertEquals("", servers.get(1).getCity());
        // A fresh query returns Mumbai, so the city reached the table too.
        assertEquals("Mumbai", db.getGoodRandomServer("India").getCity());

        db.clearTable();
        assertTrue(db.getUniqueCountries().isEmpty());
    }

    private void openServerList() {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), TRAT_LoadServers_Activity.class));
        screens.settle();
        screens.tap(R.id.tv_connect);
        assertTrue(screens.front() instanceof TRAT_LocationList);
    }

    /**
     * Shared by the other test classes through a static import.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> ips(List<TRAT_Modal_Servers> servers) {
        List<String> ips = new ArrayList<>();
        for (TRAT_Modal_Servers server : servers) ips.add(server.getIp());
        return ips;
    }
}
