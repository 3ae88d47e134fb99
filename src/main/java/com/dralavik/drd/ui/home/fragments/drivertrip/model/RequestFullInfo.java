/*
 * Lombok data holder bundling a trip request with driver and pedestrian positions, the trip and
 * its destination; pedLoc may be null.
 */
package com.dralavik.drd.ui.home.fragments.drivertrip.model;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;

import lombok.Data;

@Data
public class RequestFullInfo {
    TripRequest request;
    LatLng driverLoc;
    @Nullable
    LatLng pedLoc;
    Trip trip;
    PedestrianDestination destination;
}
