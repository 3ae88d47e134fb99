package com.dralavik.drd.model;

import android.os.Parcelable;

/**
 * Data of a trip that should be preselected for a trip
 */
public interface PreselectedTripData extends Parcelable {

    String getTripId();

    String getDriverId();

    /**
     * The direction is a Journey.JourneyType constant, not a free int.
     */
    @Journey.JourneyType
    int getDirection();

    TripRequest getRequest();

    boolean isPushNotification();

}
