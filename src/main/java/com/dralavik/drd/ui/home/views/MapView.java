/*
 * Declares the map operations that home-screen views call: adding markers, polylines and circles;
 * removing them one at a time, or through clear, which takes an owner object; and moving the
 * camera to a location, along a polyline or between a pickup and a drop-off point. Every add
 * method takes an owner object, and the listener arguments are typed as
 * MapFragment.MapObjectOwner. The shorter overloads of addMarker, addPolyline, zoomToPolyline and
 * zoomToLocation leave off trailing arguments. isMapReady reports readiness as a boolean.
 */
package com.dralavik.drd.ui.home.views;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.dralavik.drd.ui.home.fragments.MapFragment;
import com.dralavik.drd.ui.widget.lagecy.MapCircle;

import java.util.List;

public interface MapView {

    /**
     * Owner and icon are marked non-null and the event listener nullable, so a marker may be added
     * without a listener; tag accepts any object.
     */
    Marker addMarker(@NonNull Object owner, LatLng latLng, boolean draggable, boolean visible, float alpha, @NonNull BitmapDescriptor icon, @Nullable MapFragment.MapObjectOwner eventListener, float anchorU, float anchorV, boolean flat, Object tag);

    Marker addMarker(Object owner, LatLng latLng, boolean draggable, boolean visible, float alpha, @NonNull BitmapDescriptor icon, @Nullable MapFragment.MapObjectOwner eventListener,float anchorU, float anchorV);

    Marker addMarker(@NonNull Object owner, LatLng latLng, boolean draggable, boolean visible, float alpha, BitmapDescriptor icon, @Nullable MapFragment.MapObjectOwner eventListener);

    /**
     * pattern is varargs, so callers may pass no pattern items at all.
     */
    Polyline addPolyline(@NonNull Object owner, List<LatLng> options, int strokeColor, int strokeWidth, boolean geodesic, @Nullable MapFragment.MapObjectOwner clickListener, boolean visible, PatternItem... pattern);

    Polyline addPolyline(@NonNull Object owner, List<LatLng> options, int strokeColor, int strokeWidth, boolean geodesic, @Nullable MapFragment.MapObjectOwner clickListener);

    Circle addCircle(@NonNull Object owner, LatLng center, double radius, int color, int fillColor, int strokeWidth, PatternItem... pattern);

    /**
     * The returned MapCircle is the type that removeCustomCircle takes, separate from the Circle
     * used by addCircle and removeCircle.
     */
    MapCircle addCustomCircle(@NonNull Object owner, LatLng center, double radius, int strokeColor, int fillColor);

    void clear(@NonNull Object owner);

    void removeMarker(Marker marker);

    void removePolyline(Polyline polyline);

    void removeCircle(Circle circle);

    void removeCustomCircle(MapCircle mapCircle);

    boolean isMapReady();

    /**
     * GoogleMap.CancelableCallback reports whether the camera move finished or was cancelled.
     */
    void zoomToPolyline(Activity activity, List<LatLng> polyline, int offset, float tilt, float bearing, GoogleMap.CancelableCallback callback);

    void zoomToPolyline(Activity activity, List<LatLng> polyline, int offset, float tilt, float bearing);

    void zoomToLocation(LatLng location, float zoom, float tilt, float bearing);

    void zoomToLocation(LatLng location, float zoom, float tilt);

    void zoomToTwoPointsWithBearing(Activity activity, LatLng pickup, LatLng dropOff, int padding, float tilt, float bearing, float zoom);

    void setPadding(int l, int t, int r, int b);

    GoogleMap getGoogleMap();

    CameraPosition getCameraPosition();

    void setOnMapClickListener(GoogleMap.OnMapClickListener onMapClickListener);

    void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener onCameraMoveListener);
}
