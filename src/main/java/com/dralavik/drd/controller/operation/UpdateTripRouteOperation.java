/*
 * Sends a trip's destination and route data (directions JSON, a Google polyline and a Waze
 * polyline) to the server by trip id, logs the call's result at verbose level, and returns the
 * base class's response.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.utils.LogUtils;

/**
 * Updates the destination and route data of the given trip.
 */

public class UpdateTripRouteOperation extends OuiBaseOperation<OuiBaseOperation.OperationResponse> {

    Trip trip;

    public UpdateTripRouteOperation(Object tag, Context context,
                                    Trip trip) {
        super(tag, context, OperationResponse.class);

        this.trip = trip;
    }


    @Override
    public OuiBaseOperation.OperationResponse doMain(OuiBaseOperation.OperationResponse response) throws Throwable {
        LogUtils.v("UpdateTripRouteOpe", "start");
        LogUtils.v("UpdateTripRouteOpe", "" + ApiManager.getInstance().updateTrip(trip.getId(),
                trip.getDestination(),
                trip.getGoogleDirectionsJson(),
                trip.getGooglePolyline(),
                trip.getWazePolyline()));

        // No result fields are set here; the returned response comes from the base implementation.
        return super.doMain(response);
    }

    public static class OperationResponse
            extends OuiBaseOperation.OperationResponse<UpdateTripRouteOperation> {
    }

}
