/*
 * Reads the currentActiveTripsCount value and returns it boxed as an Integer; a missing key leaves
 * the int at 0.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
public class ActiveTripCountResponse implements ResponseModel<Integer> {
    @SerializedName("currentActiveTripsCount")
    int activeTripCount;

    @Override
    public Integer toModel() {
        return activeTripCount;
    }
}
