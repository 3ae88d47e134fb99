/*
 * Wraps Firebase Analytics in one shared instance that initialize creates and getInstance returns,
 * which is null until initialize has run. Callers pass an event name and an optional parameter
 * Bundle, and log normalizes the name before forwarding both to logEvent.
 */
package com.dralavik.drd.controller.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    public static final String EVENT_SIGN_UP = "sign_up";
    public static final String EVENT_SIGN_UP_HW = "sign_up HW";
    public static final String EVENT_JOIN_GROUP = "join_group";
    public static final String EVENT_P_BOARDED = "select_content";
    public static final String PARAM_MODE = "mode";
    public static final String PARAM_JOURNEY = "journey";
    public static final String EVENT_START_TRIP = "search";


    private static FirebaseTracker instance;

    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Each call builds a new tracker and replaces any earlier one.
     */
    public static void initialize(Context context){
        instance = new FirebaseTracker(context);
    }

    public static FirebaseTracker getInstance(){
        return instance;
    }

    private FirebaseTracker(Context context){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void log(final String event) {
        // An empty Bundle stands in for parameters, so callers never need to pass null.
        log(event, new Bundle());
    }

    public void log(final String event, final Bundle params) {
        // Spaces and hyphens both become underscores, e.g. EVENT_SIGN_UP_HW "sign_up HW" is logged
        // as "sign_up_HW".
        final String name = event.replaceAll(" ", "_").replaceAll("-", "_");
        mFirebaseAnalytics.logEvent(name, params);
    }


}
