// Stand-in for Google Play services maps' Circle: keeps its options; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> map;
    private final CircleOptions options;

    /** Made by GoogleMap.addCircle; map is the map's list of circles. */
    public Circle(CircleOptions options, List<Circle> map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public float getStrokeWidth() {
        return options.strokeWidth;
    }

    public List<PatternItem> getStrokePattern() {
        return options.strokePattern;
    }

    public void remove() {
        map.remove(this);
    }
}
