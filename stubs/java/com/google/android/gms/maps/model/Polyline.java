// Stand-in for Google Play services maps' Polyline: keeps its points and style; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final PolylineOptions options;
    private List<LatLng> points;
    private int color;
    private boolean visible;

    /** Made by GoogleMap.addPolyline; map is the map's list of polylines. */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.options = options;
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.visible = options.visible;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getWidth() {
        return options.width;
    }

    public boolean isClickable() {
        return options.clickable;
    }

    public List<PatternItem> getPattern() {
        return options.pattern;
    }

    public void remove() {
        map.remove(this);
    }
}
