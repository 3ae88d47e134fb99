/*
 * Holds a directions reply (a status string and its routes) read from JSON, and getGooglePolyline
 * reduces it to one encoded polyline string. That call takes the first route, asks it for its legs
 * (parsed lazily by RouteResponse), converts the first leg into a Route through
 * LegResponse.toModel and re-encodes that Route's points with PolyUtil.encode. equals, hashCode
 * and toString compare and print both fields, treating null as a value of its own.
 */
package com.dralavik.drd.controller.network.response.googlemaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.PolyUtil;
import com.dralavik.drd.model.Route;

import java.util.List;

public final class DirectionsResponse {

    @SerializedName("status")
    private final String status;

    @SerializedName("routes")
    private final List<RouteResponse> routeResponses;

    public DirectionsResponse(String status, List<RouteResponse> routeResponses) {
        this.status = status;
        this.routeResponses = routeResponses;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DirectionsResponse)) return false;
        final DirectionsResponse other = (DirectionsResponse)o;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        final Object this$routeResponses = this.getRouteResponses();
        final Object other$routeResponses = other.getRouteResponses();
        if (this$routeResponses == null ? other$routeResponses != null : !this$routeResponses.equals(other$routeResponses)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $status = this.getStatus();
        // A null field adds the constant 43 instead of a hash code, so two objects with matching
        // null fields still hash alike.
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $routeResponses = this.getRouteResponses();
        result = result * PRIME + ($routeResponses == null ? 43 : $routeResponses.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DirectionsResponse(status=" + this.getStatus() + ", routeResponses=" + this.getRouteResponses() + ")";
    }

    public String getStatus() {
        return this.status;
    }

    public List<RouteResponse> getRouteResponses() {
        return this.routeResponses;
    }

    public String getGooglePolyline() {
        // Only the first leg of the first route is used; an empty route or leg list throws
        // IndexOutOfBoundsException, and a null one throws NullPointerException.
        LegResponse legResponse = routeResponses.get(0).getLegResponses().get(0);

        Route route = legResponse.toModel();

        List<LatLng> latLngs = route.getRoutePoints();

        // Because the leg's points were decoded from all its step polylines and joined, this
        // yields a single polyline covering the whole leg.
        return PolyUtil.encode(latLngs);
    }
}
