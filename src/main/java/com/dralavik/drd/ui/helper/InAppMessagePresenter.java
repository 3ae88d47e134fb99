/*
 * Shows incoming notification events as an in-app alert dialog on the current activity, or as a
 * system notification when there is no suitable activity. The lifecycle callbacks keep `activity`
 * pointing at the resumed activity only if that activity accepts in-app messages, and clear it
 * when that activity pauses. `onLocalEventReceived` sends each message through `displayMessage`,
 * which waits two seconds on `handler` and then checks `activity` again. If the activity is gone
 * by then, the message is parked in `pendingMessage`. It is replayed on the next qualifying resume
 * and cleared only once a dialog has actually been shown.
 */
package com.dralavik.drd.ui.helper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.helper.events.LocalBroadcastEvent;
import com.dralavik.drd.events.NotificationReceivedEvent;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.ui.DralaVikApp;
import com.dralavik.drd.utils.SimpleActivityLifecycleCallbacks;

public class InAppMessagePresenter extends SimpleActivityLifecycleCallbacks {
    /**
     * Created with no Looper argument, so the delayed runnables run on the looper of the thread
     * that builds the presenter.
     */
    private Handler handler = new Handler();

    /**
     * The resumed activity that accepts in-app messages, or null. It is written under the lock in
     * the lifecycle callbacks but read without it in the runnable and the event handler.
     */
    private Activity activity;
    /**
     * Holds a single message, so a newer undeliverable message overwrites an older one.
     */
    private InAppMessage pendingMessage;

    public InAppMessagePresenter(@NonNull DralaVikApp dralaVikApp) {
        // register for the lifecycle callbacks to keep track of the current activity
        dralaVikApp.registerActivityLifecycleCallbacks(this);

        // register for local broadcast messages
        LocalBroadcastEvent.registerForEvent(dralaVikApp, NotificationReceivedEvent.class, this,
                Integer.valueOf(NotificationReceivedEvent.PRIORITY_HIGH));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming the already tracked activity returns before the pending check, so no second
        // delayed display is posted for it.
        if (this.activity == activity) {
            // do nothing
            return;
        }

        // An activity that is not a `BaseActivity`, or that refuses messages, is never tracked, so
        // while it is in front new messages become system notifications.
        if (!canDisplayInAppMessage(activity)) {
            return;
        }

        synchronized (this) {
            this.activity = activity;
        }

        // check for pending message
        if (pendingMessage != null) {
            // A replay goes through the same two-second delay. If the activity pauses again within
            // it, the runnable stores the message back into `pendingMessage`.
            displayMessage(pendingMessage.getMessage(), pendingMessage.getBundle());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);

        // Only the tracked activity clears the field, so pausing an activity that was never
        // tracked leaves the reference alone.
        if (this.activity == activity) {
            synchronized (this) {
                this.activity = null;
            }
        }
    }

    public void onLocalEventReceived(NotificationReceivedEvent message) {
        TrackersManager.sendBreadcrumb("Receiving in app message " + message.getMessage());

        // Only `TYPE_MIXPANEL` notifications are handled; other types fall through and their
        // delivery is left alone.
        switch (message.getNotification().getType()) {
            case PushNotification.TYPE_MIXPANEL:
                // With no tracked activity the message becomes a system notification right away
                // instead of being kept as pending.
                if (activity == null) {
                    // shows a notification
                    NotificationsManager.getInstance(NotificationsManager.class)
                            .publishTripUpdateNotification(DralaVikApp.getContext(),
                                    message.getMessage(), NotificationsManager.NOTIFICATION_SOUND_DEFAULT);
                } else {
                    displayMessage(message.getMessage(), null);
                }

                // Reached on both branches, so every `TYPE_MIXPANEL` event has its further
                // delivery cancelled once it is handled here.
                message.cancelEventDelivery();
                break;
        }
    }

    private void displayMessage(final String message, final Bundle bundle) {
        // wait for 2 seconds before showing the in-app message
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // `activity` is read again when the runnable fires, 2000 ms after posting,
                    // because it may have been cleared by a pause in between.
                    if (activity != null) {
                        doDisplayMessage(message, bundle);
                    } else {
                        // if there is no activity at the moment then keep the last message for later display
                        pendingMessage = new InAppMessage(message, bundle);
                    }
                } catch (WindowManager.BadTokenException e) {
                    // Reached when the dialog is shown on an activity whose window token is no
                    // longer valid. The failure is reported as a handled exception, and
                    // `pendingMessage` keeps whatever value it had.
                    TrackersManager.trackHandledException(new IllegalStateException("", e));
                }
            }
        }, 2000L);
    }

    private void doDisplayMessage(final String message, final Bundle bundle) {
        // The dialog is titled with the app name and has a single OK button with no listener. It
        // cannot be dismissed with back or with a tap outside, so the user must press OK.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Cleared only after `show()` returns, so a `BadTokenException` thrown while showing
        // leaves a replayed message still pending.
        pendingMessage = null;
    }

    private boolean canDisplayInAppMessage(Activity activity) {
        // An activity qualifies only if it is a `BaseActivity` and its own
        // `canDisplayInAppMessages()` agrees.
        return activity instanceof BaseActivity
                && ((BaseActivity) activity).canDisplayInAppMessages();
    }

    /**
     * Pairs the message text with a `Bundle`. Callers in this class pass null as the bundle,
     * except when a replay forwards the stored bundle.
     */
    public static class InAppMessage {
        private String message;
        private Bundle bundle;

        public InAppMessage(String message, Bundle bundle) {
            this.message = message;
            this.bundle = bundle;
        }

        public String getMessage() {
            return message;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }
}
