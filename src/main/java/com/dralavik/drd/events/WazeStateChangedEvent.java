/*
 * Immutable event with one flag telling whether navigation has started.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;

import lombok.Value;

@Value
public class WazeStateChangedEvent extends BaseEvent {
    boolean navigationStarted;
}
