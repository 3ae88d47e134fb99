// Stand-in for the OneSignal SDK's NotificationExtenderService. A push arrives as a start of the service
// with EXTRA_PAYLOAD, a JSON object {"title": ..., "body": ..., "additionalData": {...}}. The app's
// onNotificationProcessing gets it; if that returns false and showed nothing, a default notification is
// shown; a shown notification is then handed to OneSignal's NotificationReceivedHandler.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public abstract class NotificationExtenderService extends Service {
    public static final String EXTRA_PAYLOAD = "json_payload";
    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    private OSNotificationPayload payload;
    private Integer displayedId;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
        public Integer androidNotificationId;
    }

    /** Returns true when the app has handled the notification and none should be shown for it. */
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            try {
                process(new JSONObject(intent.getStringExtra(EXTRA_PAYLOAD)));
            } catch (JSONException e) {
                android.util.Log.w("OneSignal", "bad payload", e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void process(JSONObject json) {
        payload = new OSNotificationPayload();
        payload.title = json.optString("title", null);
        payload.body = json.optString("body", null);
        payload.additionalData = json.optJSONObject("additionalData");
        displayedId = null;
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload;
        if (!onNotificationProcessing(result) && displayedId == null) {
            displayNotification(null);
        }
        if (displayedId != null && OneSignal.notificationReceivedHandler != null) {
            OSNotification notification = new OSNotification();
            notification.payload = payload;
            notification.androidNotificationId = displayedId;
            OneSignal.notificationReceivedHandler.notificationReceived(notification);
        }
    }

    /** Shows the notification being processed, through the extender when one is given. */
    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        int id = overrideSettings != null && overrideSettings.androidNotificationId != null
                ? overrideSettings.androidNotificationId : new Random().nextInt(Integer.MAX_VALUE);
        manager.notify(id, builder.build());
        displayedId = id;
        OSNotificationDisplayedResult displayed = new OSNotificationDisplayedResult();
        displayed.androidNotificationId = id;
        return displayed;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
