/*
 * Immutable event carrying a driver's route together with the reason it was updated.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;
import com.dralavik.drd.model.Route;

import lombok.Value;

@Value
public class UpdateDriverRouteEvent extends BaseEvent {

    /**
     * Codes meant for the reason field; the constructor does not check that a value is one of
     * them.
     */
    public static final int REASON_LOCATION_UPDATE = 1;
    public static final int REASON_PICKUP_PEDESTRIAN = 2;

    Route route;
    int reason;

    public UpdateDriverRouteEvent(int reason, Route route) {
        this.reason = reason;
        this.route = route;
    }

}
