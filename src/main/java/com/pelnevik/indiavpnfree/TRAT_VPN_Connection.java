/*
 * Stand-in for the VPN connection screen: the tunnel itself (OpenVPN over Android's VpnService) is the
 * device's, no code of this app reaches it, and it is not rebuilt here. This screen makes the server it
 * is given the current one and goes back to TRAT_TapToConnect.
 */
package com.pelnevik.indiavpnfree;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.modal.TRAT_Modal_Servers;

public class TRAT_VPN_Connection extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is the class's canonical name. A missing extra gives null, so TRAT_TapToConnect
        // then shows "not connected".
        TRAT_TapToConnect.currentServer = (TRAT_Modal_Servers) getIntent()
                .getSerializableExtra(TRAT_Modal_Servers.class.getCanonicalName());
        startActivity(new Intent(TRAT_VPN_Connection.this, TRAT_TapToConnect.class));
        finish();
    }
}
