/*
 * End-to-end Robolectric tests of reaching and leaving a connection. Each test clears the static
 * currentServer and starts a VpnGateServer over TRAT_Screens.TEST_SERVERS, which is shut down
 * after the test. The tests follow the start button through loading to TRAT_TapToConnect. They
 * check that the connect-on-start preference makes loading connect at once to a good server, and
 * that tapping connect while connected disconnects in place.
 */
package com.pelnevik.indiavpnfree;

import static com.pelnevik.indiavpnfree.TRAT_ServersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dorvinex.db.TRAT_DBHelper;
import com.dorvinex.modal.TRAT_Modal_Servers;
import com.dorvinex.others.TRAT_PrefrenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VpnGateServer;

@RunWith(RobolectricTestRunner.class)
public class TRAT_ConnectTest {

    TRAT_Screens screens = new TRAT_Screens();
    VpnGateServer vpnGate;

    @Before
    public void startServer() throws Exception {
        TRAT_TapToConnect.currentServer = null;
        vpnGate = new VpnGateServer(TRAT_Screens.TEST_SERVERS);
    }

    @After
    public void stopServer() throws Exception {
        vpnGate.shutdown();
    }

    @Test
    public void startLoadsServersThenTapToConnectIsNotConnected() {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), TRAT_MainActivity.class));
        screens.tap(R.id.img_start);

        // started holds activities in launch order: 0 is TRAT_MainActivity, and 1 and 2 come from
        // the tap.
        assertTrue(screens.started.get(1) instanceof TRAT_FirstActivity);
        assertTrue(TRAT_FirstActivity.is_load);
        assertTrue(screens.started.get(2) instanceof TRAT_LoadServers_Activity);
        // Four test servers in three countries give three distinct countries.
        assertEquals(3, new TRAT_DBHelper(RuntimeEnvironment.getApplication()).getUniqueCountries().size());
        assertTrue(screens.front() instanceof TRAT_TapToConnect);
        assertNull(TRAT_TapToConnect.currentServer);
        assertEquals("Not connected", text(screens.front().getWindow().getDecorView(), R.id.tv_server));
    }

    @Test
    public void connectOnStartConnectsToGoodServerOfDefaultCountry() {
        screens.start(new Intent(RuntimeEnvironment.getApplication(), TRAT_TapToConnect.class));
        // Tapping the box fires its listener, which stores the preference read back next.
        screens.tap(R.id.chk_connect_on_start);
        assertTrue(new TRAT_PrefrenceHelper(RuntimeEnvironment.getApplication()).getConnectOnStart());

        screens.start(new Intent(RuntimeEnvironment.getApplication(), TRAT_LoadServers_Activity.class));
        screens.settle();
        // It is second to last because TRAT_VPN_Connection starts TRAT_TapToConnect and finishes.
        assertTrue(screens.started.get(screens.started.size() - 2) instanceof TRAT_VPN_Connection);
        assertEquals("192.0.2.1", TRAT_TapToConnect.currentServer.getIp());
        assertEquals("Connected: India, IP 192.0.2.1",
                text(screens.front().getWindow().getDecorView(), R.id.tv_server));
    }

    @Test
    public void tapConnectWhileConnectedDisconnects() {
        TRAT_TapToConnect.currentServer = new TRAT_Modal_Servers("192.0.2.1", "India", "IN", "");
        screens.start(new Intent(RuntimeEnvironment.getApplication(), TRAT_TapToConnect.class));
        View screen = screens.front().getWindow().getDecorView();
        assertEquals("Connected: India, IP 192.0.2.1", text(screen, R.id.tv_server));

        screens.tap(R.id.tv_connect);
        assertNull(TRAT_TapToConnect.currentServer);
        assertEquals("Not connected", text(screen, R.id.tv_server));
        assertFalse(screens.front().isFinishing());
        // Only the screen started above is in the list: disconnecting opened nothing.
        assertEquals(1, screens.started.size());
    }
}
