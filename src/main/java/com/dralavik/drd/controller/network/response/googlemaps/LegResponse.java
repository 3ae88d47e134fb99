/*
 * Maps one leg of a directions reply to a Route: every step's encoded polyline is decoded with
 * decodePoly, the points are joined in step order, and they are paired with the leg's duration and
 * distance values. decodePoly is static and can be used alone on any string in the encoded
 * polyline format.
 */
package com.dralavik.drd.controller.network.response.googlemaps;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Route;

import java.util.ArrayList;
import java.util.List;

public class LegResponse implements ResponseModel<Route> {

    @SerializedName("distance") private ValueResponse distance;

    @SerializedName("duration") private ValueResponse duration;

    @SerializedName("steps") private List<StepResponse> stepResponseList;

    @Override
    public Route toModel() {
        // Prepare route points.
        List<LatLng> routePoints = new ArrayList<>();

        for (StepResponse stepResponse
                : stepResponseList) {
            // Steps are appended in list order with no de-duplication, so repeated boundary points
            // stay in the list; a null steps list throws NullPointerException.
            routePoints.addAll(decodePoly(stepResponse.polylineResponse.points));
        }

        // Create and return route object.
        return new Route(routePoints, duration.value, distance.value, null);
    }

    public static final class ValueResponse {

        @SerializedName("value") private int value;
    }

    public static final class StepResponse {

        @SerializedName("polyline") private PolylineResponse polylineResponse;
    }

    public static final class PolylineResponse {

        @SerializedName("points") private String points;
    }

    /**
     * Method to decode polyline points
     * @param encodedPolyline : Encoded polyline string.
     * @return List of points (LatLng) those make the polyline.
     */
    public static List<LatLng> decodePoly(String encodedPolyline) {
        List<LatLng> poly = new ArrayList<>();
        if (TextUtils.isEmpty(encodedPolyline)) {
            return poly;
        }
        // lat and lng accumulate across points because each encoded value is a delta from the
        // previous point.
        int index = 0, len = encodedPolyline.length();
        int lat = 0, lng = 0;
        while (index < len){
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 gives 5 data bits plus a continuation bit 0x20, and the
                // loop keeps reading while that bit is set; if the string ends mid-value, charAt
                // throws StringIndexOutOfBoundsException.
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 0x20);
            // A set low bit means a negative value: 'A' gives 2, so dlat is 1, while '@' gives 1,
            // so dlat is ~0 = -1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // Dividing by 1E5 restores degrees, so "AA" decodes to one point at 0.00001, 0.00001.
            poly.add(new LatLng((lat / 1E5), (lng / 1E5)));
        }
        return poly;
    }

}
