/*
 * Route geometry helpers over polylines of LatLng points, plus geocoding and unit conversion for
 * speeds. Along-route distances add the vertex-to-vertex sum from getDistanceBetween2Points to
 * signed offsets from each endpoint to its nearest vertex or segment projection. The oriented
 * variants return a negative value when the end lies before the start in point order.
 * Remaining-distance and trimming methods find the segment the user is on within TOLERANCE metres,
 * cut the list there and sum segment lengths. Several helpers compare squared differences in
 * degrees, which ranks points but does not measure them in metres.
 */
package com.dralavik.drd.controller.helper;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.MapsUtils;
import com.dralavik.drd.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoRouteCalculator {

  /**
   * Tolerance in metres passed to PolyUtil.isLocationOnEdge to decide whether a location lies on
   * the whole route or on a single segment.
   */
  static final double TOLERANCE = 200;

  /**
   * @return distance in meters
   */
  public static double getDistanceBetween2Points(int indxLocation1, int indxLocation2, List<LatLng> route) {

    // Starts the sum at zero, so the result is just the polyline length between the two vertex
    // indices.
    return getDistanceBetween2Points(0, indxLocation1, indxLocation2, route);
  }

  /**
   * Adds the segment lengths between the two indices to distanceTo1, which callers use to carry
   * signed endpoint offsets; the indices may be given in either order.
   */
  public static double getDistanceBetween2Points(double distanceTo1, int indxLocation1, int indxLocation2, List<LatLng> route) {

    double d = distanceTo1;
    int minIndex = Math.min(indxLocation1, indxLocation2);
    int maxIndex = Math.max(indxLocation1, indxLocation2);
    float[] result = new float[1];
    for (int i = minIndex; i < maxIndex; i++) {
      // Segments past the last point are skipped, so an index beyond the list adds nothing instead
      // of throwing; e.g. indices 3 and 1 on a five-point route add segments 1–2 and 2–3.
      if (i < route.size() - 1) {
        LatLng location1 = route.get(i);
        LatLng location2 = route.get(i + 1);
        // Location.distanceBetween writes the distance in metres into result[0], so the one array
        // is reused for every segment.
        Location.distanceBetween(location1.latitude, location1.longitude, location2.latitude, location2.longitude, result);
        d += result[0];
      }
    }

    return d;
  }

  public static int getNearestPointIndex(@NonNull Location location, @NonNull List<LatLng> route) {

    return getNearestPointIndex(new LatLng(location.getLatitude(), location.getLongitude()), route);
  }

  /**
   * Ranks vertices by squared degree difference rather than metres; ties keep the earlier index,
   * and an empty route yields 0.
   */
  public static int getNearestPointIndex(LatLng location, List<LatLng> route) {

    int index = 0;
    double minDistance = Double.MAX_VALUE;
    for (int i = 0; i < route.size(); i++) {
      LatLng pointLocation = route.get(i);
      double squareDistance = ((pointLocation.latitude - location.latitude) * (pointLocation.latitude - location.latitude)
        + (pointLocation.longitude - location.longitude) * (pointLocation.longitude - location.longitude));
      if (squareDistance < minDistance) {
        minDistance = squareDistance;
        index = i;
      }
    }
    return index;
  }

  public static double getDistanceBetween2PointsOnRoute(LatLng startLocation, LatLng endLocation, List<LatLng> route) {
    // Delegates to the projection-based variant, which writes the end projection into the caller's
    // route list, and returns the unsigned distance.
    return getDistanceBetween2PointsOnRoute2(startLocation, endLocation, route, false);
  }

  public static double getDistanceBetween2PointsOnRoute(LatLng startLocation, LatLng endLocation, List<LatLng> route, boolean isOriented) {
    double distance = 0;
    int startIndex = getNearestPointIndex(startLocation, route);
    int endIndex = getNearestPointIndex(endLocation, route);
    // Both endpoints snapped to the same vertex, so the straight-line distance between them is
    // used.
    if (startIndex == endIndex) {
      return getTwoPointsDistances(startLocation, endLocation);
    }
    // we find the distance from the start location to the next point
    distance += getTwoPointsDistances(startLocation, route.get(startIndex));
    // If the start is closer to the next vertex than its nearest vertex is, it lies past that
    // vertex along the route, so its offset becomes negative and is subtracted from the
    // vertex-to-vertex sum.
    if (startIndex < route.size() - 1) {
      float d1 = getTwoPointsDistances(route.get(startIndex), route.get(startIndex + 1));
      float d2 = getTwoPointsDistances(startLocation, route.get(startIndex + 1));
      if (d2 < d1) {
        distance = -distance;
      }
    }
    // we find the distance from end location to the previous point
    double distanceEnd = getTwoPointsDistances(endLocation, route.get(endIndex));
    // If the end is farther from the next vertex than its nearest vertex is, it lies before that
    // vertex and its offset is subtracted; e.g. start 30 m past vertex 2, end 10 m before vertex 5
    // and 300 m between them gives -30 - 10 + 300 = 260.
    if (endIndex < route.size() - 1) {
      float d1 = getTwoPointsDistances(route.get(endIndex), route.get(endIndex + 1));
      float d2 = getTwoPointsDistances(endLocation, route.get(endIndex + 1));
      if (d2 > d1) {
        distanceEnd = -distanceEnd;
      }
    }
    distance += distanceEnd;
    // add distance for sub-points of the route
    distance = getDistanceBetween2Points(distance, startIndex, endIndex, route);
    // A start vertex after the end vertex flips the sign, so the oriented result is negative when
    // travelling against the point order.
    if (startIndex > endIndex) {
      distance = -1 * distance;
    }
    if (isOriented)
      return distance;
    return (distance >= 0 ? distance : -distance);
  }

  /**
   * Return distance between 2 Points in Meters
   */
  private static float getTwoPointsDistances(LatLng firstLocation, LatLng secondLocation) {
    // Distance in metres as computed by Location.distanceBetween.
    float[] result = new float[1];
    Location.distanceBetween(firstLocation.latitude, firstLocation.longitude, secondLocation.latitude, secondLocation.longitude, result);
    return result[0];
  }

  public static long getTimeBetween2PointOnRoute(LatLng startLocation, LatLng endLocation, List<LatLng> route,
                                                 double speed, long secPerPoint) {
    double distance = GeoRouteCalculator.getDistanceBetween2PointsOnRoute(startLocation, endLocation, route);
    // The distance is cut into whole steps of speed metres, truncated, each costing secPerPoint
    // seconds; e.g. 250 m at speed 100 with 30 s per point gives 2 × 30 = 60.
    int nbPoints = (int) (distance / speed);
    return Math.abs(nbPoints * secPerPoint);
  }

  /**
   * line (x1, y1) (x2, y2)
   * line
   * y = ax + b
   * pedal perpendicular y = cx + d (x0, y0)
   * b = y1 - ax1   (1)
   * y1 = ax1 + b   (2)
   * a = (y2 - y1 )/ (x2 -x1)   (3)
   */
  public static LatLngProjection getProjectionPointOnRoute(List<LatLng> route, LatLng p0) {
    // Projects p0 on each segment (i-1, i) and keeps the projection nearest in metres; the
    // winner's index is the segment's second point, ties keep the earlier segment, and fewer than
    // two points gives null.
    LatLngProjection projectionPoint = null;
    if (route.size() < 2) {
      return null;
    }

    double mindistance = Double.MAX_VALUE;
    for (int i = 1; i < route.size(); i++) {
      LatLng p1 = route.get(i - 1);
      LatLng p2 = route.get(i);

      LatLngProjection pp = getProjectionPoint(p1, p2, p0);

      if (pp != null) {
        double newDistance = getTwoPointsDistance2(p0, pp.projectionPoint);
        if (newDistance < mindistance) {
          mindistance = newDistance;
          projectionPoint = pp;
          // The only place index is set; projections from getProjectionPoint alone leave it at its
          // default.
          projectionPoint.index = i;
        }
      }
    }
    return projectionPoint;
  }

  static double getTwoPointsDistance(LatLng p1, LatLng p2) {


    // Squared difference in degrees, usable only to compare which point is nearer.
    double distance = (p1.latitude - p2.latitude) * (p1.latitude - p2.latitude) + (p1.longitude - p2.longitude) * (p1.longitude - p2.longitude);
    return distance;
  }

  static double getTwoPointsDistance2(LatLng p1, LatLng p2) {

    Location location1 = new Location("locationA");
    location1.setLatitude(p1.latitude);
    location1.setLongitude(p1.longitude);
    Location location2 = new Location("locationB");

    location2.setLatitude(p2.latitude);
    location2.setLongitude(p2.longitude);
    // Distance in metres from Location.distanceTo.
    return location1.distanceTo(location2);
  }

  /**
   * Projection result: the projected or clamped point, the segment's two endpoints, and, when
   * filled by getProjectionPointOnRoute, the index of the segment's second point in the route.
   */
  public static class LatLngProjection {

    public LatLng projectionPoint;
    public LatLng line1;
    public LatLng line2;
    int index;

    public LatLngProjection() {
    }

    public LatLngProjection(LatLng projectionPoint, LatLng line1, LatLng line2) {
      this.projectionPoint = projectionPoint;
      this.line1 = line1;
      this.line2 = line2;
      this.index = index;
    }
  }

  public static LatLngProjection getProjectionPoint(LatLng p1, LatLng p2, LatLng p0) {
    // Treats latitude as x and longitude as y: a and b are the segment line's slope and intercept,
    // c and d those of the perpendicular through p0.
    double a = (p1.longitude - p2.longitude) / (p1.latitude - p2.latitude);
    double b = p1.longitude - a * p1.latitude;
    double c = -1.0d / a;
    double d = p0.longitude - c * p0.latitude;

    // Solves ax + b = cx + d for the foot of the perpendicular; e.g. segment (0,0)–(2,2) and p0
    // (0,2) give a = 1, b = 0, c = -1, d = 2, so x = 1 and y = 1.
    double x = (b - d) * -1.0 / (a - c);
    double y = a * x + b;

    LatLng projecttionPoint = new LatLng(x, y);

    // A foot outside the segment's bounding box is replaced by the nearer endpoint, compared in
    // squared degrees.
    if (isPointOnLine(p1, p2, projecttionPoint)) {
      return new LatLngProjection(projecttionPoint, p1, p2);
    }
    double distance1 = getTwoPointsDistance(p1, projecttionPoint);
    double distance2 = getTwoPointsDistance(p2, projecttionPoint);
    LatLng p = distance1 < distance2 ? p1 : p2;
    return new LatLngProjection(p, p1, p2);
  }

  /**
   * Checks whether p0 lies within the bounding box of p1 and p2.
   */
  public static boolean isPointOnLine(LatLng p1, LatLng p2, LatLng p0) {
    // Bounds are inclusive, so a point on the edge of the box counts as inside.
    boolean latInter = !(Math.min(p1.latitude, p2.latitude) > p0.latitude || Math.max(p1.latitude, p2.latitude) < p0.latitude);
    boolean lonInter = !(Math.min(p1.longitude, p2.longitude) > p0.longitude || Math.max(p1.longitude, p2.longitude) < p0.longitude);
    return latInter && lonInter;
  }

  public static boolean isPointNearLine(LatLng p1, LatLng p2, LatLng pointChecked) {
    ArrayList<LatLng> line = new ArrayList<>();
    line.add(p1);
    line.add(p2);
    // Geodesic check that the point lies within 20 metres of the single segment.
    return PolyUtil.isLocationOnPath(pointChecked, line, true, 20);
  }


  public static double getDirectDistanceBetween2PointsOnRoute(LatLng startLatLng, LatLng endLatLng, List<LatLng> route, boolean isOriented) {
    Location startLocation = Utils.toLocation(startLatLng);
    Location endLocation = Utils.toLocation(endLatLng);
    // Straight-line distance in metres; the route only decides the sign.
    double distance = startLocation.distanceTo(endLocation);
    int startIndex = getNearestPointIndex(startLatLng, route);
    int endIndex = getNearestPointIndex(endLatLng, route);
    // A start whose nearest vertex comes after the end's gets a negative distance, but only when
    // isOriented is set.
    if (startIndex > endIndex) {
      if (isOriented) {
        distance = -distance;
      }
    }
    return distance;
  }

  public static double getDistanceBetween2PointsOnRoute2(LatLng startLocation, LatLng endLocation, List<LatLng> route, boolean isOriented) {
    double distance = 0;
    //calculate the projection point on the route of the end location


    LatLngProjection endLocationProjection = getProjectionPointOnRoute(route, endLocation);
    int indexNearestEndLocation = 0;
    if (endLocationProjection != null) {
      indexNearestEndLocation = endLocationProjection.index;
      route.set(indexNearestEndLocation, endLocationProjection.projectionPoint);
    }
    // The start's nearest vertex is searched in the list as already updated with the end
    // projection.
    int startIndex = getNearestPointIndex(startLocation, route);
    int endIndex = indexNearestEndLocation;
    if (startIndex == endIndex) {
      return getTwoPointsDistances(startLocation, endLocation);
    }
    // we find the distance from the start location to the next point
    distance += getTwoPointsDistances(startLocation, route.get(startIndex));
    if (startIndex < route.size() - 1) {
      float d1 = getTwoPointsDistances(route.get(startIndex), route.get(startIndex + 1));
      float d2 = getTwoPointsDistances(startLocation, route.get(startIndex + 1));
      if (d2 < d1) {
        distance = -distance;
      }
    }
    // we find the distance from end location to its projection on the route
    double distanceEnd = getTwoPointsDistances(endLocation, route.get(endIndex));
    if (endIndex < route.size() - 1) {
      float d1 = getTwoPointsDistances(route.get(endIndex), route.get(endIndex + 1));
      float d2 = getTwoPointsDistances(endLocation, route.get(endIndex + 1));
      if (d2 > d1) {
        distanceEnd = -distanceEnd;
      }
    }
    distance += distanceEnd;
    // add distance for sub-points of the route
    distance = getDistanceBetween2Points(distance, startIndex, endIndex, route);
    if (startIndex > endIndex) {
      distance = -1 * distance;
    }
    if (isOriented)
      return distance;
    return (distance >= 0 ? distance : -distance);
  }

  /**
   * Finds the segment whose closest point to location1 is nearest in degrees and returns that
   * segment's second endpoint rather than the closest point itself; an empty route gives null and
   * a single point is returned as is.
   */
  public static LatLng getNearestLatLng(LatLng location1, List<LatLng> route) {
    LatLng nearest = null;
    int nn = route.size();
    if (nn == 0)
      return null;
    if (nn == 1)
      return route.get(0);
    double min = Double.MAX_VALUE;
    for (int i = 1; i < nn; i++) {
      LatLng location2 = route.get(i - 1);
      LatLng location3 = route.get(i);
      LatLng location0 = getNearestPointOnSegment(location1, location2, location3);
      if (location0 != nearest) {
        double tt = dist(location1, location0);
        // Logs every segment's candidate at verbose level.
        Log.v("index : " + i + " distance : " + tt, " ,point 1 : " + location2 + " ,Point 2 : " + location3 + " ,location proj :" + location0);
        if (tt < min) {
          min = tt;
          nearest = location3;
        }
      }
    }

    return nearest;
  }


  /**
   * Clamps the projection parameter t to the segment: t below 0 gives p1, above 1 gives p2, and a
   * zero-length segment gives p1; e.g. p1 (0,0), p2 (0,2), pt (1,1) gives t = 2/4 = 0.5 and the
   * point (0,1).
   */
  private static LatLng getNearestPointOnSegment(LatLng pt, LatLng p1, LatLng p2) {
    if (dist2(p1, p2) == 0)
      return p1;
    double l2 = dist2(p1, p2);
    double t = ((pt.latitude - p1.latitude) * (p2.latitude - p1.latitude) + (pt.longitude - p1.longitude)
      * (p2.longitude - p1.longitude)) / l2;
    if (t < 0)
      return p1;
    if (t > 1)
      return p2;
    return new LatLng(p1.latitude + t * (p2.latitude - p1.latitude),
      p1.longitude + t * (p2.longitude - p1.longitude));
  }

  private static double sqr(double x) {
    return x * x;
  }

  private static double dist(LatLng pt1, LatLng pt2) {
    return Math.sqrt(dist2(pt1, pt2));
  }

  private static double dist2(LatLng v, LatLng w) {
    return sqr(v.latitude - w.latitude) + sqr(v.longitude - w.longitude);
  }


  public static double calculateRemainingDistance(@NonNull List<LatLng> route, Location userLocation) {
    return calculateRemainingDistance(route, new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
  }

  //Calculate remaining distance along the route from the user location to the end
  public static double calculateRemainingDistance(List<LatLng> routePoints, LatLng userLatLng) {

    // When the user is off the route the whole route comes back, so the result is then the full
    // route length; fewer than two points gives 0.
    List<LatLng> routeInterpolatedFromUserLocation = getPointListFromUserLocation(routePoints, userLatLng);
    if (routeInterpolatedFromUserLocation != null && routeInterpolatedFromUserLocation.size() >= 2) {

      double remainingDistance = 0;
      for (int i = 1; i < routeInterpolatedFromUserLocation.size(); i++) {
        remainingDistance += getDistanceBetween(routeInterpolatedFromUserLocation.get(i - 1), routeInterpolatedFromUserLocation.get(i));
      }
      return remainingDistance;
    }
    return 0;
  }


  public static List<LatLng> getPointListFromUserLocation(@NonNull List<LatLng> routePoints, LatLng userLatLng) {
    return getPointListFromUserLocation(routePoints, userLatLng, false);
  }

  public static List<LatLng> getPointListFromUserLocation(@NonNull List<LatLng> routePoints, LatLng userLatLng, boolean shouldClear) {

    // Null arguments give null.
    if (routePoints == null || userLatLng == null) return null;

    //check if user is on the route
    boolean onRoute = PolyUtil.isLocationOnEdge(userLatLng, routePoints, true, TOLERANCE);

    //the index (start at 1) after which the location will be inserted, cause the points are ordered
    int idxInsert = -1;
    //the user is on the route
    if (onRoute) {
      double minValue = Double.MAX_VALUE;

      //start at 1 since we get the previous point here
      for (int j = 1; j < routePoints.size(); j++) {
        // Scores each segment by (d(prev,user) + d(next,user)) / d(prev,next), which is 1 for a
        // point on the segment and grows away from it; e.g. 40 m + 60 m over a 100 m segment
        // scores 1.0.
        double sum = MapsUtils.distanceBetween(routePoints.get(j - 1), userLatLng) +
          MapsUtils.distanceBetween(routePoints.get(j), userLatLng);
        double localOptim = sum / MapsUtils.distanceBetween(routePoints.get(j - 1), routePoints.get(j));
        if (localOptim < minValue) {
          minValue = localOptim;
          idxInsert = j;
        }
      }
    }

    if (idxInsert > -1) {
      // Keeps the points from the chosen segment's second point to the end, then adds at the front
      // a point between the user and the segment's first point.
      ArrayList<LatLng> points = getListBetweenTwoPoints(idxInsert, routePoints.size() - 1, routePoints);
      interpolate(userLatLng, routePoints.get(idxInsert - 1), points);

      return points;
    }

    // User is not on the route
    return shouldClear ? new ArrayList<LatLng>() : routePoints;
  }

  /**
   * Copies the points from firstPoint to secondPoint inclusive into a new list; a secondPoint at
   * or past the list size, or a firstPoint after secondPoint, gives an empty list.
   */
  public static ArrayList<LatLng> getListBetweenTwoPoints(int firstPoint, int secondPoint, List<LatLng> originalList) {

    ArrayList<LatLng> result = new ArrayList<>();
    for (int i = firstPoint; i <= secondPoint; i++) {
      if (secondPoint < originalList.size()) {
        LatLng a = originalList.get(i);
        result.add(a);
      }
    }
    return result;
  }

  private static void interpolate(LatLng userLatLng, LatLng prevPoint, List<LatLng> points) {
    if (prevPoint != null) {
      // The absolute heading from the user to the previous point, 0 to 180 degrees, is reduced to
      // at most 90 and used as the fraction of the way towards that point; e.g. a heading of -135
      // becomes 45, giving the point halfway between them.
      double offset = Math.abs(SphericalUtil.computeHeading(userLatLng, prevPoint));
      while (offset > 90) {
        offset -= 90;
      }

      LatLng interpolatePoint = SphericalUtil.interpolate(userLatLng, prevPoint, offset / 90d);
      if (interpolatePoint != null) {
        // Inserted at index 0 so the trimmed list starts at this point.
        points.add(0, interpolatePoint);
      }
    }
  }


  private static double getDistanceBetween(LatLng startPoint, LatLng endPoint) {
    // Distance in metres from Location.distanceTo, widened to double.
    Location startLocation = new Location("");
    startLocation.setLatitude(startPoint.latitude);
    startLocation.setLongitude(startPoint.longitude);
    Location endLocation = new Location("");
    endLocation.setLatitude(endPoint.latitude);
    endLocation.setLongitude(endPoint.longitude);
    return startLocation.distanceTo(endLocation);
  }


  //Returns points from starting to userLatLng on the route
  public static ArrayList<LatLng> getPointsToUserLocationOnRoute(@NonNull List<LatLng> routePoints, LatLng userLatLng) {
    if (routePoints == null || userLatLng == null) return null;

    ArrayList<LatLng> routeUpdatedFromUserLocation = new ArrayList<>();
    double minVal = Double.MAX_VALUE;
    int idx = -1;
    //start at 1 because we retrieve previous point
    for (int i = 1; i < routePoints.size(); i++)
    {
      LatLng prevPoint = routePoints.get(i - 1);
      LatLng nextPoint = routePoints.get(i);

      // Picks the segment with the smallest sum of distances to the user, without the length ratio
      // or on-route check used by getPointListFromUserLocation.
      double sum = MapsUtils.distanceBetween(prevPoint, userLatLng) + MapsUtils.distanceBetween(nextPoint, userLatLng);
      if (sum < minVal) {
        minVal = sum;
        idx = i;
      }
    }
    if (idx > -1) {
      // Returns points 0 to idx-1, the route up to the chosen segment's first point; e.g. idx 3
      // gives points 0, 1 and 2, and fewer than two points leaves the list empty.
      routeUpdatedFromUserLocation = getListBetweenTwoPoints(0, idx - 1, routePoints);
    }
    return routeUpdatedFromUserLocation;
  }


  //Returns points from starting to userLatLng on the route
  public static ArrayList<LatLng> getPointsToUserLocation(@NonNull List<LatLng> routePoints, LatLng userLatLng) {
    if (routePoints == null || userLatLng == null) return null;

    ArrayList<LatLng> routeUpdatedFromUserLocation = new ArrayList<>();
    int idx = -1;
    //start at 1 because we retrieve previous point
    for (int i = 1; i < routePoints.size(); i++) {
      List<LatLng> listLocationForl = new ArrayList<>();
      listLocationForl.add(routePoints.get(i - 1));
      listLocationForl.add(routePoints.get(i));
      // Stops at the first segment in route order within TOLERANCE metres, not the nearest one; if
      // none matches the empty list is returned.
      boolean isInside = PolyUtil.isLocationOnEdge(userLatLng, listLocationForl, true, TOLERANCE);
      if (isInside) {
        idx = i;
        break;
      }
    }
    if (idx > -1) {
      routeUpdatedFromUserLocation = getListBetweenTwoPoints(0, idx - 1, routePoints);
    }
    return routeUpdatedFromUserLocation;
  }


  public static float bearingFromTo(LatLng fromP, LatLng toP) {
    double dLat1 = (fromP.latitude);
    double dLon1 = (fromP.longitude);
    double dLat2 = (toP.latitude);
    double dLon2 = (toP.longitude);

    // Initial bearing on the sphere; atan2 gives -180 to 180 degrees, then normalised to 0 up to
    // 360.
    double y = Math.sin(Math.toRadians(dLon2 - dLon1)) * Math.cos(Math.toRadians(dLat2));
    double x = Math.cos(Math.toRadians(dLat1)) * Math.sin(Math.toRadians(dLat2)) - Math.sin(Math.toRadians(dLat1)) * Math.cos(Math.toRadians(dLat2)) * Math.cos(Math.toRadians(dLon2 - dLon1));

    double brng = Math.atan2(y, x);
    brng = Math.toDegrees(brng);
    brng = (brng + 360) % 360;
    // Mirrors the bearing so it counts counter-clockwise from north; e.g. due east, 90, returns
    // 270, and due north returns 360 rather than 0.
    return (float) (360 - brng);
  }

  @WorkerThread
  public static Address geoCodeLatLng(@Nullable Geocoder myLeoCoder, @NonNull Context context, @NonNull LatLng latLng, boolean fullAddress) {
    Address address = null;
    if (Geocoder.isPresent()) {
      // Uses the caller's Geocoder when given, else creates one for this call.
      Geocoder coder = myLeoCoder != null ? myLeoCoder : new Geocoder(context);
      try {
        List<android.location.Address> addresses = coder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        android.location.Address androidAddress = addresses.size() > 0 ? addresses.get(0) : null;
        if (!addresses.isEmpty()) {
          String displayAddress;
          if (addresses.get(0).getMaxAddressLineIndex() == -1) {
            displayAddress = "Unknown location";
          }
          else if (fullAddress) {
            if (addresses.get(0).getMaxAddressLineIndex() > 0)
              displayAddress = addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getAddressLine(1);
            else
              displayAddress = addresses.get(0).getAddressLine(0);
          }
          else {
            if (addresses.get(0).getMaxAddressLineIndex() > 0)
              displayAddress = addresses.get(0).getAddressLine(1);
            else
              displayAddress = addresses.get(0).getAddressLine(0);
          }

          if (androidAddress == null)
            address = new Address(null, displayAddress, latLng.latitude, latLng.longitude, null, null);
          else
            address = new Address(null, displayAddress, latLng.latitude, latLng.longitude, androidAddress.getPostalCode(), androidAddress.getLocality());
        }
      }
      catch (Throwable e) {
        // Any failure is reported to TrackersManager and leaves the result null.
        TrackersManager.trackHandledException(e);
      }
    }
    else {
      // Without a geocoder backend the call is reported and returns null.
      TrackersManager.trackHandledException(new IllegalStateException("Device doesn't support geo coding"));
    }
    return address;
  }


  @WorkerThread
  public static Address geoCodeLatLng(@NonNull LatLng latLng, boolean needZipcode) throws IOException {
    // An IOException from the API call propagates to the caller.
    List<Address> addresses = ApiManager.getInstance().geocodeLatLng(latLng);
    if (ListUtils.isEmpty(addresses))
      return null;

    if (!needZipcode) {
      return addresses.get(0);
    }
    else {
      // When a zip code is needed, the first result with a non-empty one wins, falling back to the
      // first result.
      for (Address address : addresses) {
        if (!TextUtils.isEmpty(address.getZipCode()))
          return address;
      }
    }

    return addresses.get(0);
  }

  public static double speedFromKmPerHToMPerSec(double speedKmPerH) {
    // 1 m/s equals 3.6 km/h; e.g. 36 km/h gives 10 m/s.
    return speedKmPerH / 3.6;
  }

  public static double speedFromMPerSecToKmPerH(double speedMPerSec) {
    return speedMPerSec * 3.6;
  }


}
