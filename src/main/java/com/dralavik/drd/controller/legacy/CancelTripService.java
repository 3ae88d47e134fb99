package com.dralavik.drd.controller.legacy;

import android.app.IntentService;
import android.content.Intent;

import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Trip;

/**
 * Started when the app's task is removed or its location service is stopped: cancels the
 * driver's active trip, or the pedestrian's published destination, on the backend, off the main
 * thread, then stops.
 */
public class CancelTripService extends IntentService {

    public CancelTripService() {
        super("CancelTripService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TripManager tripManager = SingletonManager.getInstance(TripManager.class);
        try {
            if (UserManager.isDriverMode(this)) {
                if (tripManager.hasActiveTrip()) {
                    tripManager.finishTrip(this, ApiManager.getInstance(), Trip.FINISH_REASON_CANCELLED);
                }
            } else if (tripManager.hasActivePedestrianDestination()) {
                tripManager.cancelPedestrianDestination(ApiManager.getInstance());
            }
        } catch (Exception e) {
            TrackersManager.trackHandledException(e);
        }
    }
}
