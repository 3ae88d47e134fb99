package com.dralavik.drd.controller.helper.events;

import org.greenrobot.eventbus.EventBus;

/**
 * Events go through the default EventBus, and subscribers are matched on the event's class.
 */
public abstract class BaseEvent {

    /**
     * Post an event to all subscribers.
     */
    public void fire() {
        EventBus.getDefault().post(this);
    }

    /**
     * Posts the given event to the event bus and holds on to the event in the
     * sticky event cache.
     * The newest sticky event of an event's type is kept.
     */
    public void fireSticky() {
        EventBus.getDefault().postSticky(this);
    }

    /**
     * Remove a sticky event from the cache.
     */
    public void markStickyHandled() {
        // Removes the cached entry only if this instance is the one held for its type.
        EventBus.getDefault().removeStickyEvent(this);
    }

    /**
     * Called from a subscriber's event handling method, further event delivery will be canceled.
     */
    public void cancelEventDelivery() {
        EventBus.getDefault().cancelEventDelivery(this);
    }

}
