package com.dralavik.drd.controller.legacy.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.dralavik.drd.controller.PreferencesManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.DralaVikService;
import com.dralavik.drd.controller.tracking.MixPanelTrackingManger;
import com.dralavik.drd.utils.LogUtils;

import java.io.IOException;

/**
 * This service registers the device with GCM, it always <b>tries</b> to attach to our global topic.
 */
public class GcmRegistrationIntentService extends IntentService {
	private static final String TAG = GcmRegistrationIntentService.class.getSimpleName();
	private static final String[] TOPICS = {"global"};

	@SuppressWarnings("ConstantConditions")
	private DralaVikService dralaVikService;

	/**
	 * Run the service for GCM registration
	 */
	public static void registerForPush(Context context) {
		Intent i = new Intent(context, GcmRegistrationIntentService.class);
		context.startService(i);
	}

	public GcmRegistrationIntentService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Fetched once per service instance, before any intent is handled.
		this.dralaVikService = ApiManager.getInstance().getDralaVikService();
	}

	/**
	 * Runs on the IntentService worker thread, so the blocking token fetch and topic subscription
	 * are allowed here. The stored flag is true only if the token fetch, every subscription and
	 * the Mixpanel setup all succeed. Any exception stores false.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String token = null;
		SharedPreferences sharedPreferences = PreferencesManager.getUserPreferences(this);
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);

			LogUtils.i(TAG, "GCM Registration Token received");

			// Subscribe to topic channels
			subscribeTopics(token);

			// Reached only after every topic subscription succeeded.
			sharedPreferences.edit().putBoolean("KEY_GCM_TOKEN_SENT_TO_SERVER", true).apply();

			MixPanelTrackingManger.getInstance().initializePush(this, token);
		} catch (Exception e) {
			// Fetching the token or subscribing to the topics failed
			Log.d(TAG, "Failed to complete token refresh", e);
			sharedPreferences.edit().putBoolean("KEY_GCM_TOKEN_SENT_TO_SERVER", false).apply();
		}
	}

	private void sendRegistrationToServer(String token) {
		//noinspection deprecation
		dralaVikService.registerPushToken("GCM", token).execute();
	}

	/**
	 * Attach to every topic we need
	 *
	 * @param token Token to use for hook up
	 * @throws IOException if unable to reach the server
	 */
	@SuppressWarnings("SameParameterValue")
	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			// GCM topic names must carry the "/topics/" prefix.
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}
}
