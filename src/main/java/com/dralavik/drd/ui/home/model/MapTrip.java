/*
 * Groups a Trip with the markers and polylines drawn for it, along with its color and a visibility
 * flag. Its methods reshape, recolor, show or hide only the solid itinerary line and the driver
 * marker.
 */
package com.dralavik.drd.ui.home.model;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.utils.ColorFactoryUtils;

import java.util.ArrayList;
import java.util.List;

public class MapTrip {

    public Trip trip;
    public Marker destinationMarker;
    public Marker driverMarker;
    public Polyline itineraryLineSolid;
    public Polyline itineraryLineTransparent;
    public List<LatLng> originalItineraryLinePoints;
    public int color;
    public boolean isVisible;
    public ArrayList<Marker> soisMarkers = new ArrayList<>();

    public int getTransparentColor(float ratio){
        return ColorFactoryUtils.getDimmedColor(color, ratio);
    }

    /**
     * Does nothing until the solid line has been created.
     */
    public void updateItinerPolyLine(List<LatLng> points) {
        if (itineraryLineSolid == null) return ;
        this.itineraryLineSolid.setPoints(points);
    }

    /**
     * Restores the solid line to the trip's full color. dimObjects below is its counterpart.
     */
    public void highlightObjects(Context context) {
        this.itineraryLineSolid.setColor(color);
    }

    public void dimObjects(Context context) {
        // Keeps the RGB of color but fixes alpha at 128, about half opacity, whatever the original
        // alpha was.
        int transparentColor = Color.argb(128,Color.red(color),Color.green(color),Color.blue(color));
        this.itineraryLineSolid.setColor(transparentColor);

    }

    /**
     * Toggles only the driver marker and the solid line, skipping either one if it is null. The
     * isVisible field is not written here.
     */
    public void setVisibility(boolean isVisible) {
        if (driverMarker != null) {
            driverMarker.setVisible(isVisible);
        }

        if (itineraryLineSolid != null) {
            itineraryLineSolid.setVisible(isVisible);
        }
    }
}
