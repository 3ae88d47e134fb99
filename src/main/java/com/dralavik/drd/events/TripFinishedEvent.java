/*
 * Immutable payload describing a finished trip: its reason, duration, distance, partner, mode and
 * counters, with isDriver deriving the role from mode.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.User;

import lombok.Value;

/**
 * Lombok builds the constructor from the fields in declaration order, so reordering them changes
 * what callers must pass.
 */
@Value
public class TripFinishedEvent extends BaseEvent {
    int reason;
    Trip trip;
    long duration;
    double distanceMeter;
    User partner;
    @Profile.Mode
    int mode;
    int hopzCount;
    int lotteryCount;
    double gainedMoney;

    // mode 1 is the driver mode
    public boolean isDriver() {
        return mode == Profile.MODE_DRIVER;
    }
}
