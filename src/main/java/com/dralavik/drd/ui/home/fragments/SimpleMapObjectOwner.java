package com.dralavik.drd.ui.home.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * MapObjectOwner that ignores every map event, so owners override only the ones they need. A
 * marker click is left to the map's default handling.
 */
public class SimpleMapObjectOwner implements MapFragment.MapObjectOwner {

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
    }

    @Override
    public void onInfoWindowClosed(Marker marker) {
    }

    @Override
    public void onInfoWindowClicked(Marker marker) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
    }
}
