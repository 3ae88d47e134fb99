// Stand-in for the OneSignal SDK: no push server, so the ids are a UUID made once per app, and notifications
// reach the app through its NotificationExtenderService (see there).
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OneSignal {
    static NotificationReceivedHandler notificationReceivedHandler;
    static NotificationOpenedHandler notificationOpenedHandler;
    private static Context appContext;
    private static IdsAvailableHandler pendingIdsHandler;
    private static boolean subscribed = true;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** The handler hears the ids once, on the main looper, after init(). */
    public static synchronized void idsAvailable(IdsAvailableHandler handler) {
        pendingIdsHandler = handler;
        if (appContext != null) deliverIds();
    }

    private static void deliverIds() {
        IdsAvailableHandler handler = pendingIdsHandler;
        pendingIdsHandler = null;
        SharedPreferences preferences = appContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        String userId = preferences.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("user_id", userId).apply();
        }
        String id = userId;
        // Passes the user id again as registrationId, while OneSignal passes the separate push
        // token, or null when there is none.
        new Handler(Looper.getMainLooper()).post(() -> handler.idsAvailable(id, subscribed ? id : null));
    }

    public static synchronized void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static synchronized boolean isSubscribed() {
        return subscribed;
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private final Context context;
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /**
         * No OneSignal app id is read or checked here, while the SDK reads it from the app's
         * manifest.
         */
        public void init() {
            synchronized (OneSignal.class) {
                appContext = context.getApplicationContext();
                notificationReceivedHandler = receivedHandler;
                notificationOpenedHandler = openedHandler;
                if (pendingIdsHandler != null) deliverIds();
            }
        }
    }
}
