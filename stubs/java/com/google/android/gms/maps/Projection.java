// Stand-in for Google Play services maps' Projection: the visible region of the camera on a Web Mercator map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    /** Width of the whole world in dp at zoom 0. */
    static final double WORLD_DP = 256;

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        float density = map.view.getResources().getDisplayMetrics().density;
        double world = WORLD_DP * Math.pow(2, map.getCameraPosition().zoom);
        LatLng target = map.getCameraPosition().target;
        double halfHeight = map.view.getHeight() / density / 2 / world;
        double halfLng = map.view.getWidth() / density / 2 / world * 360;
        double y = mercatorY(target.latitude);
        return new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y + halfHeight), target.longitude - halfLng),
                new LatLng(latitude(y - halfHeight), target.longitude + halfLng)));
    }

    /** 0 at the top of the world, 1 at the bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
    }
}
