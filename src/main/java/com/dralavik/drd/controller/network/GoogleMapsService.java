/*
 * Declares Retrofit GET calls for directions and reverse geocoding, each taking the API key as a
 * query parameter on every call.
 */
package com.dralavik.drd.controller.network;

import androidx.annotation.StringDef;

import com.dralavik.drd.controller.network.response.GeocodeLatLngResponse;
import com.dralavik.drd.controller.network.response.googlemaps.DirectionsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleMapsService
{
    String  MODE_WALKING    = "walking";
    String  MODE_DRIVING    = "driving";
    String  AVOID_TOLL_ROAD = "tolls";

    /**
     * Lint-only check that the mode argument is MODE_DRIVING or MODE_WALKING; AVOID_TOLL_ROAD is
     * meant for the avoid parameter instead.
     */
    @StringDef ({ MODE_DRIVING, MODE_WALKING})
    @interface Mode
    {
    }

    /**
     * The boolean named alternative is sent as sensor, separately from alternatives; Retrofit
     * writes booleans as true or false.
     */
    @GET ("directions/json")
    Call<DirectionsResponse> findDirections(
            @Query ("origin") String origin,
            @Query ("destination") String destination,
            @Query ("mode") @GoogleMapsService.Mode String mode,
            @Query ("sensor") boolean alternative,
            @Query ("alternatives") boolean alternatives,
            @Query ("avoid") String avoid,
            @Query ("waypoints") String waypoints,
            @Query ("key") String apiKey);

    /**
     * The fixed sensor=true stays in the relative URL and Retrofit appends latlng and key after
     * it.
     */
    @GET ("geocode/json?sensor=true")
    Call<GeocodeLatLngResponse> geoCodeLatLng(
            @Query ("latlng") String latlng,
            @Query ("key") String apiKey);
}
