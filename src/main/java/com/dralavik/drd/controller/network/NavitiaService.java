/*
 * Declares two place-autocomplete GET calls limited by their fixed type filter to stop areas, one
 * global and one inside a coverage region put into the path; the caller supplies the Authorization
 * header on each call.
 */
package com.dralavik.drd.controller.network;

import com.dralavik.drd.controller.network.response.navitia.NavitiaSearchListResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NavitiaService
{
    @GET ("places?type[]=stop_area")
    Call<NavitiaSearchListResponse> navitiaAutocomplete(
            @Header ("Authorization") String authorization,
            @Query ("q") String query);

    @GET ("coverage/{coverage}/places?type[]=stop_area")
    Call<NavitiaSearchListResponse> navitiaWithCoverageAutocomplete(
            @Header ("Authorization") String authorization,
            @Path ("coverage") String coverage, @Query ("q") String query);
}
