/*
 * Submits a rating and text review for the other participant of a trip request. The constructor
 * stores the request, trip id, rating, review and the caller's profile mode. doMain picks which
 * participant id to send, calls the API manager's review submission, and returns the response
 * unchanged.
 */
package com.dralavik.drd.controller.operation;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.TripRequest;

public class RateTripRequestOperation extends OuiBaseOperation<RateTripRequestOperation.OperationResponse> {

    TripRequest joinRequest;
    float rating;
    String review;
    @Profile.Mode
    int mode;
    String tripId;

    public RateTripRequestOperation(TripRequest joinRequest, String tripId, float rating, String review, @Profile.Mode int mode) {
        // Unlike the other operations here, this passes the class itself as the first argument and
        // null where an Android context is expected.
        super(RateTripRequestOperation.class, null, OperationResponse.class);
        this.joinRequest = joinRequest;
        this.rating = rating;
        this.review = review;
        this.mode = mode;
        this.tripId = tripId;
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {
        // in mode 1 the pedestrian is reviewed, otherwise the driver
        String driverOrPedId = mode == Profile.MODE_DRIVER ? joinRequest.getPedestrianId() : joinRequest.getDriverId();
        // A caller in driver mode reviews the pedestrian id; any other mode reviews the driver id.
        // joinRequest is dereferenced first, so it must not be null.
        ApiManager.getInstance().submitReview(tripId, driverOrPedId, rating, review);
        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<PedestrianDestinationOperation> {

    }
}
