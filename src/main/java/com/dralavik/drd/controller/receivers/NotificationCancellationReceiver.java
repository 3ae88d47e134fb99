/*
 * Hides a posted notification at a set time. The static scheduler registers an alarm that
 * broadcasts to this receiver with the notification id, and onReceive cancels that id. The
 * PushNotification overload takes the hiding time from NotificationsManager.
 */
package com.dralavik.drd.controller.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.model.PushNotification;

public class NotificationCancellationReceiver extends BroadcastReceiver {

    private static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";

    public static void scheduleNotificationCancellation(Context context, PushNotification notification) {
        scheduleNotificationCancellation(context, notification.getNotificationId(), NotificationsManager.getHidingTimeInMillis(notification));
    }

    public static void scheduleNotificationCancellation(Context context, int notificationId, long timeInMillis) {
        context = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationHidingIntent = new Intent(context, NotificationCancellationReceiver.class);
        notificationHidingIntent.putExtra(KEY_NOTIFICATION_ID, notificationId);
        // The notification id doubles as the request code, so each id gets its own PendingIntent,
        // and scheduling the same id again makes AlarmManager replace the earlier alarm rather
        // than add a second one.
        PendingIntent notificationHidingPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, notificationHidingIntent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, notificationHidingPendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks a missing extra, and such a broadcast is ignored.
        int notificationId = intent.getIntExtra(KEY_NOTIFICATION_ID, -1);
        if (notificationId != -1) {
            NotificationManagerCompat.from(context).cancel(notificationId);
        }
    }
}
