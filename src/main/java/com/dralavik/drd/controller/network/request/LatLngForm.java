/*
 * Holds a coordinate pair serialized under the keys "lat" and "lng", unlike AddressForm, which
 * uses "latitude" and "longitude".
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.annotations.SerializedName;

public class LatLngForm {
    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    // init with members
    public LatLngForm(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
