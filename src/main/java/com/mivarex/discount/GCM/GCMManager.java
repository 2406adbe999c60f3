/*
 * Singleton that obtains a GCM registration id, hands it to the root activity for server
 * registration, and turns incoming GCM message bundles into notifications. initialize must run
 * first: it sets appContext and the GCM client, then reads the cached id from the root activity's
 * prefs. That id counts only if it was stored under the app's current versionCode. Otherwise
 * registration runs in the background through RegistrationAsyncTask. storeRegistrationId saves the
 * id and the version together, which is what lets getRegistrationId validate it later.
 */
package com.mivarex.discount.GCM;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mivarex.discount.RootAcvitity;

public class GCMManager {
    private static GCMManager instance = new GCMManager();
    public static GCMManager getInstance() { return instance; }

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "1.0";

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // This is the GCM project number



    /**
     * Posts the "message" extra with a fixed title. This relies on
     * MessageIntentService.activeIntentService, which is set while this is called from
     * onHandleIntent.
     */
    public void onReceiveMessage(Bundle extras) {
        String message = extras.getString(EXTRA_MESSAGE);
        Log.d("sendNotification22", "onReceiveMessage");
        MessageIntentService.activeIntentService.sendPushNotification("DAPP", "DAPP", message);
    }



    public void onAppCloseAction() {

    }



    int index = 0;

    public Context appContext = null;
    public void initialize(Context context) {
        appContext = context;
        gcmInstance = GoogleCloudMessaging.getInstance(appContext);

        registrationId = getRegistrationId(appContext);

        // getRegistrationId returns either "" or a non-empty stored id. An empty result means a
        // fresh registration; anything else goes straight to the server.
        if (registrationId.isEmpty() || registrationId == null) {
            registerInBackground();
        }
        else {
            registerUserOnServer(registrationId);
        }
    }


    /**
     * Returns the installed versionCode. A NameNotFoundException for the app's own package is
     * rethrown as a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    public String registrationId = null;
    private GoogleCloudMessaging gcmInstance = null;

    /**
     * Returns "" when no id is stored or when the stored version differs from the current one. For
     * example, an id stored under version 3, read by version 4, gives "" and forces a new
     * registration. A missing version key reads as Integer.MIN_VALUE, which never equals a real
     * versionCode.
     */
    private String getRegistrationId(Context context) {



        SharedPreferences prefs = RootAcvitity.rootAcvitityInstance.sharedPreferences();

        String registrationId = prefs.getString(PROPERTY_REG_ID, "");



        if (registrationId.isEmpty()) {
            Log.i("Error", "Registration not found.");
            return "";
        }

        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("Error", "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Uses appContext, so initialize must already have run. The id and its version are written in
     * a single commit.
     */
    public void storeRegistrationId(String regId) {
        SharedPreferences prefs = RootAcvitity.rootAcvitityInstance.sharedPreferences();

        int appVersion = getAppVersion(appContext);
        Log.i("Error", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    private void registerInBackground() {
        // AsyncTask.execute runs the registration off the calling thread. All three arguments are
        // null.
        new RegistrationAsyncTask().execute(null, null, null);
    }

    public void registerUserOnServer(String reg_id) {
        RootAcvitity.rootAcvitityInstance.registerApp(reg_id);
    }

}
