/*
 * Runs the OneSignal boot handling from its base class, then restores the next-trip notification
 * from the last trip time kept in preferences.
 */
package com.dralavik.drd.controller.receivers;

import android.content.Context;
import android.content.Intent;

import com.onesignal.BootUpReceiver;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.PreferencesManager;
import com.dralavik.drd.controller.legacy.ScheduleNotificationManager;

import java.util.Calendar;

public class StartUpReceiver extends BootUpReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // -1 is the default when no time is stored, and it never passes the first test, so no
        // alarm is scheduled for it. A stored time that is still in the future is scheduled again.
        long lastTripTime = PreferencesManager.getLong(context, "KEY_LAST_TRIP_TIME", -1);
        long now = Calendar.getInstance().getTimeInMillis();
        if (lastTripTime > now) {
            ScheduleNotificationManager.scheduleNextTripNotification(context, lastTripTime);
        } else if (lastTripTime != -1 && now <= lastTripTime) {
            NotificationsManager manager = NotificationsManager.getInstance(NotificationsManager.class);
            manager.showNextTripNotification(context);
        }
    }
}
