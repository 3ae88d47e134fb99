/*
 * Works out when the user has moved the map away from following their location, and tells a
 * listener. A touch on the overlay view opens a one-second window of user interaction. Camera
 * moves during that window are checked first against a zoom range, then against where the user's
 * location sits in the visible region. The camera listener is attached only if getGoogleMap is
 * non-null when init runs, so init belongs after the map is ready, with the listener set
 * beforehand.
 */
package com.dralavik.drd.ui.home.helper;

import android.location.Location;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dralavik.drd.ui.home.fragments.drivertrip.DriverTripFragment;
import com.dralavik.drd.ui.home.views.MapView;

public class MapTrackingHelper {

    private final MapView mapView;
    private final View mapUpperView;
    private OnUserMoveMapListener listener;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this helper.
     */
    private Handler handler = new Handler();
    /**
     * True for one second after each touch on the upper view. Camera moves outside that window are
     * ignored.
     */
    private boolean isUserInterAction = false;
    private Location usersCurrentLocation;

    public void setUsersCurrentLocation(Location usersCurrentLocation) {
        this.usersCurrentLocation = usersCurrentLocation;
    }

    public MapTrackingHelper(MapView mapView, View mapUpperView) {
        this.mapView = mapView;
        this.mapUpperView = mapUpperView;
    }

    public void setListener(OnUserMoveMapListener listener) {
        this.listener = listener;
    }

    public void init() {
        mapUpperView.setOnTouchListener((v, event) -> {
            return upperViewTouchListener();
        });

        if (mapView.getGoogleMap() != null)
            mapView.getGoogleMap().setOnCameraMoveListener(this::onCameraMoved);
    }

    private void onCameraMoved() {
        if (!isUserInterAction) return;

        CameraPosition cameraPosition = mapView.getCameraPosition();
        // A zoom outside the range bounded by the 1 km and 4 km constants counts as a user move at
        // once, without checking the location.
        if (cameraPosition.zoom > DriverTripFragment.CAMERA_ZOOM_1_KM || cameraPosition.zoom < DriverTripFragment.CAMERA_ZOOM_4_KM) {
            listener.OnUserMoveMap();
            return;
        }
        LatLngBounds latLngBounds = mapView.getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
        if (isUserLocationOutOffMapCenter(latLngBounds, usersCurrentLocation)) {
            listener.OnUserMoveMap();
        }
    }

    //check if user location is out of screen center region (suppose region = 1/4 of screen).
    private boolean isUserLocationOutOffMapCenter(LatLngBounds latLngBounds, Location usersCurrentLocation) {
        // With no known location, the user is never treated as off-center.
        if (usersCurrentLocation == null) return false;

        double latRegion = latLngBounds.northeast.latitude - latLngBounds.southwest.latitude;
        double lngRegion = latLngBounds.northeast.longitude - latLngBounds.southwest.longitude;

        double latOffDiff = usersCurrentLocation.getLatitude() - latLngBounds.southwest.latitude;//offset diff lat;
        double lngOffDiff = usersCurrentLocation.getLongitude() - latLngBounds.southwest.longitude;//offset diff lng;

        // Fraction of the visible span at which the user lies, where 0 is the southwest edge and 1
        // the northeast. For example, with latitude bounds 10 to 20 and the user at 13, the
        // fraction is 0.3.
        double latOfCam = latOffDiff / latRegion;
        double lngOfCam = lngOffDiff / lngRegion;

        boolean isOutOfLatRegionCenter = (latOfCam > 0.25) && (latOfCam < 0.75);
        boolean isOutOfLngRegionCenter = (lngOfCam > 0.25) && (lngOfCam < 0.75);

        // True unless both fractions fall strictly between 0.25 and 0.75, that is, when the user
        // is outside the middle half on either axis. For example, fractions 0.3 and 0.8 return
        // true, because 0.8 is not below 0.75.
        return !isOutOfLatRegionCenter || !isOutOfLngRegionCenter;
    }

    /**
     * Each touch schedules its own reset one second later. Returning false leaves the touch
     * unconsumed, so other handlers still receive the gesture.
     */
    private boolean upperViewTouchListener() {
        isUserInterAction = true;
        handler.postDelayed(() -> isUserInterAction = false, 1000);

        return false;
    }

    public interface OnUserMoveMapListener {
        void OnUserMoveMap();
    }
}
