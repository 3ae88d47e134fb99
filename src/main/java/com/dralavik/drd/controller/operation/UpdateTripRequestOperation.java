/*
 * Carries out one driver or pedestrian action on a trip request, chosen by an integer code. doMain
 * sends the matching request through the service, then sets the request's local state and updates
 * the trip manager, trackers and notification sounds for that action. The request and the code are
 * copied into the response whatever the code, so a code outside 0 to 4 makes no call and returns
 * the request unchanged. Boarding and drop-off geocode a position, so those two codes need the
 * constructor that takes a LatLng.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.EarningRulesManager;
import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.GeoRouteCalculator;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.legacy.CTLocationManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.DralaVikService;
import com.dralavik.drd.controller.network.request.ZipCodeForm;
import com.dralavik.drd.controller.operation.ireby.IrebyRewardUserOperation;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.utils.LogUtils;

public class UpdateTripRequestOperation extends OuiBaseOperation<UpdateTripRequestOperation.OperationResponse> {

    /**
     * Action codes accepted by the constructors; doMain switches on them and echoes the chosen one
     * back through OperationResponse.getTask().
     */
    public static final int OPERATION_ACCEPT = 0;
    public static final int OPERATION_REJECT = 1;
    public static final int OPERATION_CANCEL = 2;
    public static final int OPERATION_BOARDED = 3;
    public static final int OPERATION_DROP_OFF_PEDESTRIAN = 4;
    private final DralaVikService dralaVikService;
    private final TripManager tripManager;
    private TripRequest tripRequest;
    private int operation;
    /**
     * Set only by the five-argument constructor and null with the other one; it is geocoded only
     * for boarding and drop-off.
     */
    private LatLng latLng;

    public UpdateTripRequestOperation(Object tag, Context context, TripRequest tripRequest,
                                      int operation) {
        super(tag, context, OperationResponse.class);
        this.operation = operation;
        this.tripRequest = tripRequest;
        this.dralaVikService = ApiManager.getInstance().getDralaVikService();
        this.tripManager = SingletonManager.getInstance(TripManager.class);
    }

    public UpdateTripRequestOperation(Object tag, Context context, TripRequest tripRequest,
                                      LatLng latLng, int operation) {
        super(tag, context, OperationResponse.class);
        this.operation = operation;
        this.tripRequest = tripRequest;
        this.latLng = latLng;
        this.dralaVikService = ApiManager.getInstance().getDralaVikService();
        this.tripManager = SingletonManager.getInstance(TripManager.class);
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {

        switch (operation) {
            case OPERATION_ACCEPT:
                TrackersManager.onDriverAcceptTripRequest();
                // In every case the server call comes first and local state changes only after
                // execute() returns without throwing, so a call that throws leaves the request and
                // the trip untouched.
                dralaVikService.acceptTripRequest(tripRequest.getId()).execute();
                tripRequest.setState(TripRequest.STATE_ACCEPTED);

                // Reroutes the current trip toward the pedestrian's last known location, so an
                // accepted request must carry a pedestrian.
                tripManager.adjustTripRouteToPassByPedestrian(context, ApiManager.getInstance(),
                        tripRequest.getPedestrian().getLastKnownLocation());
                NotificationsManager.getInstance(NotificationsManager.class)
                        .playNotificationAndVibrate(R.raw.request_accepted);
                break;
            case OPERATION_REJECT:
                TrackersManager.onDriverRejectTripRequest();
                dralaVikService.rejectTripRequest(tripRequest.getId()).execute();
                tripRequest.setState(TripRequest.STATE_REJECTED);

                tripManager.cancelTripRequest(context);
                NotificationsManager.getInstance(NotificationsManager.class)
                        .playNotificationAndVibrate(R.raw.request_declined_by_driver);
                break;
            case OPERATION_CANCEL:
                dralaVikService.cancelTripRequest(tripRequest.getId()).execute();
                tripRequest.setState(TripRequest.STATE_CANCELED);

                tripManager.cancelTripRequest(context);

                // The decline sound plays only when a trip state exists and the current user is
                // its driver; a pedestrian who cancels hears nothing.
                if (tripManager.getTripState() != null
                        && tripManager.getTripState().isCurrentUserDriver()) {
                    NotificationsManager.getInstance(NotificationsManager.class)
                            .playNotificationAndVibrate(R.raw.request_declined_by_driver);
                }
                break;
            case OPERATION_BOARDED:
                TrackersManager.onPedestrianBoarded();
                dralaVikService.boardedTripRequest(tripRequest.getId(),
                        new ZipCodeForm(GeoRouteCalculator.geoCodeLatLng(latLng, true))).execute();
                tripRequest.setState(TripRequest.STATE_BOARDED);
                // Decrements the user's monthly hops count once per boarding.
                UserManager.getInstance().decreaseMonthlyHopsCount(context);
                if (EarningRulesManager.getInstance().isApplyingIrebyRule(
                        CTLocationManager.getInstance(getContext()).getLastKnownLocation())) {
                    // The reward runs synchronously inside this operation, and any Exception is
                    // logged and swallowed, so a failed reward does not fail or undo the boarding
                    // already recorded.
                    try {
                        new IrebyRewardUserOperation(IrebyRewardUserOperation.class, getContext(),
                                UserManager.getProfile().getId(), IrebyRewardUserOperation.REWARD_PEDESTRIAN_CARPOOL)
                                .executeSync();
                    } catch (Exception e) {
                        LogUtils.e("IrebyRewardUserOperation", "IrebyRewardUserOperation failed", e);
                    }
                }
                break;
            case OPERATION_DROP_OFF_PEDESTRIAN:
                dralaVikService.dropOffPedestrian(tripRequest.getId(),
                        new ZipCodeForm(GeoRouteCalculator.geoCodeLatLng(latLng, true))).execute();
                tripRequest.setState(TripRequest.STATE_ARRIVED);
                // The pedestrian's destination is removed before the drop-off itself is applied to
                // the trip.
                tripManager.removePedestrianDestination();
                tripManager.dropOffPedestrian(context);
                TrackersManager.onDriverDropOffPedestrian();
                break;
        }

        // Filled after the switch, so callers get the request with its new state and the code even
        // when no case matched.
        response.tripRequest = tripRequest;
        response.task = operation;

        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<UpdateTripRequestOperation> {
        private TripRequest tripRequest;
        private int task;

        public int getTask() {
            return task;
        }

        public TripRequest getTripRequest() {
            return tripRequest;
        }
    }
}
