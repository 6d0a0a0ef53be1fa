package com.pelnevik.indiavpnfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.IpApiServer;
import standin.VpnGateServer;

/**
 * The start, not part of the test run: runs the app under Robolectric from the manifest's LAUNCHER activity with
 * the stand-in servers of stubs/servers/servers.csv, taps the view ids given in -Dtaps in order, and prints the
 * screen in front at the start and after each tap.
 * mvn -q test -Dtest=TRAT_Start -Dtaps=img_start,tv_connect
 */
@RunWith(RobolectricTestRunner.class)
public class TRAT_Start {

    @Test
    public void start() throws Exception {
        List<String[]> servers = VpnGateServer.read("stubs/servers/servers.csv");
        // These servers are not shut down and keep serving for the whole run.
        new VpnGateServer(servers);
        new IpApiServer(servers);
        Context app = RuntimeEnvironment.getApplication();
        TRAT_Screens screens = new TRAT_Screens();
        // The same launcher activity a device would open.
        screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screens.settle();
        print(screens);
        // With no -Dtaps there are no taps, and only the first screen is printed.
        for (String id : System.getProperty("taps", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            System.out.println("\n> tap " + id.trim());
            // An unknown name gives 0, which no shown view has, so tap fails.
            screens.tap(app.getResources().getIdentifier(id.trim(), "id", app.getPackageName()));
            print(screens);
        }
    }

    private static void print(TRAT_Screens screens) {
        for (Intent intent : screens.outside) System.out.println("sent to another app: " + intent);
        // Cleared so each intent is printed only once.
        screens.outside.clear();
        Activity front = screens.front();
        System.out.println("== " + front.getClass().getSimpleName());
        print(front.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden subtrees are not printed.
        if (!view.isShown()) return;
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Views with neither an id nor text print no line, but their children are still printed.
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + id + (text.isEmpty() ? "" : ": " + text));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
