/*
 * Event reporting that a proposition for a pedestrian destination ended, with its ending reason;
 * the fields are private and only exposed through getters, so they stay unchanged after
 * construction.
 */
package com.dralavik.drd.events.trip;

import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.helper.events.BaseEvent;
import com.dralavik.drd.model.PedestrianDestination;

public class PropositionEndedEvent extends BaseEvent {
    private PedestrianDestination destination;
    @TripManager.PropositionEndingType
    private int reason;


    public PedestrianDestination getDestination() {
        return destination;
    }

    public int getReason() {
        return reason;
    }

    /**
     * Both arguments are stored as given, and the destination is not checked for null.
     */
    public PropositionEndedEvent(PedestrianDestination destination, @TripManager.PropositionEndingType int reason) {
        this.destination = destination;
        this.reason = reason;
    }
}
