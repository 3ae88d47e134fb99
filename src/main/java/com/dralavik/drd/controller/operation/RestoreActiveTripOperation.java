/*
 * Rebuilds the signed-in user's active state from the server. It first refreshes the stored
 * profile. Depending on the refreshed mode, it then restores either the driver's current trip
 * (with its linked pedestrian destination) or the pedestrian's current destination. Finally it
 * restores any listed trip requests. The restore work is delegated to TripManager using the shared
 * ApiManager, and the results are gathered on a response marked with the sticky event type.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;
import android.text.TextUtils;

import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.utils.ListUtils;

import java.util.ArrayList;

public class RestoreActiveTripOperation extends OuiBaseOperation<RestoreActiveTripOperation.OperationResponse> {
    /**
     * All three managers are resolved from SingletonManager once, when the operation is
     * constructed.
     */
    private final UserManager userManager = SingletonManager.getInstance(UserManager.class);
    private final ApiManager apiManager = SingletonManager.getInstance(ApiManager.class);
    private final TripManager tripManager = SingletonManager.getInstance(TripManager.class);

    public RestoreActiveTripOperation(Object context, Context context1) {
        super(context, context1, RestoreActiveTripOperation.OperationResponse.class);
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        Profile profile = userManager.getProfile();
        // With no locally stored profile, nothing is restored. The response then keeps its
        // defaults: null trip, destination and requests, and mode 0.
        if (profile != null) {

            // get latest profile data
            profile = apiManager.fetchUserProfile(profile.getId());
            // The server copy replaces the local profile for every later check, so mode and
            // current ids come from the server rather than from local state.
            operationResponse.mode = profile.getMode();

            // driver mode
            if (profile.getMode() == Profile.MODE_DRIVER && !TextUtils.isEmpty(profile.getCurrentTripId())) {
                // get trip data
                Trip trip = tripManager.restoreDriverTrip(context,
                        profile, profile.getCurrentTripId(), apiManager, profile.getMode());
                // The trip may be null. In that case the linked pedestrian destination is not
                // restored.
                operationResponse.activeTrip = trip;

                if (trip != null && !TextUtils.isEmpty(trip.getPedDestinationId())) {
                    // The destination returned here is discarded; only the pedestrian branch below
                    // fills the response's destination.
                    tripManager.restorePedestrianDestination(context, trip.getPedDestinationId(), apiManager);
                }

            }

            // pedestrian mode
            if (profile.getMode() == Profile.MODE_PEDESTRIAN && !TextUtils.isEmpty(profile.getCurrentDestinationId())) {
                // The two mode checks are independent ifs, but a profile has one mode, so at most
                // one of these restores runs.
                operationResponse.destination = tripManager.restorePedestrianDestination(context,
                        profile.getCurrentDestinationId(), apiManager);
            }

            // ACTIVE OR HISTORY REQUESTS
            if (!ListUtils.isEmpty(profile.getCurrentRequestIds())) {
                // This runs in either mode whenever the profile lists request ids, and the mode is
                // passed along to TripManager.
                TripManager.RequestsObject response = tripManager.restoreActiveRequests(
                        context, profile.getMode(), profile.getCurrentRequestIds(), apiManager);
                operationResponse.reviewRequests = response.getRequests();
                operationResponse.activeRequest = response.getActiveRequest();
            }
        }

        return operationResponse;
    }

    @Override
    protected boolean allowSimultaneousRunning() {
        // Returning false tells the base class that overlapping runs of this operation are not
        // allowed.
        return false;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<RestoreActiveTripOperation> {
        private Trip activeTrip;
        private ArrayList<TripRequest> reviewRequests;
        private TripRequest activeRequest;
        private PedestrianDestination destination;
        @Profile.Mode
        private int mode;

        public Trip getActiveTrip() {
            return activeTrip;
        }

        public TripRequest getActiveRequest() {
            return activeRequest;
        }

        public ArrayList<TripRequest> getReviewRequests() {
            return reviewRequests;
        }

        public PedestrianDestination getDestination() {
            return destination;
        }

        public int getMode() {
            return mode;
        }

        public boolean hasRequests() {
            // True for an active request or for at least one review request; a null list counts as
            // no requests.
            return activeRequest != null || (reviewRequests != null && reviewRequests.size() > 0);
        }

        @Override
        public int getResponseEventType() {
            return RESPONSE_EVENT_TYPE_STICKY;
        }
    }
}
