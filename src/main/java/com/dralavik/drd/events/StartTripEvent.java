/*
 * Event asking for a trip start from one of two sources, parsed URI parameters or push
 * notification data. Each constructor sets its own source and nulls the other, so receivers tell
 * them apart by checking which getter is non-null.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.DralaVikConnectHelper;
import com.dralavik.drd.controller.helper.events.BaseEvent;
import com.dralavik.drd.model.PushNotification;

import lombok.Data;

@Data
public final class StartTripEvent extends BaseEvent {

    private final DralaVikConnectHelper.DralaVikConnectModel uriParameters;
    private final PushNotification tripData;

    public StartTripEvent(DralaVikConnectHelper.DralaVikConnectModel uriParameters) {
        this.uriParameters = uriParameters;
        this.tripData = null;
    }

    public StartTripEvent(PushNotification data) {
        this.tripData = data;
        this.uriParameters = null;
    }
}
