/*
 * Mutable holder pairing a trip count with a long showingTime value.
 */
package com.dralavik.drd.ui.home.model;

public class AllTripsCount {

    public int tripsCount ;
    public long showingTime ;

}
