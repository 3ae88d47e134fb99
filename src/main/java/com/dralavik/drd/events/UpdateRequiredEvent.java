/*
 * Event holding an integer update state that is set once at construction and read through its
 * getter.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;

public class UpdateRequiredEvent extends BaseEvent{
    private int updateState;

    public UpdateRequiredEvent(int updateState) {
        super();
        this.updateState = updateState;
    }

    public int getUpdateState() {
        return updateState;
    }
}
