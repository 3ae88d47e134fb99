/*
 * Ends the current trip with the cancelled reason and returns the trip that TripManager reports.
 * The TripManager instance is taken from SingletonManager when the operation is built. doMain
 * passes it the context, the ApiManager instance and Trip.FINISH_REASON_CANCELLED, then stores the
 * resulting trip in the response.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Trip;

public class FinishTripOperation extends OuiBaseOperation<FinishTripOperation.OperationResponse> {

    private final TripManager tripManager;

    public FinishTripOperation(Object tag, Context context) {
        super(tag, context, OperationResponse.class);
        tripManager = SingletonManager.getInstance(TripManager.class);
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        Trip trip = tripManager.finishTrip(context, ApiManager.getInstance(), Trip.FINISH_REASON_CANCELLED);
        operationResponse.trip = trip;
        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<FinishTripOperation> {

        private Trip trip;

        public Trip getTrip() {
            return trip;
        }
    }
}
