/*
 * Event carrying the new mode as an int, with Profile.Mode annotating both the stored field and
 * getMode.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;
import com.dralavik.drd.model.Profile;

public class ModeChangedEvent extends BaseEvent {

    @Profile.Mode
    private final int mode;

    public ModeChangedEvent(final int mode) {
        this.mode = mode;
    }

    @Profile.Mode
    public int getMode() {
        return mode;
    }
}
