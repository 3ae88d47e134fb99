/*
 * doMain makes the blocking backend call first and only then updates TripManager, so a join that
 * throws in requestJoinTrip leaves TripManager as it was. The TripRequest the backend returned is
 * both stored in TripManager and returned to the caller.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;

/**
 * The pedestrian asks to join a driver's trip (request/join); the new request becomes the
 * pedestrian's active trip request in TripManager.
 */
public class JoinTripRequestOperation extends OuiBaseOperation<JoinTripRequestOperation.OperationResponse> {

    private final Trip trip;

    public JoinTripRequestOperation(Object tag, Context context, Trip trip) {
        super(tag, context, OperationResponse.class);
        this.trip = trip;
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {
        TripRequest tripRequest = ApiManager.getInstance().requestJoinTrip(trip);
        // The shared TripManager receives both the trip joined and the request the backend created
        // for it.
        SingletonManager.getInstance(TripManager.class).joinTripRequest(getContext(), trip, tripRequest);
        response.tripRequest = tripRequest;
        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<JoinTripRequestOperation> {
        /**
         * Set only by doMain, after TripManager has been updated.
         */
        private TripRequest tripRequest;

        public TripRequest getTripRequest() {
            return tripRequest;
        }
    }
}
