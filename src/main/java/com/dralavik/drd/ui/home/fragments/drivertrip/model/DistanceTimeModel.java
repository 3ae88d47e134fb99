/*
 * Immutable-looking pair of a numeric distance and a preformatted time string, set once through
 * the constructor and read through getters.
 */
package com.dralavik.drd.ui.home.fragments.drivertrip.model;

public class DistanceTimeModel {
    double distance;
    String time;

    public double getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public DistanceTimeModel(double distance, String time) {
        this.distance = distance;
        this.time = time;
    }

}
