/*
 * Shows whether a VPN server is current and lets the user connect, disconnect, toggle
 * connect-on-start or open the app list. The static currentServer is the shared state:
 * TRAT_VPN_Connection sets it, and show_server renders it into tv_server and tv_connect. Connect
 * with no server opens TRAT_LocationList and finishes this screen; with one, it clears the field
 * and redraws in place.
 */
package com.pelnevik.indiavpnfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.modal.TRAT_Modal_Servers;
import com.dorvinex.others.TRAT_PrefrenceHelper;

public class TRAT_TapToConnect extends AppCompatActivity {

    // the server the VPN is on, null when it is not connected
    public static TRAT_Modal_Servers currentServer;

    TextView tv_server, tv_connect, tv_app_list;
    CheckBox chk_connect_on_start;
    TRAT_PrefrenceHelper obj_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trat_activity_tap_to_connect);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tv_server = findViewById(R.id.tv_server);
        tv_connect = findViewById(R.id.tv_connect);
        tv_app_list = findViewById(R.id.tv_app_list);
        chk_connect_on_start = findViewById(R.id.chk_connect_on_start);
        obj_pref = new TRAT_PrefrenceHelper(this);

        show_server();
        // The box is set before its listener is attached, so this initial value is not written
        // back to the preferences.
        chk_connect_on_start.setChecked(obj_pref.getConnectOnStart());
        chk_connect_on_start.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                obj_pref.setConnectOnStart(isChecked);
            }
        });

        tv_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentServer == null) {
                    startActivity(new Intent(TRAT_TapToConnect.this, TRAT_LocationList.class));
                    finish();
                } else {
                    // Disconnecting only clears the field and redraws; no screen is started and
                    // this one stays open.
                    currentServer = null;
                    show_server();
                }
            }
        });

        tv_app_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TRAT_TapToConnect.this, TRAT_AppList.class));
                finish();
            }
        });
    }

    private void show_server() {
        if (currentServer == null) {
            tv_server.setText(R.string.not_connected);
            tv_connect.setText(R.string.tap_to_connect);
        } else {
            tv_server.setText(getString(R.string.connected_to, currentServer.getCountryLong(), currentServer.getIp()));
            tv_connect.setText(R.string.disconnect);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always starts TRAT_MainActivity explicitly, since the screens here finish
        // themselves as they move on and may leave nothing underneath.
        startActivity(new Intent(TRAT_TapToConnect.this, TRAT_MainActivity.class));
        finish();
    }
}
