/*
 * Gets a registration id from GoogleCloudMessaging in doInBackground. Back on the main thread,
 * onPostExecute hands the id to the GCMManager singleton to keep, store and send to the server.
 */
package com.mivarex.discount.GCM;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers with GoogleCloudMessaging off the main thread, then keeps and stores the new id and
 * registers the device on the server with it.
 */
public class RegistrationAsyncTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
        GCMManager manager = GCMManager.getInstance();
        try {
            // register blocks on the network, which is why it runs on the background thread. An
            // IOException is logged and turned into a null id.
            return GoogleCloudMessaging.getInstance(manager.appContext).register(GCMManager.SENDER_ID);
        } catch (IOException e) {
            Log.e("RegistrationAsyncTask", "GCM registration failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String regId) {
        // A null id from a failed registration leaves GCMManager untouched, so nothing is kept,
        // stored or sent.
        if (regId != null) {
            GCMManager manager = GCMManager.getInstance();
            manager.registrationId = regId;
            manager.storeRegistrationId(regId);
            manager.registerUserOnServer(regId);
        }
    }
}
