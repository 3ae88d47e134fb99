// Stand-in for the OneSignal SDK's OSNotificationDisplayedResult.
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
