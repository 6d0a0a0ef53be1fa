/*
 * Reads and writes two boolean settings in the app's private SharedPreferences file, which is
 * named after the package. Both settings read as false until they are stored, and country priority
 * has no setter in this class.
 */
package com.dorvinex.others;

import android.content.Context;
import android.content.SharedPreferences;

public class TRAT_PrefrenceHelper {

    private static final String CONNECT_ON_START = "connect_on_start";
    private static final String COUNTRY_PRIORITY = "country_priority";

    SharedPreferences preferences;

    public TRAT_PrefrenceHelper(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean getConnectOnStart() {
        return preferences.getBoolean(CONNECT_ON_START, false);
    }

    public void setConnectOnStart(boolean connectOnStart) {
        // apply() queues the disk write in the background, but the in-memory value changes at
        // once, so the next getConnectOnStart call already sees it.
        preferences.edit().putBoolean(CONNECT_ON_START, connectOnStart).apply();
    }

    public boolean getCountryPriority() {
        return preferences.getBoolean(COUNTRY_PRIORITY, false);
    }
}
