package com.dralavik.drd.controller.legacy.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * This class listens for token refreshes and re-registers for push
 */
public class GcmInstanceIDListenerService extends InstanceIDListenerService {
	private static final String TAG = "MyInstanceIDLS";


	/**
	 * A refreshed token is picked up by running the whole registration again.
	 */
	@Override
	public void onTokenRefresh() {
	    /*
	     * This method is invoked when the Google Play Services SDK decides to refresh a token.
		 * A new token is acquired by registering again.
	     */
		GcmRegistrationIntentService.registerForPush(this);

	}

}
