/*
 * Lombok data holder for a map marker's position, keeping both the raw Location and its LatLng
 * alongside bearing and speed.
 */
package com.dralavik.drd.ui.home.fragments.drivertrip.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MarkerLocation {
    Location location;
    LatLng latLng;
    float bearing;
    float speed;
}
