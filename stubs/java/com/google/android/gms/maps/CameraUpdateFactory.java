// Stand-in for Google Play services maps' CameraUpdateFactory (Web Mercator maths, 256 dp world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((map, current) -> position);
    }

    /**
     * Centres on the bounds at the greatest zoom that shows them inside the map less padding px on
     * each side (and less the map padding). Like the real one, throws while the map has no size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((map, current) -> {
            if (map.view.getWidth() == 0 || map.view.getHeight() == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
            }
            float density = map.view.getResources().getDisplayMetrics().density;
            double width = (map.view.getWidth() - map.padding[0] - map.padding[2] - 2 * padding) / density;
            double height = (map.view.getHeight() - map.padding[1] - map.padding[3] - 2 * padding) / density;
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            double lngFraction = (lngSpan < 0 ? lngSpan + 360 : lngSpan) / 360;
            double latFraction = Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude);
            double zoom = Math.min(log2(width / Projection.WORLD_DP / lngFraction), log2(height / Projection.WORLD_DP / latFraction));
            return new CameraPosition(bounds.getCenter(), (float) zoom, 0, 0);
        });
    }

    private static double log2(double value) {
        return Math.log(Math.max(value, Double.MIN_VALUE)) / Math.log(2);
    }
}
