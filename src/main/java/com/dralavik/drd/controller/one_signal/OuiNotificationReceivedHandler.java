/*
 * Runs on each received OneSignal notification. It parses the payload and stores OneSignal's
 * Android notification id on the model. For community member action and pedestrian destination
 * types it then schedules a cancellation through NotificationCancellationReceiver.
 */
package com.dralavik.drd.controller.one_signal;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.dralavik.drd.controller.receivers.NotificationCancellationReceiver;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.ui.DralaVikApp;
import com.dralavik.drd.utils.LogUtils;

public class OuiNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification receivedResult) {
        LogUtils.v("OuiNotificationReceivedHandler", receivedResult.toJSONObject().toString());
        LogUtils.v("NotifyCommunityService", "notificationReceived");
        PushNotification notification = OuiOneSignalHelper.toPushNotification(receivedResult.payload.additionalData);
        // A failed parse stops here, before any id is stored or cancellation scheduled.
        if (notification == null) return;

        /*
         * Some notifications have a limited time validity, so we schedule their cancellation here.
         */
        notification.setNotificationId(receivedResult.androidNotificationId);
        // The id is set before this call so the scheduled cancellation knows which notification to
        // remove.
        if (notification.getType() == PushNotification.TYPE_COMMUNITY_MEMBER_ACTION ||
                notification.getType() == PushNotification.TYPE_COMMUNITY_PEDESTRIAN_DESTINATION)
            NotificationCancellationReceiver.scheduleNotificationCancellation(DralaVikApp.getContext(), notification);
    }
}
