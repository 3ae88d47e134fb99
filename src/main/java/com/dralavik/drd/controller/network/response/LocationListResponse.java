/*
 * Bundles nearby-user locations, trips, the trip state and the last partner location, each read
 * from its own key.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ListResponse;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.Trip;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Payload of the "fetch incoming location list" end point
 */
@Data
@AllArgsConstructor
public final class LocationListResponse {

    @SerializedName(value = "surrondingUsers")
    private final ListResponse<SurroundingUser, LocationResponse> locListResponse;

    @SerializedName(value = "trips")
    private final ListResponse<Trip, TripResponse> tripListResponse;

    @SerializedName("tripStatus")
    private final TripRequestStateResponse tripState;

    @SerializedName("lastPartnerLocation")
    private final PartnerLocResponse lastPartnerLoc;

    /**
     * Every link of the chain must be non-null and both coordinates must be nonzero. For example,
     * a location at latitude 0 and longitude 2.35 counts as invalid because its latitude is
     * exactly 0.
     */
    public boolean isPartnerLocValid() {
        return lastPartnerLoc != null && lastPartnerLoc.getLastPartnerLoc() != null &&
                lastPartnerLoc.getLastPartnerLoc().getLatitude() != 0 &&
                lastPartnerLoc.getLastPartnerLoc().getLongitude() != 0;
    }
}
