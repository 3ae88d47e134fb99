/*
 * Declares two GET calls to reward functions, each passing all its data as query parameters;
 * Retrofit leaves out any parameter whose value is null.
 */
package com.dralavik.drd.controller.network;

import com.dralavik.drd.controller.network.response.firestore.DriverAwardResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FirestoreFunctionsService
{
    @GET ("rewardDriverWithPedestrianV2")
    Call<DriverAwardResponse> rewardRideSharing(
            @Query ("lineId") String line,
            @Query ("pedTime") String pedTime,
            @Query ("driverId") String driverId,
            @Query ("tripId") String tripId,
            @Query ("pedestrianId") String pedestrianId,
            @Query ("requestId") String requestId);

    /**
     * The lineId argument goes out under the waypoint key and date under time, so these names
     * differ from the names on the wire.
     */
    @GET ("rewardDriverV2")
    Call<DriverAwardResponse> rewardBusLineDriver(
            @Query ("waypoint") String lineId,
            @Query ("time") String date,
            @Query ("driverId") String driverId,
            @Query ("tripId") String tripId);
}
