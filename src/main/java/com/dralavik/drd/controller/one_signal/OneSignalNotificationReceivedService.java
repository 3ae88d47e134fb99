/*
 * Processes each incoming OneSignal push before it is displayed. It turns the payload into a
 * PushNotification and drops it if the parse fails or the type is unknown. It then chooses who
 * shows it: NotificationsManager directly while AutoStopLocationService runs, otherwise
 * OneSignal's display with a custom extender. It returns true on every early exit, including
 * errors, and false only after that display and helper initialization.
 */
package com.dralavik.drd.controller.one_signal;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.legacy.AutoStopLocationService;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.Utils;

public class OneSignalNotificationReceivedService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        try {
            PushNotification notification = OuiOneSignalHelper.toPushNotification(receivedResult.payload.additionalData);
            // Unparseable or unknown payloads return true without being shown.
            if (notification == null || notification.getType() == PushNotification.TYPE_UNKNOWN) return true;
            // Tracked here, before the display decision, so it happens on both display paths.
            if (notification.getType() == PushNotification.TYPE_COMMUNITY_MEMBER_ACTION) {
                TrackersManager.onNetworkMemberNotificationReceived(this);
            }

            // This branch returns early, so OuiOneSignalHelper.init is skipped on it.
            if (Utils.isServiceRunning(this, AutoStopLocationService.class)) {
                /*
                 * We are going to showNotification ourselves (not via the service)
                 */
                NotificationsManager manager = NotificationsManager.getInstance(NotificationsManager.class);
                manager.showNotification(this, notification);
                return true;
            } else {
                showNotification(notification);
            }

            // Init the service.
            OuiOneSignalHelper.getInstance().init(this);
            return false;
        } catch (Throwable e) {
            TrackersManager.trackHandledException(e);
            return true;
        }
    }

    /**
     * Displays the notification through the service, with a custom extender
     * that alters the default notification before it is sent to the tray.
     */
    private void showNotification(final PushNotification notification) {
        OverrideSettings overrideSettings = new OverrideSettings();
        // OneSignal's prepared builder and its context are handed to NotificationsManager, and the
        // builder that comes back is what gets displayed.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                return NotificationsManager.createNotification(builder.mContext, builder, notification);
            }
        };

        OSNotificationDisplayedResult displayResult = displayNotification(overrideSettings);
        LogUtils.v("OneSignalExample", "Notification displayed with id: " + displayResult.androidNotificationId);
    }
}
