package com.dralavik.drd.controller.one_signal;

import android.content.Context;

import com.onesignal.OneSignal;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.Utils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OuiOneSignalHelper {
    /**
     * Created eagerly, so every caller shares one instance and one initialised flag.
     */
    private static OuiOneSignalHelper instance = new OuiOneSignalHelper();

    public boolean hasBeenInitiated = false;

    OneSignal.IdsAvailableHandler idsAvailableHandler = new OneSignal.IdsAvailableHandler() {
        @Override
        public void idsAvailable(String userId, String registrationId) {
            // Registers the OneSignal user id with the API under the "ONE_SIGNAL" provider.
            ApiManager.getInstance().getDralaVikService().registerPushToken("ONE_SIGNAL", userId)
                    .enqueue(retrofitCallback);
        }
    };

    /**
     * The outcome is only logged; a failed registration is not retried.
     */
    Callback retrofitCallback = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            boolean success = response.isSuccessful();
            LogUtils.v("OuiOneSignalHelper", "response: " + success);
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            LogUtils.v("OuiOneSignalHelper", "Throwable: " + t.toString());
        }
    };

    private OuiOneSignalHelper() {
    }

    public static OuiOneSignalHelper getInstance() {
        return instance;
    }

    /**
     * Initializes OneSignal; does nothing if it has already been initiated.
     */
    public void init(Context context) {
        // Keeps the handlers from being set up again and the token from being registered twice in
        // one session.
        if (hasBeenInitiated) return;

        // Init the service
        OneSignal.startInit(context)
                .setNotificationReceivedHandler(new OuiNotificationReceivedHandler())
                .setNotificationOpenedHandler(new OuiNotificationOpenedHandler())
                .init();

        // Registers the OneSignal push token with our API once the ids are available
        OneSignal.idsAvailable(idsAvailableHandler);

        // at this point OneSignal has been initiated. Any further calls to this method will be ignored.
        hasBeenInitiated = true;

        // Ensure that OneSignal is subscribed to the user.
        OneSignal.setSubscription(true);
    }

    /**
     * Informs OneSignal that the user is logging out.
     */
    public void logout() {
        // Clearing the flag lets the next init() set the handlers again, register the token again
        // and subscribe again.
        hasBeenInitiated = false;

        // Unsubscribe from OneSignal push notifications
        OneSignal.setSubscription(false);
    }

    /**
     * Returns null on any parse failure after reporting it, so every caller must check for null.
     */
    public static PushNotification toPushNotification(JSONObject additionalData) {
        try {
            return NotificationsManager.parsePushNotification(Utils.toBundle(Utils.toMap(additionalData)));
        } catch (Throwable e) {
            TrackersManager.trackHandledException(e);
            return null;
        }
    }
}
