/*
 * Shared driver for the UI tests and also a runnable entry point. start launches the app against
 * the url property or a freshly started DispatchServer, optionally logs in with the driver code,
 * and prints the texts of each screen reached. The helpers find the launcher activity by label,
 * build activities with Robolectric, follow the intent a screen started next, and find controls
 * and list entries by exact text. texts collects visible text depth-first. waitFor idles the main
 * looper between sleeps, so work posted to it runs while a test waits on a condition.
 */
package com.zendania.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.db.UserConfigStore;

import dispatch.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start command: mvn -B -q test -Dtest=StartApp -Ddriver=1234 [-Durl=http://127.0.0.1:PORT] -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric creates mainApp and the launcher screen of the manifest; without -Durl the dispatch stand-in is started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both properties default to empty: an empty url starts a local server, and an empty
        // driver skips the login.
        String url = System.getProperty("url", ""), driver = System.getProperty("driver", "");
        DispatchServer server = url.isEmpty() ? DispatchServer.start(0, new File("stubs/dispatch/data")) : null;
        try {
            Activity screen = launch(server != null ? server.url() : url);
            String shown = shown(screen);
            if (!driver.isEmpty()) {
                shown += shown(login(screen, driver));
            }
            System.out.println(shown);
        } finally {
            // Only a server started here is stopped; one given by url is left running.
            if (server != null) server.stop();
        }
    }

    static Activity launch(String url) {
        // These AppData fields are static and can outlive a test, so they are cleared before every
        // launch to keep earlier logins and routes out of this run.
        AppData.userConfig = null;
        AppData.customerConfigs = null;
        AppData.routes = null;
        AppData.selectedRoute = null;
        // The url is stored before the launcher activity is built, so it is already in place when
        // that screen is created.
        UserConfigStore.updateUrl(url);
        // If no launcher entry carries the app_name label, launcher returns null and start fails
        // on the null intent.
        return start(launcher(RuntimeEnvironment.getApplication().getString(R.string.app_name)));
    }

    /** The manifest's MAIN/LAUNCHER entry with this label, as the phone's launcher lists it (Robolectric orders the entries by class name, not as the manifest). */
    public static Intent launcher(String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            // setClassName changes main itself and returns it, so the matching entry's explicit
            // component is returned.
            if (label.equals(info.loadLabel(pm).toString())) return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return null;
    }

    /**
     * Returns the screen the login starts next, or null if nothing starts within waitFor's limit.
     */
    static Activity login(Activity screen, String code) {
        enter(screen, code);
        return next(screen);
    }

    static void enter(Activity screen, String code) {
        // Fine location permission is granted before LOGIN is pressed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ((EditText) screen.findViewById(R.id.login_screen_loginblock_ET)).setText(code);
        press(screen.getWindow().getDecorView(), "LOGIN");
    }

    /** Taps the shown control whose label is the given text, as a driver would. */
    static void press(View v, String label) {
        // A missing control fails the test with its label in the message, instead of a null
        // pointer later.
        View control = labelled(v, label);
        if (control == null) throw new AssertionError("no control labelled " + label);
        control.performClick();
    }

    static View labelled(View v, String label) {
        // Search is depth-first and skips a whole subtree once a view is not VISIBLE. Only
        // clickable TextViews, buttons included, whose text equals the label exactly can match,
        // and the first one in child order wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && v.isClickable() && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    static Activity next(Activity screen) {
        // Each getNextStartedActivity call takes one intent off the queue, so two calls for one
        // screen reach its first and then its second start.
        waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            // setup runs create, start, post-create, resume and visible, so the returned activity
            // already has its views in place.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitFor(BooleanSupplier done) {
        // At most 300 rounds of 50 ms, about 15 seconds, and an interrupt ends the wait early. It
        // never fails on its own when the condition stays false. The final idle runs tasks posted
        // after the last check.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static void choose(View v, String item) {
        // Adapter items are compared with equals to the given string, and every matching item in
        // every ListView found is clicked, hidden ones included, because visibility is not checked
        // here.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) {
                if (item.equals(((ListView) v).getAdapter().getItem(i))) ((ListView) v).performItemClick(null, i, i);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) choose(((ViewGroup) v).getChildAt(i), item);
        }
    }

    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty texts are dropped, so a field that is still blank adds no entry.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            // Rows come from getView with no recycled view for every adapter position, so rows
            // that are scrolled off are collected too, while the ListView's own child views are
            // not visited.
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) texts(((ListView) v).getAdapter().getView(i, null, (ListView) v), out);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static String shown(Activity screen) {
        // A null screen gives a "no screen" header with no lines. Inner newlines are re-indented
        // so multi-line texts stay under their screen.
        String s = "\n=== " + (screen == null ? "no screen" : screen.getClass().getSimpleName()) + "\n";
        for (String t : screen == null ? new ArrayList<String>() : texts(screen.getWindow().getDecorView(), new ArrayList<>())) {
            s += "    " + t.replace("\n", "\n    ") + "\n";
        }
        return s;
    }
}
