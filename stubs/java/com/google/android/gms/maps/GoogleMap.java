// Stand-in for Google Play services maps' GoogleMap: draws nothing, but keeps the markers, polylines, circles,
// camera, padding, settings and listeners, and lets a test tap through the perform* methods.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    final View view;
    final int[] padding = new int[4];
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMapClickListener onMapClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnPolylineClickListener onPolylineClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    /** The markers on the map (removed ones excluded), in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Like getMarkers, getCircles and getPadding, this getter has no counterpart on the real
     * GoogleMap; it lets tests inspect what the app added.
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The camera moves at once (zoom kept within 2..21); the move listener hears it, and the
     * callback's onFinish comes later on the main looper, as after a real animation.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition next = update.change.apply(this, cameraPosition);
        cameraPosition = new CameraPosition(next.target, Math.max(2, Math.min(21, next.zoom)), next.tilt, next.bearing);
        // The real map calls this listener repeatedly while the camera animates; here it runs
        // once, and before the callback.
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onFinish);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** left, top, right, bottom. */
    public int[] getPadding() {
        return padding.clone();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * The real GoogleMap has no getter for the adapter, and this stub never calls the adapter to
     * build an info window.
     */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** A tap on the map: open info windows close, then the map click listener hears it. */
    public void performMapClick(LatLng point) {
        for (Marker marker : getMarkers()) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
                if (onInfoWindowCloseListener != null) onInfoWindowCloseListener.onInfoWindowClose(marker);
            }
        }
        if (onMapClickListener != null) onMapClickListener.onMapClick(point);
    }

    /** A tap on a marker: unless the listener consumes it, the camera centres on it and its info window opens. */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(),
                    cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing)));
            marker.showInfoWindow();
        }
    }

    /** A drag of a marker to a new position: start, move, end. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        // Unlike a real long-press drag, the marker's draggable flag is not checked, and
        // onMarkerDrag fires once rather than for each step of the move.
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    /** A tap on a polyline; only clickable ones report it. */
    public void performPolylineClick(Polyline polyline) {
        if (polyline.isClickable() && onPolylineClickListener != null) onPolylineClickListener.onPolylineClick(polyline);
    }

    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /**
     * This stub never calls onCancel; the real map calls it when another camera move interrupts an
     * animation.
     */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
