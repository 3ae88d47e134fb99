/*
 * Schedules a wake-up alarm a set time after a trip and, when it fires, has NotificationPublisher
 * show the next-trip notification. scheduleNextTripNotification and cancelNextTripIntent both
 * build the same PendingIntent through getNextTripIntent, so a new schedule replaces the earlier
 * alarm and a cancel removes it.
 */
package com.dralavik.drd.controller.legacy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.dralavik.drd.controller.NotificationsManager;

import java.util.Calendar;

public class ScheduleNotificationManager
{
	private static ScheduleNotificationManager instance;

	private static final int NOTIFICATION_ID_NEXT_TRIP = 23;
	private static final String NOTIFICATION_ID = "notification-id";

	private ScheduleNotificationManager()
	{
	}

	public static ScheduleNotificationManager getInstance()
	{
		if (instance == null) {
			instance = new ScheduleNotificationManager();
		}
		return instance;
	}

	public static void scheduleNextTripNotification(Context context, long nextTripTime)
	{

		PendingIntent pendingIntent = getNextTripIntent(context);

		// Schedule notification time based on nextTripTime and alert time
		Calendar cal = generateNextAlarmTime(nextTripTime);
		// Setup alarm that will call the pending intent at time calculated earlier
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}

	private static PendingIntent getNextTripIntent(Context context)
	{
		// Both the request code and the extra use NOTIFICATION_ID_NEXT_TRIP; with
		// FLAG_UPDATE_CURRENT a matching PendingIntent is reused with its extras updated, so at
		// most one such alarm is set.
		Intent deleteNotification = new Intent(context, ScheduleNotificationManager.NotificationPublisher.class);
		deleteNotification.putExtra(NOTIFICATION_ID, NOTIFICATION_ID_NEXT_TRIP);
		// Create a pending intent which will be triggered by the alarm
		return PendingIntent.getBroadcast(context, NOTIFICATION_ID_NEXT_TRIP, // ID
			deleteNotification, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The alarm falls on the next day, or three days later on a Friday, five minutes early: a
	 * Friday 08:00 trip gives Monday 07:55, a Tuesday 08:00 trip gives Wednesday 07:55. The
	 * weekday uses the default time zone.
	 */
	private static Calendar generateNextAlarmTime(long nextTripTime)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(nextTripTime);
		int today = cal.get(java.util.Calendar.DAY_OF_WEEK);
		int increment = 1;
		if (today == Calendar.FRIDAY) {
			increment = 3;
		}
		cal.add(java.util.Calendar.DAY_OF_YEAR, increment);
		cal.add(Calendar.MINUTE, -5);
		return cal;
	}

	public void cancelNextTripIntent(Context context)
	{
		PendingIntent pendingIntent = getNextTripIntent(context);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancels both the PendingIntent and any alarm holding it.
		pendingIntent.cancel();
		am.cancel(pendingIntent);
	}

	public static class NotificationPublisher extends WakefulBroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, Intent intent)
		{
			// A missing extra reads as -1 and is ignored, like any other id.
			int notificationId = intent.getIntExtra(NOTIFICATION_ID, -1);
			if (notificationId == NOTIFICATION_ID_NEXT_TRIP) {
				NotificationsManager.getInstance(NotificationsManager.class).showNextTripNotification(context);
			}

		}
	}

}
