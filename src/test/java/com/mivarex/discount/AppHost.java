/*
 * Prepares the Robolectric environment the app tests run in. api() starts one ApiStandIn per JVM
 * and points NetworkManager.serverURL at it. freshDevice also clears the static state the app
 * would carry from test to test. locationFix, idleUntil and texts let a test drive the app and
 * read it back. freshDevice must run before the activity is built, so the app sees the storage,
 * permissions and server URL from the start.
 */
package com.mivarex.discount;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivarex.discount.Managers.AppLocationManager;
import com.mivarex.discount.Network.NetworkManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import api.ApiStandIn;

/**
 * The device around the app in the start and the tests: the API stand-in behind
 * NetworkManager.serverURL, granted permissions, mounted external storage and location fixes.
 */
public class AppHost {
    public static final double KYIV_LAT = 50.4501;
    public static final double KYIV_LON = 30.5234;

    /**
     * Static, so one server is shared by every test in the JVM. freshDevice clears its recorded
     * requests and devices instead of starting a new server.
     */
    private static ApiStandIn api;

    /**
     * Starts the API stand-in once and points the app at it.
     */
    public static ApiStandIn api() throws Exception {
        // The server is started once, but the URL is assigned on every call, so each caller leaves
        // serverURL pointing at this server.
        if (api == null) {
            api = new ApiStandIn();
        }
        NetworkManager.serverURL = api.url();
        return api;
    }

    /**
     * A freshly installed app on a device with storage mounted, every permission granted and the
     * API stand-in behind it; the state the app keeps in statics starts empty again.
     */
    public static ApiStandIn freshDevice() throws Exception {
        mountStorage();
        grantPermissions();
        // Each entry is a class path below com.mivarex.discount followed by a static field name.
        // For example, "GCM.GCMManager.instance" splits at its last dot into class GCM.GCMManager
        // and field instance.
        for (String field : new String[] {"Fragments.CouponsListFragment.cachedCouponsList",
                "Fragments.PushesFragment.cachedPushesList", "GCM.GCMManager.instance"}) {
            int dot = field.lastIndexOf('.');
            Field f = Class.forName("com.mivarex.discount." + field.substring(0, dot)).getDeclaredField(field.substring(dot + 1));
            f.setAccessible(true);
            // The two cached lists become null, while the GCMManager field named instance gets a
            // new object built through its no-argument constructor.
            f.set(null, f.getName().equals("instance") ? f.getType().getDeclaredConstructor().newInstance() : null);
        }
        AppLocationManager.getInstance().userLocation = null;
        // Cleared so bitmaps cached by an earlier test are not reused and downloads really happen.
        ImagesCacheManager.getInstance().clearCache();
        ApiStandIn api = api();
        // Emptied so each test's assertions see only its own requests and devices.
        api.requests.clear();
        api.devices.clear();
        return api;
    }

    public static void grantPermissions() {
        // Robolectric's shadow application grants these permissions, so the app's permission
        // checks pass without any dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reports a GPS fix, as the device's location service would.
     */
    public static void locationFix(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Stamped with the current time, so the fix is as fresh as a real one.
        location.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to registered listeners and makes it the provider's
        // last known location.
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Runs the main looper until the condition holds, as network and background callbacks arrive.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A 10-second wall-clock deadline. Each round advances the paused main looper by 20 ms of
        // virtual time, then sleeps 20 ms of real time so background threads can post their
        // results to it.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after each idle, so even a condition that is already true
            // costs one 20 ms idle.
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that turns true at
            // the last moment still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The texts of the shown views, in layout order.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE skips its whole subtree, because children of a hidden parent
        // are not shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add nothing, and " | " goes only between entries. For example, "A", "" and
        // "B" give "A | B".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        // Depth-first, with the parent before its children and children in index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
