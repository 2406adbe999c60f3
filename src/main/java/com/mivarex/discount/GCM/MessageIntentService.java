/*
 * IntentService that handles, on its worker thread, the GCM intents forwarded by
 * MessageBroadcastReceiver, passes regular messages to GCMManager, and posts notifications. It
 * publishes itself in a static field so GCMManager can call back into it to post. The wake lock is
 * released at the end of every intent, whatever its message type. sendPushNotification is the path
 * GCMManager uses. It opens the app's launch activity with "bOpenPushes" set to true.
 * sendNotification2 builds a big-text variant that targets RootAcvitity directly and uses
 * sequential ids.
 */
package com.mivarex.discount.GCM;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mivarex.discount.R;
import com.mivarex.discount.RootAcvitity;

import java.util.Random;

public class MessageIntentService extends IntentService {
    /**
     * Set in the constructor and in onHandleIntent. GCMManager.onReceiveMessage posts
     * notifications through it, so it is only usable while a service instance exists.
     */
    public static MessageIntentService activeIntentService = null;

    public MessageIntentService() {
        super("MessageIntentService");
        activeIntentService = this;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        activeIntentService = this;
        Log.d("sendNotification22", "onHandleIntent");
        Bundle extras = intent.getExtras();

        // Assumes the intent carries extras. Empty extras skip straight to releasing the wake
        // lock.
        if (!extras.isEmpty()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received
            String messageType = gcm.getMessageType(intent);
            Log.d("sendNotification22", " if (!extras.isEmpty())");
            // Any message type other than a regular message is ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // If it's a regular GCM message, do some work.
                Log.d("sendNotification22", "messageType");
                GCMManager.getInstance().onReceiveMessage(extras);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        MessageBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * notificationTitle becomes the ticker, title the content title, and text both the content
     * text and the expanded big text.
     */
    public void sendNotification2( String notificationTitle, String title, String text ) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(text))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setTicker(notificationTitle);

// Creates an Intent for the Activity
        Intent notifyIntent = new Intent(this, RootAcvitity.class);
        notifyIntent.putExtra("bOpenPushes", true);
// Creates the PendingIntent
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

// Puts the PendingIntent into the notification builder
        mBuilder.setContentIntent(notifyPendingIntent);
// Notifications are issued by sending them to the
// NotificationManager system service.
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        mBuilder.setOnlyAlertOnce(true);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// Builds a Notification object from the builder and
// passes it to the NotificationManager
        Notification nf = mBuilder.build();
        // The assignment replaces every flag the builder set, so only these three remain.
        // Auto-cancel removes the notification on tap, insistent keeps its sound repeating, and
        // show-lights enables the light.
        nf.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT | Notification.FLAG_SHOW_LIGHTS;
        // Post-increment gives ids 1, 2, 3 and so on, so each call gets its own slot instead of
        // replacing the previous notification.
        mNotificationManager.notify(notificationId++, nf);
    }

    /**
     * Static, so the counter is shared by every service instance for the life of the process.
     */
    public static int notificationId = 1;
    public void sendNotification(String notificationTitle, String title, String text ) {
    }

    public void sendPushNotification( String notificationTitle, String title, String text ) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentTitle(notificationTitle)
                .setContentText(text);
        // nextInt(8888) yields 0..8887, so ids fall in 1111..9998. Two posts that draw the same id
        // replace each other.
        int NOTIFICATION_ID = (new Random().nextInt(8888)+1111);

        PackageManager pm = getPackageManager();
        // Assumes the package has a launcher activity for getLaunchIntentForPackage to return.
        Intent notificationIntent = pm.getLaunchIntentForPackage( getApplicationContext().getPackageName() );
        notificationIntent.putExtra("bOpenPushes", true);

        // Creates the PendingIntent
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        // With request code 0 and FLAG_UPDATE_CURRENT, these notifications share one PendingIntent
        // whose extras are updated to the latest intent.
        builder.setContentIntent(notifyPendingIntent);
        // Auto-cancel dismisses the notification when it is tapped. Only-alert-once matters only
        // if the same id is posted again.
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);

        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(NOTIFICATION_ID, builder.build());
        Log.d("sendNotification22", NOTIFICATION_ID + "");

    }
}
