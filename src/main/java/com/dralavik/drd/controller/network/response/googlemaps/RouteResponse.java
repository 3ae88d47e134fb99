/*
 * Keeps a route's legs as raw JSON and turns them into LegResponse objects on the first call to
 * getLegResponses, caching the list for later calls.
 */
package com.dralavik.drd.controller.network.response.googlemaps;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dralavik.drd.controller.network.retrofit.ApiServices;

import java.util.List;

public class RouteResponse {

    @SerializedName("legs")
    JsonArray legsJsonArray;

    /**
     * transient keeps Gson from reading or writing this cache, so it is only ever filled by
     * getLegResponses.
     */
    transient List<LegResponse> legResponses;

    public List<LegResponse> getLegResponses() {
        if (legResponses == null) {
            Gson gson = ApiServices.createGsonConverterForInternalUsage();
            legResponses = gson.fromJson(legsJsonArray,
                    (new TypeToken<List<LegResponse>>() {}).getType());
        }
        return legResponses;
    }

    public JsonArray getLegsJsonArray() {
        return legsJsonArray;
    }

}
