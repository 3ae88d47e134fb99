// Stand-in for the OneSignal SDK's OSNotificationOpenResult: the notification the user opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;

    @Override
    public String toString() {
        return "OSNotificationOpenResult" + (notification == null ? "{}" : notification.toJSONObject());
    }
}
