/*
 * Delivers Parcelable events inside this app through ordered broadcasts whose action is the
 * event's class name. fire puts the event into an Intent restricted to the app's own package.
 * registerForEvent creates a non-exported receiver for each receiver object and event class and
 * records it in a static subscription list. On receipt, it calls the object's public
 * onLocalEventReceived method through reflection. unregister, called with the same object, removes
 * all of its receivers. A handler can stop delivery to lower-priority receivers by calling
 * cancelEventDelivery on the event it was given.
 */
package com.dralavik.drd.controller.helper.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dralavik.drd.controller.TrackersManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class LocalBroadcastEvent implements Parcelable {

    private static final String KEY_EVENT_DATA = "KEY_EVENT_DATA";
    private static final List<Subscription> SUBSCRIPTION_LIST = new ArrayList<>();
    /**
     * Set only on the unparcelled copy inside onReceive, so on the instance that was fired it
     * stays null and cancelEventDelivery does nothing.
     */
    private BroadcastReceiver broadcastReceiver;

    public void fire(Context context) {
        Intent intent = new Intent(getEventAction(getClass()));
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_EVENT_DATA, this);
        // Ordered delivery runs receivers one at a time, from higher priority to lower, which is
        // what lets abortBroadcast stop the remaining ones.
        context.sendOrderedBroadcast(intent, null);
    }

    public void cancelEventDelivery() {
        if (broadcastReceiver != null) {
            broadcastReceiver.abortBroadcast();
        }
    }

    public static <T extends LocalBroadcastEvent> void registerForEvent(Context context, Class<T> eventClass, final Object receiver) {
        registerForEvent(context, eventClass, receiver, null);
    }

    public static <T extends LocalBroadcastEvent> void registerForEvent(Context context, Class<T> eventClass, final Object receiver, @Nullable Integer priority) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The event arrives as a new instance rebuilt from the parcel, not as the object
                // passed to fire.
                LocalBroadcastEvent parcelableExtra = intent.getParcelableExtra(KEY_EVENT_DATA);
                parcelableExtra.broadcastReceiver = this;
                deliverEventToReceiver(parcelableExtra, receiver);
            }
        };
        IntentFilter intentFilter = new IntentFilter(getEventAction(eventClass));
        if (priority != null) {
            intentFilter.setPriority(priority);
        }
        // RECEIVER_NOT_EXPORTED, together with setPackage in fire, keeps broadcasts from other
        // apps out of these receivers.
        ContextCompat.registerReceiver(context, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        SUBSCRIPTION_LIST.add(new Subscription(receiver, broadcastReceiver));
    }

    public static void unregister(Context context, Object receiver) {
        synchronized (LocalBroadcastEvent.class) {
            // Walks backwards so that removing index i does not shift an unvisited entry into i.
            // An object registered for several event classes loses every one of its receivers,
            // matched by identity.
            for (int i = SUBSCRIPTION_LIST.size() - 1; i >= 0; i--) {
                Subscription subscription = SUBSCRIPTION_LIST.get(i);
                if (subscription.receiver == receiver) {
                    SUBSCRIPTION_LIST.remove(i);
                    context.unregisterReceiver(subscription.broadcastReceiver);
                }
            }
        }
    }

    private static void deliverEventToReceiver(LocalBroadcastEvent localBroadcastEvent, Object receiver) {
        try {
            // the receiver handles the event in its onLocalEventReceived(EventType) method
            Method receiverMethod = receiver.getClass().getMethod("onLocalEventReceived", localBroadcastEvent.getClass());
            receiverMethod.invoke(receiver, localBroadcastEvent);
        } catch (Throwable e) {
            // A missing method and an exception thrown inside the handler are both reported
            // through TrackersManager instead of reaching onReceive.
            TrackersManager.trackHandledException(new RuntimeException(receiver.getClass().getName() + " doesn't have onLocalEventReceived method", e));
        }
    }

    private static String getEventAction(Class<? extends LocalBroadcastEvent> eventClass) {
        // The fully qualified class name gives each event subclass its own action, so a filter
        // registered for one class never matches another.
        return eventClass.getName();
    }

    private static final class Subscription {

        private final Object receiver;
        private final BroadcastReceiver broadcastReceiver;

        private Subscription(Object receiver, BroadcastReceiver broadcastReceiver) {
            this.receiver = receiver;
            this.broadcastReceiver = broadcastReceiver;
        }
    }
}
