/*
 * Immutable event delivering the trips available to a pedestrian together with nearby users.
 */
package com.dralavik.drd.events.trip;

import androidx.annotation.Nullable;

import com.dralavik.drd.controller.helper.events.BaseEvent;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.Trip;

import java.util.List;

import lombok.Value;

@Value
public class PedAvailableTripsEvent extends BaseEvent {

    List<Trip> tripList;
    List<SurroundingUser> surroundingUsers;

    /**
     * Either list may be null, so subscribers must check before iterating; both are stored as the
     * same references that were passed in.
     */
    public PedAvailableTripsEvent(@Nullable List<Trip> tripList, @Nullable List<SurroundingUser> surroundingUsers) {
        this.tripList = tripList;
        this.surroundingUsers = surroundingUsers;
    }

}
