/*
 * Event carrying a location fix together with separate speed and bearing values and a context. The
 * constructor accepts only an Application and stores it as Context, so the event holds the
 * application-wide context rather than an Activity.
 */
package com.dralavik.drd.events;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.dralavik.drd.controller.helper.events.BaseEvent;

import lombok.Data;

@Data
public final class LocationUpdateEvent extends BaseEvent {
    private final Context context;
    private final Location location;
    private final float speed;
    private final float bearing;

    public LocationUpdateEvent(Application application, Location location, float speed, float bearing) {
        this.context = application;
        this.location = location;
        this.speed = speed;
        this.bearing = bearing;
    }
}
