/*
 * Queues trip request updates and raw push intents as JobIntentService work under one job id, then
 * turns each into a notification through NotificationsManager. onHandleWork first tries the trip
 * request update path, which matches on the intent action. Any other intent goes to the push path,
 * which shows a notification only for bundles with "mp_message" and turns any exception into an
 * error notification. When handling ends, the wake lock that OuiGcmBroadcastReceiver may hold for
 * the intent is released.
 */
package com.dralavik.drd.controller.legacy.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.events.trip.TripRequestUpdateEvent;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.utils.LogUtils;

public class NotificationsIntentService extends JobIntentService {
	private static final String TAG = NotificationsIntentService.class.getSimpleName();
	/**
	 * Both enqueue helpers use this one id for this service class.
	 */
	private static final int JOB_ID = 1483;
	private static final String KEY_DATA = "KEY_DATA";
	private static final String ACTION_TRIP_REQUEST_STATUS_UPDATE = "ACTION_TRIP_REQUEST_STATUS_UPDATE";

	private final NotificationsManager notificationsManager = SingletonManager.getInstance(NotificationsManager.class);

	/**
	 * The event travels as a parcelable extra, and the custom action is what sends it down the
	 * trip update path.
	 */
	public static void startWithTripRequestUpdate(Context context, TripRequestUpdateEvent data) {
		Intent intent = new Intent();
		intent.setAction(ACTION_TRIP_REQUEST_STATUS_UPDATE);
		intent.putExtra(KEY_DATA, data);

		NotificationsIntentService.enqueueWork(context, NotificationsIntentService.class, JOB_ID, intent);
	}

	/**
	 * Used by OuiGcmBroadcastReceiver to forward the received intent unchanged.
	 */
	public static void start(Context context, Intent intent) {
		NotificationsIntentService.enqueueWork(context, NotificationsIntentService.class, JOB_ID, intent);
	}



	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// Show all info about this intent
		TrackersManager.sendBreadcrumb(TAG + " onHandleIntent: Bundle: " + intent.getExtras());

		Bundle extras = intent.getExtras();
		// The push path's return value is ignored; it only runs when the action did not match.
		if(!handleTripRequestUpdate(intent, extras)){
			handleGcmMessage(intent, extras);
		}

		// For intents not started through WakefulBroadcastReceiver there is no wake lock id, and
		// this call does nothing.
		OuiGcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	/**
	 * Null extras make onProcessForPush throw on extras.toString(); that exception is caught here
	 * and shown as an error notification.
	 */
	private boolean handleGcmMessage(Intent intent, Bundle extras) {
		try {
			onProcessForPush(getApplicationContext(), extras);
		} catch (Exception e) {
			TrackersManager.trackHandledException(e);
			onPushError(getApplicationContext(), "Got an exception while processing the Push,\n" + e);
		}
		return true;
	}



	public void onProcessForPush(Context context, Bundle extras) {
		LogUtils.v("Notification_Body "+extras.toString());
		// Bundles without this key are only logged, and no notification is shown.
		if (extras.containsKey("mp_message")) {
			PushNotification push = new PushNotification();
			push.setMessage(extras.getString("mp_message"));
			push.setType(PushNotification.TYPE_MIXPANEL);
			notificationsManager.showNotification(context, push, true);
		}
	}

	private void onPushError(Context context, String s) {
		notificationsManager.showErrorNotification(context, s);
	}





	private boolean handleTripRequestUpdate(Intent intent, Bundle extras) {
		if(!TextUtils.equals(intent.getAction(), ACTION_TRIP_REQUEST_STATUS_UPDATE)){
			return false;
		}

		// If the extra is missing, the event is null and is still passed on as it is.
		TripRequestUpdateEvent event = intent.<TripRequestUpdateEvent>getParcelableExtra(KEY_DATA);
		notificationsManager.showNotificationFor(this, event);
		return true;
	}
}
