/*
 * Draws a circle of a given radius in meters on a GoogleMap as a dashed ring of short polylines,
 * and splits a route where it first enters that circle. drawCircle computes 360 ring points and
 * stores them with the center and radius, then creates or moves the dash segments. getIntersection
 * and its helper read that stored state, so drawCircle must run before them. remove takes the
 * dashes off the map so the next draw builds new ones.
 */
package com.dralavik.drd.ui.widget.lagecy;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dralavik.drd.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapCircle {

    /**
     * Dividing a meter offset by this mean Earth radius gives the offset in radians.
     */
    private static final int EARTH_RADIUS = 6371000;//meter
    List<LatLng> pointToDraw;
    private GoogleMap map;
    /**
     * One two-point polyline per dash; an empty list makes drawCircle create segments instead of
     * moving them.
     */
    private List<Polyline> polygon = new ArrayList<>();
    private LatLng center;
    private double radius;

    public MapCircle(GoogleMap map) {
        this.map = map;
    }

    /**
     * Offsets location by radius meters toward azimuth, in radians counted from east toward north,
     * treating the ground as flat; the longitude step is divided by cos(latitude) because
     * meridians converge. Example: 1000 m at azimuth 0 on the equator gives 1000 / 6371000 =
     * 0.000157 rad, about 0.009 degrees east, with no change in latitude.
     */
    private static LatLng getPoint(LatLng location, double radius, double azimuth) {
        double distanceX = radius * Math.cos(azimuth);
        double distanceY = radius * Math.sin(azimuth);

        double latitude = location.latitude;
        double longitude = location.longitude;

        double newLatitude = latitude + (distanceY / EARTH_RADIUS) / Math.PI * 180;
        double newLongitude = longitude + (distanceX / (EARTH_RADIUS * Math.cos(latitude / 180 * Math.PI))) / Math.PI * 180;

        return new LatLng(newLatitude, newLongitude);
    }

    /**
     * Reuses the stored center with color 0 and width 5, so drawCircle must have set a center
     * first.
     */
    public void setRadius(double radius) {
        drawCircle(center, radius, 0, 5);
    }

    /**
     * With i % 4, indexes 0 and 1 of each group of four form a dash and 2 and 3 form a gap, so 360
     * points give 90 dashes; points 4 and 5 update segment 5 / 4 = 1.
     */
    public void drawCircle(LatLng center, double radius, int color, int width) {
        this.center = center;
        this.radius = radius;
        pointToDraw = createCirclePoints(this.center, this.radius, 360);
        List<LatLng> points = new ArrayList<>();
        // The first draw, and the first after remove, creates the segments. Later draws move the
        // existing ones, which works because the point count is always 360.
        boolean firstDraw = polygon.size() == 0;
        for (int i = 0; i < pointToDraw.size(); i++) {
            int number = i % 4;
            if (number < 2) {
                points.add(pointToDraw.get(i));
                if (number == 1 || i == pointToDraw.size() - 1) {
                    if (firstDraw) {
                        polygon.add(createPolyline(points, color, width));
                    } else {
                        polygon.get(i / 4).setPoints(points);
                    }

                    points.clear();
                }
            }
        }
    }

    private Polyline createPolyline(List<LatLng> points, int color, int width) {
        PolylineOptions options = new PolylineOptions();
        options.addAll(points).width(width).color(color);
        return map.addPolyline(options);
    }

    /**
     * Steps evenly by 2π / points radians; with 360 points each step is one degree.
     */
    private static List<LatLng> createCirclePoints(LatLng location, double radius, int points) {
        List<LatLng> pointsToDraw = new ArrayList<>();

        for (int i = 0; i < points; i++) {
            double azimuth = (2 * i * Math.PI) / points;
            LatLng latloc = getPoint(location, radius, azimuth);
            pointsToDraw.add(latloc);
        }
        return pointsToDraw;
    }

    public void remove() {
        for (Polyline polyline : polygon) {
            polyline.remove();
        }
        polygon.clear();
    }

    /**
     * Splits the route at its first vertex inside the circle. If vertex 0 is already inside, or no
     * vertex is, the whole route goes to postIntersection and preIntersection stays empty; an
     * empty list fails at get(0).
     */
    public SplitLine getIntersection(List<LatLng> polylines) {

        SplitLine splitLine = new SplitLine();

        Location polyLineLocation = Utils.toLocation(polylines.get(0));
        Location circleLocation = Utils.toLocation(center);
        if (polyLineLocation.distanceTo(circleLocation) < radius) {
            splitLine.postIntersection.addAll(polylines);
            return splitLine;
        }

        LatLng intersectPoint = null;
        for (LatLng polylinePoint : polylines) {
            float distance = Utils.toLocation(polylinePoint).distanceTo(circleLocation);
            if (distance < radius) {
                intersectPoint = polylinePoint;
                break;
            }
        }
        // A match here is at index 1 or later, because vertex 0 was tested by the same distance
        // rule above, so index - 1 exists.
        int index = polylines.indexOf(intersectPoint);
        if (index == -1) {
            splitLine.postIntersection.addAll(polylines);
            return splitLine;
        }

        // The joint is a ring vertex that ends one half and starts the other. Example: with route
        // A, B, C, where B is the first inside, pre is A, P and post is P, B, C.
        LatLng point = getInterSectionPoint(polylines.get(index), polylines.get(index - 1));
        splitLine.preIntersection.addAll(polylines.subList(0, index));
        splitLine.postIntersection.addAll(polylines.subList(index, polylines.size()));
        splitLine.preIntersection.add(point);
        splitLine.postIntersection.add(0, point);

        return splitLine;
    }

    /**
     * Scans every stored ring point and keeps the one whose summed distance to both ends is
     * smallest, which favours points near the segment.
     */
    private LatLng getInterSectionPoint(LatLng p1, LatLng p2) {
        Location l1 = Utils.toLocation(p1);
        Location l2 = Utils.toLocation(p2);

        double min = Double.MAX_VALUE;
        int pos = 0;
        for (int i = 0; i < pointToDraw.size(); i++) {
            Location pos2 = Utils.toLocation(pointToDraw.get(i));
            double distance = l1.distanceTo(pos2) + l2.distanceTo(pos2);
            if (distance < min) {
                min = distance;
                pos = i;
            }
        }
        return pointToDraw.get(pos);
    }

    private LatLng getInterSectionPoint2(LatLng p1, LatLng p2) {
        Location circle = Utils.toLocation(center);
        Location l1 = Utils.toLocation(p1);
        Location l2 = Utils.toLocation(p2);

        double b1 = circle.bearingTo(l1);
        double b2 = circle.bearingTo(l2);
        return getPoint(center, radius, Math.toDegrees((b1 + b2) / 2));
    }

    public class SplitLine {
        public List<LatLng> preIntersection = new ArrayList<>();
        public List<LatLng> postIntersection = new ArrayList<>();
    }

}
