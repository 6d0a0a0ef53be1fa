/*
 * Bundles a name, a package name and a Drawable icon, along with a Context, all set once by the
 * constructor; three getters return the first three, and nothing in the class changes them
 * afterwards.
 */
package com.dorvinex.modal;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class TRAT_Modal_App_List {

    Context context;
    String appName;
    String packageName;
    Drawable icon;

    public TRAT_Modal_App_List(Context context, String appName, String packageName, Drawable icon) {
        this.context = context;
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String get_appName() {
        return appName;
    }

    public String get_app_Package() {
        return packageName;
    }

    public Drawable get_app_Icon() {
        return icon;
    }
}
