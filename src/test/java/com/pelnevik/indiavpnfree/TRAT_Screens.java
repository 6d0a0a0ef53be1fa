package com.pelnevik.indiavpnfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Runs the app under Robolectric as a device would: it starts the activities the app asks for and runs its work. */
public class TRAT_Screens {

    // IP, Score, CountryLong, CountryShort, City: India's second is below its average, Japan's has no city at ip-api
    public static final List<String[]> TEST_SERVERS = Arrays.asList(
            new String[]{"192.0.2.1", "900", "India", "IN", "Mumbai"},
            new String[]{"192.0.2.2", "100", "India", "IN", "Delhi"},
            new String[]{"198.51.100.1", "500", "Korea Republic of", "KR", "Seoul"},
            new String[]{"203.0.113.1", "700", "Japan", "JP", ""});

    public final List<Activity> started = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>(); // intents for other apps, such as the market or a chooser
    /**
     * The controllers not yet destroyed, in start order. The front screen is the last one that is
     * not finishing.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Makes sure a screen is paused and stopped only once.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    public Activity start(Intent intent) {
        Activity previous = front();
        ActivityController<? extends Activity> controller;
        try {
            // setup() takes the new screen through create, start and resume before the old one is
            // stopped, in the order a device uses.
            controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        stack.add(controller);
        started.add(controller.get());
        // This is a copy, because finished screens are removed from the stack inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            // The screen that was in front is stopped. Any finishing screen is also destroyed and
            // dropped.
            if (c != controller && (c.get() == previous || c.get().isFinishing())) {
                if (stopped.add(c)) c.pause().stop();
                if (c.get().isFinishing()) {
                    c.destroy();
                    stack.remove(c);
                }
            }
        }
        return controller.get();
    }

    public Activity front() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) return stack.get(i).get();
        }
        return null;
    }

    /** Taps the first shown view with that id on the screen in front, then lets the app's work finish. */
    public void tap(int id) {
        View view = find(front().getWindow().getDecorView(), id);
        if (view == null) throw new AssertionError("no view shown with id " + id + " on " + front());
        view.performClick();
        settle();
    }

    /** Runs the main looper and follows started activities until neither it, OkHttp nor an AsyncTask has work left. */
    public void settle() {
        // Gives up after 30 s of wall time even if work remains.
        long end = System.currentTimeMillis() + 30000;
        // Ten idle rounds in a row are needed, at least 200 ms of sleep, so work that starts after
        // a short gap is still waited for.
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = follow();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // AsyncTask pool threads stay alive while waiting, so they count only while
                // RUNNABLE.
                busy |= thread.getName().startsWith("OkHttp http") // OkHttp names its thread after the call
                        || thread.getName().startsWith("AsyncTask") && thread.getState() == Thread.State.RUNNABLE;
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean follow() {
        boolean any = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            any = true;
            // Only explicit intents for this package become screens. Implicit ones have no
            // component and go to outside.
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
            } else {
                outside.add(next);
            }
        }
        return any;
    }

    public static View find(View view, int id) {
        // Hidden views and everything under them are skipped, so a tap only reaches what is shown.
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
