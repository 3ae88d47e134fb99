/*
 * Handles a tap on a OneSignal notification by parsing its payload and starting the activity stack
 * NotificationsManager builds for it, using the application context.
 */
package com.dralavik.drd.controller.one_signal;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.ui.DralaVikApp;
import com.dralavik.drd.utils.LogUtils;

public class OuiNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult openResult) {
        LogUtils.v("OuiNotificationOpenedHandler", openResult.toString());
        PushNotification notification = OuiOneSignalHelper.toPushNotification(openResult.notification.payload.additionalData);
        // toPushNotification returns null after tracking any parse error, so nothing is opened.
        if (notification == null) return;
        NotificationsManager.createTaskStackBuilder(DralaVikApp.getContext(), notification).startActivities();
    }
}
