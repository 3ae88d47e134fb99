/*
 * Finds the largest whole zoom level at which a LatLngBounds fits a map of the given pixel size,
 * using Web Mercator with a 256-pixel world at zoom 0. The latitude and longitude spans are each
 * turned into a fraction of the world, a zoom is worked out for each, and the smaller one wins,
 * capped at 21.
 */
package com.dralavik.drd.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapsCameraHelper {

    static final int GLOBE_WIDTH = 256; // a constant in Google's map projection
    static final int ZOOM_MAX = 21;

    public static int getBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx, int mapHeightPx) {

        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;
        double latFraction = (latRad(northeast.latitude) - latRad(southwest.latitude)) / Math.PI;

        double lngDiff = northeast.longitude - southwest.longitude;
        // A negative difference means the bounds cross the antimeridian: ne -170, sw 170 gives
        // -340 + 360 = 20, so the fraction is 20/360.
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        double latZoom = zoom(mapHeightPx, GLOBE_WIDTH, latFraction);
        double lngZoom = zoom(mapWidthPx, GLOBE_WIDTH, lngFraction);

        // The (int) cast truncates, rounding the zoom down so the bounds still fit.
        return (int) Math.min(Math.min(latZoom, lngZoom), ZOOM_MAX);
    }

    private static double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        // Clamping to ±π keeps latitudes near the poles finite, where sin = ±1 would make the log
        // infinite.
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    private static double zoom(double mapPx, double worldPx, double fraction) {
        // log2 of map pixels over world pixels scaled by fraction: 512 px, fraction 0.5 gives
        // log2(512 / 256 / 0.5) = log2(4) = 2.
        return Math.log(mapPx / worldPx / fraction) / Math.log(2);
    }
}
