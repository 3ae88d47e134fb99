package com.dralavik.drd.controller.legacy.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * This class receives the app GCM messages and passes them to {@link NotificationsIntentService}.
 */
public class OuiGcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Does nothing but hand the message over to the service, which releases the wake lock when done.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands off at once, so the receiver does no work on the main thread.
        NotificationsIntentService.start(context, intent);
        // Reports success to the sender of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }



}
