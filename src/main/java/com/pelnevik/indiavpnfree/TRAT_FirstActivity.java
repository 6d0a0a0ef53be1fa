/*
 * Entry step that sets the static is_load flag, opens TRAT_LoadServers_Activity and finishes
 * itself, so pressing Back on the next screen does not return here.
 */
package com.pelnevik.indiavpnfree;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TRAT_FirstActivity extends AppCompatActivity {

    public static boolean is_load = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        is_load = true;
        startActivity(new Intent(TRAT_FirstActivity.this, TRAT_LoadServers_Activity.class));
        finish();
    }
}
