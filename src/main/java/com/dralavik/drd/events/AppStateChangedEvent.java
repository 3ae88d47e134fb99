/*
 * Event carrying a single foreground flag; Lombok @Data generates isForeground, equals, hashCode
 * and toString.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;

import lombok.Data;

@Data
public final class AppStateChangedEvent extends BaseEvent {
    private final boolean foreground;

    public AppStateChangedEvent(boolean foreground) {
        this.foreground = foreground;
    }
}
