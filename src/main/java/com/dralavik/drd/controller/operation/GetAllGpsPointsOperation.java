package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.request.AllGeoPointsForm;
import com.dralavik.drd.controller.network.response.LocationListResponse;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.utils.ListUtils;

import java.util.List;

/**
 * Sends the user's current point to the backend (user/getAllGPSPoints) with the queries the form
 * asks for, and answers what came back: surrounding users, trips around, the partner's last
 * location and the status of the active request.
 */
public class GetAllGpsPointsOperation extends OuiBaseOperation<GetAllGpsPointsOperation.OperationResponse> {

    private final AllGeoPointsForm form;

    /**
     * @param location the point being sent; the form carries it.
     */
    public GetAllGpsPointsOperation(Object tag, Context context, LatLng location, AllGeoPointsForm form) {
        super(tag, context, OperationResponse.class);
        this.form = form;
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {
        LocationListResponse body = ApiManager.getInstance().getDralaVikService().getAllGeoPoints(form).execute().body();
        response.form = form;
        // The service asks once for the active trip, request and review data to be restored; its
        // response lets the service send again.
        if (form.isCallRestoreTripData()) new RestoreActiveTripOperation(RestoreActiveTripOperation.class, getContext()).executeAsync();
        if (body == null) return response;
        if (body.getLocListResponse() != null) {
            response.surroundingUsers = body.getLocListResponse().toModel();
        }
        if (body.getTripListResponse() != null) {
            response.tripList = body.getTripListResponse().toModel();
        }
        if (body.getTripState() != null) {
            response.tripRequest = body.getTripState().toModel();
        }
        if (body.isPartnerLocValid()) {
            response.partnerLoc = body.getLastPartnerLoc().getLastPartnerLoc().toModel();
            response.partnerId = body.getLastPartnerLoc().getPartnerId();
        }
        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<GetAllGpsPointsOperation> {
        private AllGeoPointsForm form;
        private List<SurroundingUser> surroundingUsers;
        private List<Trip> tripList;
        private TripRequest tripRequest;
        private LatLng partnerLoc;
        private String partnerId;

        public boolean hasSurroundingUsersUpdates() {
            return form != null && form.hasSurroundingUsersUpdates() && surroundingUsers != null;
        }

        public List<SurroundingUser> getSurroundingUsers() {
            return surroundingUsers;
        }

        public int getSurroundingUsersCount() {
            return ListUtils.listSize(surroundingUsers);
        }

        public boolean hasSurroundingTripsUpdates() {
            return form != null && form.isSearchTrips() && tripList != null;
        }

        public List<Trip> getTripList() {
            return tripList;
        }

        public boolean hasRequestStatusUpdate() {
            return form != null && form.hasRequestStatusUpdate();
        }

        public TripRequest getTripRequest() {
            return tripRequest;
        }

        public LatLng getPartnerLoc() {
            return partnerLoc;
        }

        public String getPartnerId() {
            return partnerId;
        }
    }
}
