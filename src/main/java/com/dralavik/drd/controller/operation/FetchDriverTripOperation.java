/*
 * Loads a driver's trip and marks it according to whether the caller's location lies near the
 * trip's route. doMain fetches the trip by driver id and puts it on the response at once. It stops
 * there when the trip has no route points; otherwise it tests the location against the route
 * polyline using the configured search radius.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.dralavik.drd.controller.ConfigurationManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Trip;

public class FetchDriverTripOperation extends OuiBaseOperation<FetchDriverTripOperation.OperationResponse> {

    String driverId;
    LatLng myLocation;

    public FetchDriverTripOperation(Object tag, Context context, String driverId, LatLng myLocation) {
        super(tag, context, FetchDriverTripOperation.OperationResponse.class);
        this.driverId = driverId;
        this.myLocation = myLocation;
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        Trip trip;

        ApiManager apiManager = ApiManager.getInstance();
        trip = apiManager.fetchDriverTrip(driverId);

        operationResponse.trip = trip;
        if (trip.getRoutePoints() == null) {
            return operationResponse;
        }
        int tripSearchRadius = ConfigurationManager.getTripSearchRadius();
        // PolyUtil treats the radius as a tolerance in meters along geodesic segments. With a
        // radius of 500, a location 300 m from a segment counts as on the route and the trip gets
        // setDriverFar(true); one 800 m away leaves the trip unclickable instead.
        if (PolyUtil.isLocationOnEdge(myLocation, trip.getRoutePoints(), true, tripSearchRadius)) {
            trip.setDriverFar(true);
        } else {
            trip.setClickable(false);
        }

        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<FetchDriverTripOperation> {
        Trip trip;

        public Trip getTrip() {
            return trip;
        }

        public OperationResponse(Trip trip) {
            this.trip = trip;
        }
    }
}
