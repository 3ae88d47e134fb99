/*
 * doMain writes the requested type into the response, then for ADD sends the destination and
 * stores what the backend returned in TripManager, or for CANCEL sends the cancel and clears
 * TripManager's destination. TripManager changes only after the backend call returns, so a call
 * that throws leaves it untouched. Any other type value makes no call and returns a null
 * destination.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.PedestrianDestination;

/**
 * Publishes (OPERATION_ADD: pedestrian/destination/add) or cancels (OPERATION_CANCEL:
 * pedestrian/destination/cancel) the pedestrian's destination, and keeps TripManager in step.
 */
public class PedestrianDestinationOperation extends OuiBaseOperation<PedestrianDestinationOperation.OperationResponse> {

    public static final int OPERATION_ADD = 0;
    public static final int OPERATION_CANCEL = 1;

    private final PedestrianDestination destination;
    private final int operationType;

    public PedestrianDestinationOperation(Object tag, Context context, PedestrianDestination destination, int operationType) {
        super(tag, context, OperationResponse.class);
        this.destination = destination;
        this.operationType = operationType;
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {
        TripManager tripManager = SingletonManager.getInstance(TripManager.class);
        // Set before either branch so a listener can tell which action finished, including for an
        // unknown type.
        response.operationType = operationType;
        if (operationType == OPERATION_ADD) {
            // The backend's returned object, not the argument, becomes the stored destination and
            // the one the caller sees.
            response.destination = ApiManager.getInstance().addPedestrianDestination(destination);
            tripManager.setPedestrianDestination(response.destination);
        } else if (operationType == OPERATION_CANCEL) {
            ApiManager.getInstance().cancelPedestrianDestination(destination);
            tripManager.removePedestrianDestination();
            // The cancel call's result is not used, so the response echoes the destination that
            // was passed in.
            response.destination = destination;
        }
        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<PedestrianDestinationOperation> {
        private int operationType;
        private PedestrianDestination destination;

        public int getOperationType() {
            return operationType;
        }

        public PedestrianDestination getDestination() {
            return destination;
        }
    }
}
