// Stand-in for the OneSignal SDK's OSNotificationReceivedResult: the push handed to NotificationExtenderService.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
