/*
 * Event carrying an int home state code; Lombok @Data generates getState, equals, hashCode and
 * toString.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;

import lombok.Data;

@Data
public final class HomeStateChangedEvent extends BaseEvent {
    private final int state;

    public HomeStateChangedEvent(int state) {
        this.state = state;
    }
}
