/*
 * Tests the device side of location fixes and push messages. It covers registering a token with
 * the ApiStandIn server, registering again when a fix arrives after resume, reusing or replacing a
 * stored token, and turning a received message into a notification that opens the messages tab.
 * Each test starts from a fresh device and reads the app's "RootAcvitity" preferences directly,
 * where the token and the int under "1.0" are expected to be kept.
 */
package com.mivarex.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;

import com.mivarex.discount.Fragments.PushesFragment;
import com.mivarex.discount.GCM.GCMManager;
import com.mivarex.discount.GCM.MessageIntentService;
import com.mivarex.discount.Managers.AppLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import api.ApiStandIn;

/**
 * Location fixes, push registration, push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ApiStandIn api;
    private Application app;

    @Before
    public void freshDevice() throws Exception {
        api = AppHost.freshDevice();
        app = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        // This is the same preferences file that StartTest seeds, and MODE_PRIVATE matches the 0
        // used there.
        return app.getSharedPreferences("RootAcvitity", Context.MODE_PRIVATE);
    }

    @Test
    public void aFixReachesTheCouponsAndTheFirstAfterResumeRegistersAgain() throws Exception {
        ActivityController<RootAcvitity> controller = Robolectric.buildActivity(RootAcvitity.class).setup();
        final RootAcvitity activity = controller.get();
        // No location fix is set in this test, so the start runs without one. Registration still
        // goes ahead, and a toast is expected to say the location could not be got.
        AppHost.idleUntil(() -> GCMManager.getInstance().registrationId != null && !api.devices.isEmpty());
        assertEquals("(Couldn't get the location. Make sure location is enabled on the device)", ShadowToast.getTextOfLatestToast());
        final String token = GCMManager.getInstance().registrationId;

        // The pause and resume come before the fix, so the fix below is the first one after
        // resume.
        controller.pause().resume();
        AppHost.locationFix(49.84, 24.03);
        // The device stays under the same token but its lat and lon are replaced, which shows it
        // registered again with the new fix.
        AppHost.idleUntil(() -> "49.84".equals(api.devices.get(token).get("lat")));
        assertEquals("24.03", api.devices.get(token).get("lon"));
        assertEquals("49.84", AppLocationManager.getInstance().userLocation.lat);

        api.requests.clear();
        activity.findViewById(R.id.root_button_cards).performClick();
        AppHost.idleUntil(() -> !api.requests.isEmpty());
        // The coupons request uses the Lviv entry's coordinates rather than the raw 49.84, 24.03.
        assertEquals("POST coupons/closest {lat=49.839554, lon=24.022535, radius=80}", api.requests.get(0));
        ViewGroup cities = (ViewGroup) activity.findViewById(R.id.coupon_content);
        for (int i = 0; i < cities.getChildCount(); i++) {
            Button city = (Button) cities.getChildAt(i).findViewById(R.id.item_button);
            // A null typeface counts as not bold.
            boolean bold = city.getTypeface() != null && (city.getTypeface().getStyle() & Typeface.BOLD) != 0;
            // The city name is the failure message, so a failure names the city. Only Львів, the
            // entry matched to the fix, is expected in bold.
            assertEquals(city.getText().toString(), city.getText().equals("Львів"), bold);
        }
    }

    @Test
    public void aNewInstallRegistersAToken() throws Exception {
        Robolectric.buildActivity(RootAcvitity.class).setup();
        AppHost.idleUntil(() -> !api.devices.isEmpty());
        String token = prefs().getString(GCMManager.PROPERTY_REG_ID, "");
        // The token is expected to start with SENDER_ID and a colon, and the server's only key
        // must equal the stored value.
        assertTrue(token.startsWith(GCMManager.SENDER_ID + ":"));
        assertEquals(api.devices.keySet().iterator().next(), token);
        assertEquals("android", api.devices.get(token).get("os_type"));
        // After a first registration, the int under "1.0" is 1.
        assertEquals(1, prefs().getInt("1.0", 0));
    }

    @Test
    public void aStoredIdIsReusedOnlyForTheSameAppVersion() throws Exception {
        // Seeding "1.0" as 1 together with a stored token makes the launch reuse that token. No
        // new token is made, so the server sees only stored-token.
        prefs().edit().putString(GCMManager.PROPERTY_REG_ID, "stored-token").putInt("1.0", 1).commit();
        Robolectric.buildActivity(RootAcvitity.class).setup();
        AppHost.idleUntil(() -> !api.devices.isEmpty());
        assertEquals("stored-token", GCMManager.getInstance().registrationId);
        assertEquals("[stored-token]", api.devices.keySet().toString());

        AppHost.freshDevice();
        // With "1.0" at 0 the stored token is not reused. A new one must be registered,
        // stored-token must be gone from the server, and the stored value must change.
        prefs().edit().putString(GCMManager.PROPERTY_REG_ID, "stored-token").putInt("1.0", 0).commit();
        Robolectric.buildActivity(RootAcvitity.class).setup();
        AppHost.idleUntil(() -> api.devices.size() == 1 && !api.devices.containsKey("stored-token"));
        assertFalse(prefs().getString(GCMManager.PROPERTY_REG_ID, "").equals("stored-token"));
    }

    @Test
    public void aMessageBroadcastEndsInANotificationThatOpensTheMessages() throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra(GCMManager.EXTRA_MESSAGE, "Знижки тижня вже тут");
        // The broadcast is expected to start MessageIntentService. Robolectric only records
        // started services, so the test takes the intent and runs the service itself.
        app.sendBroadcast(message);
        AppHost.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessageIntentService.class.getName(), started.getComponent().getClassName());

        // startCommand with flags 0 and start id 1 runs one command of the service with the
        // recorded intent.
        Robolectric.buildService(MessageIntentService.class, started).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("DAPP", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Знижки тижня вже тут", notification.extras.getString(Notification.EXTRA_TEXT));

        // The notification's pending intent is unwrapped to its saved intent and used to launch a
        // new RootAcvitity, as a tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        final RootAcvitity activity = Robolectric.buildActivity(RootAcvitity.class, tap).setup().get();
        AppHost.idleUntil(() -> {
            Fragment content = activity.getFragmentManager().findFragmentById(R.id.root_content_layout);
            return content instanceof PushesFragment && content.isVisible();
        });
        // The messages tab is expected to be visible, with its tab button disabled as the current
        // tab.
        assertFalse(activity.findViewById(R.id.root_button_pushes).isEnabled());
    }
}
