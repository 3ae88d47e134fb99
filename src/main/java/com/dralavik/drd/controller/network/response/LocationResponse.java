/*
 * Maps a remote user's location payload onto SurroundingUser, converting the nested lat/lng and
 * the mode string along the way.
 */
package com.dralavik.drd.controller.network.response;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.SurroundingUser;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

/**
 * Response of a remote user location
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
public class LocationResponse implements ResponseModel<SurroundingUser> {
    @SerializedName("id")
    String id;

    @SerializedName("lastLocation")
    LatLngResponse latLngResponse;

    @SerializedName("mode")
    String mode;

    @SerializedName("currentTripID")
    @Nullable
    String parseTripId;

    @SerializedName("pedestrianDestinationId")
    @Nullable
    String parseDestinationId;

    /**
     * These fields have no SerializedName, so Gson matches the JSON keys firstName and lastName
     * directly.
     */
    String firstName;
    String lastName;

    @Override
    public SurroundingUser toModel() {
        // lastLocation must be present, or latLngResponse.toModel() throws. The trip and
        // destination ids pass through and may be null, and the final flag is always false.
        return new SurroundingUser(id, firstName, lastName, latLngResponse.toModel(),
                parseTripId, ParseUtils.parseMode(mode), parseDestinationId, false);
    }
}
