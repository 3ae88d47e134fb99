package com.dralavik.drd.model;

import com.google.android.gms.maps.model.LatLng;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A stop area found by a navitia.io place search.
 */
@Data
@AllArgsConstructor
public class NavitiaSearchResult {

    private String name;
    private String address;
    private double lat;
    private double lng;

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
