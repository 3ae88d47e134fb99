/*
 * Serializable value holding a ped id, a journey type and a last known location. Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.dralavik.drd.ui.home.model;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.model.Journey;

import java.io.Serializable;

import lombok.Data;

@Data
public class TripPropose implements Serializable {
    String pedId;
    @Journey.JourneyType int journey;
    LatLng lastKnownLocation;
}
