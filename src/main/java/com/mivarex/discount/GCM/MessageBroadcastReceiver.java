/*
 * Receives GCM broadcasts and forwards each intent, retargeted at MessageIntentService, as a
 * wakeful service start. The device stays awake until the service calls completeWakefulIntent.
 */
package com.mivarex.discount.GCM;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class MessageBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName componentName = new ComponentName(context.getPackageName(), MessageIntentService.class.getName());
        Log.d("BroadcastReceiver", "onReceive");
        // setComponent changes the received intent itself to name the service in this package. For
        // an ordered broadcast, RESULT_OK is reported as the result code.
        startWakefulService(context, (intent.setComponent(componentName)));
        setResultCode(Activity.RESULT_OK);
    }
}
