package com.dralavik.drd.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public abstract class MapsUtils {

    /**
     * Distance in meters between the north-east and south-west corners of the visible map region
     */
    public static double getCurrentRadius(GoogleMap map) {
        final LatLngBounds screenBounds = map.getProjection().getVisibleRegion().latLngBounds;
        return MapsUtils.distanceBetween(screenBounds.northeast, screenBounds.southwest);
    }

    public static double getMapWidthInMeters(GoogleMap map) {
        final LatLngBounds screenBounds = map.getProjection().getVisibleRegion().latLngBounds;
        // This point is the south-east corner, so the width is measured along the southern edge.
        final LatLng midLeftPoint = new LatLng(screenBounds.southwest.latitude, screenBounds.northeast.longitude);
        return MapsUtils.distanceBetween(midLeftPoint, screenBounds.southwest);
    }

    /**
     * The distance between two LatLng points in meters
     *
     * @param location1 Position 1
     * @param location2 Position 2
     * @return distance between position1 and position 2 in meters
     */
    public static double distanceBetween(LatLng location1, LatLng location2) {
        // distanceTo returns float meters, which are widened to double.
        return Utils.toLocation(location1).distanceTo(Utils.toLocation(location2));
    }

    public static float bearingBetween(LatLng l1, LatLng l2) {
        // Initial bearing in degrees east of true north.
        return Utils.toLocation(l1).bearingTo(Utils.toLocation(l2));
    }

    /**
     * Calculates the center of the bounds containing all points
     *
     * @param points Points to include in the bounds
     * @return LatLng center of all the points, or null if there are none
     */
    public static LatLng centerOf(LatLng... points) {
        if (points == null || points.length==0) return null;

        // The center is that of the smallest bounds holding all points, not the average of the
        // points.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build().getCenter();
    }

    /**
     * A white disc of full size sits under a colored disc inset by 5 px, leaving a 5 px white
     * ring. size must be positive for createBitmap and above 10 for the colored disc to show.
     */
    public static BitmapDescriptor createNumberedBitmap(int size, long number, int circleColor) {
        final Paint textPainter = createTextPaint();
        final Paint circlePainter = createCirclePaint(circleColor);
        final Paint whitePainter = createCirclePaint(Color.WHITE);

        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);

        RectF bounds = new RectF(0,0,size,size);
        c.drawOval(bounds, whitePainter);
        bounds = new RectF(5,5,size-5,size-5);
        c.drawOval(bounds, circlePainter);
        final String text = number+"";
        // ascent is negative, so subtracting half of (descent + ascent) centers the glyphs
        // vertically. With ascent -28 and descent 7, the baseline moves 10.5 px down from the
        // middle.
        c.drawText(text, c.getWidth() / 2,
                (int) ((c.getHeight() / 2) - ((textPainter.descent() + textPainter.ascent()) / 2)),
                textPainter);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private static Paint createCirclePaint(int color) {
        final Paint circlePaint = new Paint();
        circlePaint.setColor(color);
        circlePaint.setAntiAlias(true);
        return circlePaint;
    }

    private static Paint createTextPaint() {
        final Paint textPaint = new Paint();
        // 30 px regardless of size and screen density.
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        return textPaint;
    }
}
