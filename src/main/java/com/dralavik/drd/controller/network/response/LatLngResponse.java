/*
 * Holds an immutable latitude/longitude pair and turns it into a Google Maps LatLng; Lombok adds
 * the getters, equals, hashCode, toString and the all-arguments constructor.
 */
package com.dralavik.drd.controller.network.response;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Response of a lat/lng pair
 */
@Data
@AllArgsConstructor
public final class LatLngResponse implements ResponseModel<LatLng> {
    @SerializedName("latitude")
    private final double latitude;
    @SerializedName("longitude")
    private final double longitude;

    @Override
    public LatLng toModel() {
        // LatLng clamps latitude to [-90, 90] and wraps longitude into [-180, 180).
        return new LatLng(latitude, longitude);
    }
}
