/*
 * Turns a community push notification into a screen. Started with the intent from newIntent, it
 * opens HomeActivity for the notification and stops itself after that single command. When
 * starting the activity throws, it fires a NotifyCommunityEvent with the same notification
 * instead.
 */
package com.dralavik.drd.controller.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.dralavik.drd.events.NotifyCommunityEvent;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.ui.home.HomeActivity;
import com.dralavik.drd.utils.LogUtils;

public class NotifyCommunityService extends Service {

    private static final String KEY_NOTIFICATION = "KEY_NOTIFICATION";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public static Intent newIntent(Context context, PushNotification notification) {
        LogUtils.v(NotifyCommunityService.class.getSimpleName(), "newIntent");
        Intent intent = new Intent(context, NotifyCommunityService.class);
        intent.putExtra(KEY_NOTIFICATION, notification);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.v(NotifyCommunityService.class.getSimpleName(), "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.v(NotifyCommunityService.class.getSimpleName(), "onStartCommand");

        // Read back under the key that newIntent wrote, so the notification travels as a
        // Parcelable.
        PushNotification notification = intent.getParcelableExtra(KEY_NOTIFICATION);
        try {
            Intent launchIntent = HomeActivity.newIntent(this, notification);
            // A service may start an activity only into a new task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        } catch (Exception e) {
            // Any exception from building or starting the launch intent lands here, so the
            // notification is still passed on as an event.
            new NotifyCommunityEvent(notification).fire(this);
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
