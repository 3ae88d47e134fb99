/*
 * Starts a driver trip. It requests a driving route from the start point to the destination,
 * optionally via a waypoint, and uses the first leg of the first route as both a model and raw
 * JSON. It reverse-geocodes the start point and creates the trip on the server with that route and
 * polyline. The new trip is then handed to TripManager, and the destination is saved as recent
 * unless it is a favourite. An Ireby reward is attempted where earning rules apply, and a bus-line
 * crossing check is stored on the response. The operation throws if no route is found.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.dralavik.drd.controller.EarningRulesManager;
import com.dralavik.drd.controller.RecentManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.GeoRouteCalculator;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.interactor.BusLinesTripInteractor;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.response.googlemaps.DirectionsResponse;
import com.dralavik.drd.controller.network.response.googlemaps.LegResponse;
import com.dralavik.drd.controller.network.response.googlemaps.RouteResponse;
import com.dralavik.drd.controller.operation.ireby.IrebyRewardUserOperation;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Route;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.Utils;

public class StartTripOperation extends OuiBaseOperation<StartTripOperation.OperationResponse> {
    private final LatLng from;
    private final Address destination;
    /**
     * Delay passed unchanged to both the server's startTrip and TripManager.
     */
    private final int afterMinutes;
    private final boolean destinationIsFavorite;
    private final ApiManager apiManager;
    private final TripManager tripManager = TripManager.getInstance(TripManager.class);
    private final RecentManager recentManager;
    /**
     * Optional. When set, its id links the new trip to that pedestrian destination; otherwise a
     * null id is sent.
     */
    private final PedestrianDestination pedestrianDestination;
    /**
     * Passed unchanged to both the route search and TripManager.
     */
    private final LatLng wayPoint;

    public StartTripOperation(Object context, Context context1, LatLng from, Address destination,
                              int afterMinutes, boolean destinationIsFavorite, PedestrianDestination destination1,
                              LatLng googleWaypoint) {
        super(context, context1, OperationResponse.class);
        this.from = from;
        this.destination = destination;
        this.destinationIsFavorite = destinationIsFavorite;
        this.afterMinutes = afterMinutes;

        this.apiManager = ApiManager.getInstance();
        this.recentManager = RecentManager.getInstance(RecentManager.class);
        pedestrianDestination = destination1;
        wayPoint = googleWaypoint;
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        DirectionsResponse directionsResponse = apiManager.findDrivingRoute(from, destination.getLatLng(), wayPoint);

        // Only the first route and its first leg are used; any other routes or legs are ignored.
        if (directionsResponse.getRouteResponses() != null && !directionsResponse.getRouteResponses().isEmpty()) {
            operationResponse.route = ((LegResponse) ((RouteResponse) directionsResponse.getRouteResponses().get(0))
                    .getLegResponses().get(0)).toModel();
            // The raw JSON of that same first leg, later sent to startTrip as is.
            operationResponse.routeJson = ((RouteResponse) directionsResponse.getRouteResponses().get(0))
                    .getLegsJsonArray().get(0).getAsJsonObject();
        }

        // Reached when the route list is null or empty, or when converting the leg produced null;
        // no server trip is created.
        if (operationResponse.route == null) {
            throw new IllegalStateException("Can't find possible driving route to selected destination : "
                    + from + " to: " + destination.getLatLng());
        }

        // The polyline is read from the whole directions response, not from the chosen route.
        String encodedRoutePolyline = directionsResponse.getGooglePolyline();

        // The start point is turned into the origin address that is sent with the trip.
        Address origin = GeoRouteCalculator.geoCodeLatLng(from, true);

        operationResponse.trip = apiManager.startTrip(origin, destination, operationResponse.routeJson,
                encodedRoutePolyline, afterMinutes, (pedestrianDestination != null ? pedestrianDestination.getId() : null));
        // The server's destination on the trip is replaced by the caller's Address object.
        operationResponse.trip.setDestination(destination);

        // Local trip state is set only after the server has created the trip. An earlier failure
        // leaves no local trip.
        tripManager.startDriverTrip(context, operationResponse.trip, afterMinutes,
                destinationIsFavorite, wayPoint, pedestrianDestination);
        if (!destinationIsFavorite) {
            // save the destination as a recent address, if it was not already saved as favorite destination
            recentManager.addRecentAddress(getContext(), destination);
        }

        // IREBY - reward the logged in User for starting a trip
        if (EarningRulesManager.getInstance().isApplyingIrebyRule(Utils.toLocation(from))) {
            // The reward is requested only where the earning rule applies at the start location.
            // Its failure is logged, so the trip still starts.
            try {
                new IrebyRewardUserOperation(IrebyRewardUserOperation.class, getContext(), UserManager.getProfile().getId(), IrebyRewardUserOperation.REWARD_CREATE_TRIP).executeSync();
            } catch (Exception e) {
                LogUtils.e("IrebyRewardUserOperation", "IrebyRewardUserOperation failed", e);
            }
        }

        // Compares the started trip against the bus lines held by the earning rules; the result
        // only goes on the response.
        operationResponse.isCrossingOuiLine = BusLinesTripInteractor.isCrossingOuiLine(operationResponse.trip,
                EarningRulesManager.getInstance().getBusLineList());

        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<StartTripOperation> {

        private Route route;
        private JsonObject routeJson;
        private Trip trip;
        private boolean isCrossingOuiLine;

        public Route getRoute() {
            return route;
        }

        public JsonObject getRouteJson() {
            return routeJson;
        }

        public Trip getTrip() {
            return trip;
        }

        public boolean isCrossingOuiLine() {
            return isCrossingOuiLine;
        }
    }
}
