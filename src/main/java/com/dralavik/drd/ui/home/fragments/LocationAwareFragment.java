/*
 * Gets location permission, checks the device location settings through Google Play services,
 * starts a background location service, and draws nearby users and bus lines on a map for
 * home-screen fragments. onActivityCreated takes the API client from the container and calls
 * requestLocationPermission. A grant arrives directly, through onRequestPermissionsResult, or on
 * onResume, and leads to onLocationPermissionGranted, which checks the settings asynchronously. On
 * success it sets the permission flag, starts AutoStopLocationService and calls onAcceptListening;
 * if a resolution dialog is needed, its result returns through onActivityResult and reruns the
 * check. Nearby-user markers live in a Marker-to-user map that each update clears and rebuilds,
 * and the zoom helpers pad the map from two overlay views once layout is done.
 */
package com.dralavik.drd.ui.home.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.legacy.AutoStopLocationService;
import com.dralavik.drd.controller.legacy.CTLocationManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.ui.helper.PermissionsHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.dralavik.drd.ui.home.helper.BusLinesMapDrawer;
import com.dralavik.drd.ui.home.views.MapView;
import com.dralavik.drd.ui.lines.LinesActivity;
import com.dralavik.drd.ui.lines.fragments.LineDetailsFragment;
import com.dralavik.drd.utils.DeviceUtils;
import com.dralavik.drd.utils.MapsUtils;
import com.dralavik.drd.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY;
import static com.google.android.gms.location.LocationRequest.PRIORITY_LOW_POWER;

/**
 * The container type must supply a GoogleApiClient with the location API, and subclasses may
 * override getFragDefaultProvider, getProviderPermission and the onAcceptListening and
 * onRejectListening hooks to change which accuracy is requested and what happens after the
 * settings check.
 */
public abstract class LocationAwareFragment<T extends LocationAwareFragment.FragmentContainer>
    extends BaseHomeFragment<T>
    implements BusLinesMapDrawer.OnBusLineClickListener,
               LineDetailsFragment.FragmentContainer {

    public static final float DEFAULT_ZOOM_LEVEL = 12.16f;
    public static final int PATTERN_DASH_LENGTH_PX = 40;

    /**
     * Request codes tell the results apart: the fine and coarse codes also decide which priority
     * is passed on when a grant comes back, and REQUEST_CHECK_SETTINGS matches the result of the
     * settings resolution dialog.
     */
    private static final int REQUEST_FINE_LOCATION_PERMISSION = 1;
    private static final int REQUEST_CHECK_SETTINGS = 3;
    private static final int REQUEST_COARSE_LOCATION_PERMISSION = 4;
    private static final int REQUEST_ID_CALL = 8;

    /**
     * One int serves three roles: the LocationRequest priority, the choice of accuracy in
     * canStartLocation, and the choice of request code in requestLocationPermission.
     */
    @IntDef({PRIORITY_HIGH_ACCURACY, PRIORITY_LOW_POWER})
    public @interface ProviderType {
    }

    protected BusLinesMapDrawer busLinesMapDrawer;
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Set to true only when a settings check returns SUCCESS; no code in this class sets it back
     * to false.
     */
    private boolean hasLocationPermission;
    /**
     * Keyed by Marker so a tapped marker can be mapped back to its user; created in onCreate, so
     * it is non-null in every later callback.
     */
    protected HashMap<Marker, SurroundingUser> surroundingMarkers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surroundingMarkers = new HashMap<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The client must be set before any settings check, because onLocationPermissionGranted
        // passes it to checkLocationSettings.
        mGoogleApiClient = fragmentContainer.getGoogleApiClientWithLocationApi();
        requestLocationPermission(getFragDefaultProvider());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking again here lets the service start when the user comes back after turning
        // location or the permission on elsewhere; this check makes no permission request.
        int providerType = getFragDefaultProvider();
        if (canStartLocation(providerType)) {
            onLocationPermissionGranted(providerType);
        }
    }

    /**
     * @return {@code true} only when the device location services status is available and the
     * fragment has the required runtime permission.
     */
    private boolean canStartLocation(@ProviderType int providerType) {
        int permissionStatus = PermissionsHelper.checkPermissionStatus(getActivity(), getProviderPermission(providerType));
        // PRIORITY_HIGH_ACCURACY needs high-accuracy location, and any other priority accepts any
        // accuracy; both that and the granted permission must hold.
        return CTLocationManager.isLocationAvailable(getContext(), providerType == PRIORITY_HIGH_ACCURACY
           ? CTLocationManager.ACCURACY_HIGH : CTLocationManager.ACCURACY_ANY) && permissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasLocationPermission() {
        return hasLocationPermission;
    }

    /**
     * Calls the given phone number, requesting the call permission first if needed.
     */
    protected void callUser(String postDriverNumber) {
        // Without CALL_PHONE, this call only requests the permission under REQUEST_ID_CALL and
        // places no call.
        if (PermissionsHelper.checkPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + postDriverNumber));
            startActivity(intent);
        } else {
            PermissionsHelper.requestPermission(this, Manifest.permission.CALL_PHONE, REQUEST_ID_CALL);
        }
    }

    protected void createLinesDrawer(MapView mapView) {
        // The drawer receives this fragment and the map, and taps on its lines are routed to
        // onBusLineClicked.
        busLinesMapDrawer = new BusLinesMapDrawer(getContext(), this, mapView);
        busLinesMapDrawer.setBusLineClickListener(this);
    }

    @Override
    public void onBusLineClicked(BusLine busLine) {
        Intent intent = LinesActivity.newIntent(getActivity(), busLine);
        startActivity(intent);
    }

    protected void requestLocationPermission(@ProviderType int providerType) {
        // Three statuses are handled: granted, denied with "don't ask again", and denied but still
        // askable; any other status does nothing.
        int permissionStatus = PermissionsHelper.checkPermissionStatus(getActivity(), getProviderPermission(providerType));

        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted(providerType);
        }
        // The permission can no longer be requested: ask the user to open the application
        // settings and enable the Location permission there.
        else if (permissionStatus == PermissionsHelper.PERMISSION_STATUS_NOT_GRANTED_DONT_ASK_AGAIN) {
            new AlertDialog.Builder(getContext())
                .setMessage("Please go to application info from installed application list then select permissions and enable Location permission")
                .setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openApplicationSettings(getActivity());
                    }
                }).show();
        }
        // Otherwise request the permission.
        else if (permissionStatus == PermissionsHelper.PERMISSION_STATUS_NOT_GRANTED) {
            // For example, PRIORITY_HIGH_ACCURACY uses code 1 and PRIORITY_LOW_POWER uses code 4;
            // onRequestPermissionsResult maps these codes back to the same priorities.
            int requestCode = providerType == PRIORITY_HIGH_ACCURACY
                ? REQUEST_FINE_LOCATION_PERMISSION : REQUEST_COARSE_LOCATION_PERMISSION;
            PermissionsHelper.requestPermission(this, getProviderPermission(providerType), requestCode);
        }
    }

    protected boolean isLocationPermissionGranted() {
        // Checks the permission of the default provider, not of the provider most recently
        // requested.
        return PermissionsHelper.checkPermissionStatus(getActivity(), getProviderPermission(getFragDefaultProvider())) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_FINE_LOCATION_PERMISSION
            || requestCode == REQUEST_COARSE_LOCATION_PERMISSION) {
            // The first granted entry starts the settings check once and returns; an empty result
            // array, as on a cancelled request, does nothing.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    onLocationPermissionGranted(requestCode == REQUEST_FINE_LOCATION_PERMISSION
                        ? PRIORITY_HIGH_ACCURACY
                        : PRIORITY_LOW_POWER);
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                // Only RESULT_OK reruns the check, using the default provider; if the user cancels
                // the dialog, nothing starts.
                if (resultCode == Activity.RESULT_OK) {
                    onLocationPermissionGranted(getFragDefaultProvider());
                }
                break;
        }
    }

    @Override
    public void onLineDetailsBackPressed() {
        // Closes the line details screen by popping this fragment's child back stack.
        getChildFragmentManager().popBackStack();
    }

    protected void onLocationPermissionGranted(@ProviderType int providerType) {
        // Check the location settings before starting the location service
        final LocationRequest locationRequest = new LocationRequest();
        // Both intervals are 5000 ms. Here the request only describes the settings needed; it does
        // not subscribe to location updates.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(providerType);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // The callback runs later and may run after the fragment has been detached, which is why
        // the steps below check getActivity and getContext for null.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
            builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // The returned settings states are not used.
                locationSettingsResult.getLocationSettingsStates();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // The flag is set before the service starts and the hooks run, so
                        // overrides of onAcceptListening already see hasLocationPermission as
                        // true.
                        hasLocationPermission = true;
                        startLocationService();
                        onAcceptListening();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult()
                            if (getActivity() != null) {
                                // If the activity is gone or sending the intent fails, this check
                                // ends with neither hook called.
                                status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    case LocationSettingsStatusCodes.CANCELED:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        onRejectListening();
                        break;
                    // Any other status code is ignored, and neither hook is called.
                    default:

                        break;
                }
            }
        });
    }

    /**
     * Runs after a successful settings check. If notifications are disabled, it offers to open the
     * app settings; an override that skips super loses this prompt.
     */
    protected void onAcceptListening() {
        if (getContext() == null) {
            return;
        }

        if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            showEnableNotificationFragment();
        }
    }

    /**
     * Called when the settings cannot be resolved or the check was cancelled; the base version
     * does nothing.
     */
    protected void onRejectListening() {

    }

    private void showEnableNotificationFragment() {
        if (getContext() == null) {
            return;
        }

        new AlertDialog.Builder(getContext())
            .setMessage(R.string.enable_notification_message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.openApplicationSettings(getActivity());
                }
            })
            .setNegativeButton(R.string.later_u, null)
            .show();
    }

    private void startLocationService() {
        if (getContext() != null) {
            // The service is started only while a context is available, so a callback that arrives
            // after detaching starts nothing.
            AutoStopLocationService.startService(getContext());
        }
    }

    public void zoomToTrip(final MapView mapView, final View timeView, final View confirmBtn,
                           final List<LatLng> points) {
        // Posting defers the work until after layout, so getY and getHeight return measured
        // values; isAdded skips the zoom if the fragment was removed in the meantime.
        timeView.post(() -> {
            if (timeView != null && confirmBtn != null && isAdded()) {
                MapPadding pad = generateMapPadding(timeView, confirmBtn);
                mapView.zoomToPolyline(getActivity(), points,
                    pad.rlPadding, pad.topPadding, pad.bottomPadding,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // Adjust zoom level by (-1.2) to show more of the map.
                            CameraPosition position = mapView.getCameraPosition();
                            // After the polyline fits the padded area, the camera zooms out by 1.2
                            // levels; for example, zoom 14.0 becomes 12.8, with the same target
                            // and bearing.
                            mapView.zoomToLocation(position.target, position.zoom - 1.2f, position.bearing);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            }
        });
    }

    public void zoomToPoints(final MapView mapView, final View timeView, final View confirmBtn,
                             final LatLng point1, final LatLng point2) {
        timeView.post(() -> {
            if (timeView != null && confirmBtn != null && isAdded()) {
                MapPadding pad = generateMapPadding(timeView, confirmBtn);
                // The bearing from point1 to point2 turns the map so that the segment between them
                // is oriented along the route.
                mapView.zoomToTwoPointsWithBearing(getActivity(), point1, point2,
                    pad.rlPadding, pad.topPadding, pad.bottomPadding, MapsUtils.bearingBetween(point1, point2));
            }
        });
    }

    private MapPadding generateMapPadding(View v1, View v2) {
        // rlPadding is applied to the left and right edges; the top and bottom values are computed
        // from the two views.
        int rlPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.d2_quarter);
        int deltaTopMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.d18);
        // Top padding is the bottom edge of v1 plus a margin. For example, y 100, height 60 and
        // margin 36 give 196, which becomes 215.6 after the 1.1 factor on the next lines.
        float topPadding = (v1.getY() + v1.getHeight()) + deltaTopMargin;
        // Bottom padding is the space from the top of v2 to the screen bottom plus the margin; for
        // example, a screen height of 1920, v2 at y 1700 and a margin of 36 give 256.
        float bottomPadding = (DeviceUtils.getScreenHeight(getContext()) - v2.getY()) + deltaTopMargin;
        return new MapPadding(1.1f * topPadding, bottomPadding, rlPadding);
    }

    protected String getProviderPermission(@ProviderType int providerType) {
        // Returns fine location for either priority, so even PRIORITY_LOW_POWER asks for
        // ACCESS_FINE_LOCATION unless a subclass overrides this.
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }

    protected int getFragDefaultProvider() {
        // Subclasses override this to change the priority used on start, on resume and after the
        // settings dialog.
        return PRIORITY_HIGH_ACCURACY;
    }

    protected void clearSurroundingUserMarkers(@NonNull MapView mapView) {
        // Each marker is removed from the map before the index is cleared, so no marker is left on
        // the map without an entry.
        if (!surroundingMarkers.isEmpty()) {
            Iterator<Marker> it = surroundingMarkers.keySet().iterator();
            while (it.hasNext()) {
                Marker marker = it.next();
                mapView.removeMarker(marker);
            }

            surroundingMarkers.clear();
        }
    }

    protected Marker getMarkerByUser(SurroundingUser user) {
        if (user == null) {
            return null;
        }

        // A linear scan that compares users with equals; it returns the first matching marker, or
        // null if the user is not shown.
        for (Map.Entry<Marker, SurroundingUser> entry : surroundingMarkers.entrySet()) {
            if (entry.getValue().equals(user)) {
                return entry.getKey();
            }
        }
        return null;
    }

    protected void updateSurroundingUsersMarkers(@NonNull MapView mapView, @Nullable List<SurroundingUser> surroundingUsers,
                                                 MapFragment.MapObjectOwner owner, boolean showMarkerTitles,
                                                 boolean showDestinationPins) {
        // The current user's id, used below to avoid placing a marker for yourself; it stays null
        // when no profile is loaded.
        String userId = null;
        Profile profile = UserManager.getProfile();
        if (profile != null) {
            userId = profile.getId();
        }

        // A null list leaves the existing markers as they are, while an empty list removes them
        // all.
        if (surroundingUsers != null) {
            clearSurroundingUserMarkers(mapView);

            for (SurroundingUser user : surroundingUsers) {
                /* don't add user to the map if it is yourself.*/
                if (profile == null || !TextUtils.equals(userId, user.getId())) {

                    // mode 1 is a driver
                    BitmapDescriptor userPedIcon = user.getMode() == Profile.MODE_DRIVER
                        ? BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_driver_blue)
                        : (!showDestinationPins || user.getMode() == Profile.MODE_DRIVER || TextUtils.isEmpty(user.getDestinationId())
                        ? BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_ped_green)
                        : BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_ped_destination));

                    // The anchor (0.5, 1) puts the bottom centre of the pin on the user's
                    // position.
                    final Marker marker = mapView.addMarker(LocationAwareFragment.this,
                        user.getLatLng(), false, false, 0,
                        userPedIcon, owner, 0.5f, 1f);
                    // A null marker ends the whole update: users later in the list get no marker,
                    // while those already added stay recorded.
                    if (marker == null) {
                        return;
                    }

                    if (showMarkerTitles) {
                        // When titles are shown, every user gets a display name, and only
                        // non-drivers also get the looking-for-trip snippet.
                        marker.setTitle(TextFormatHelper.formatUserDisplayName(user).toString());
                        if (user.getMode() != Profile.MODE_DRIVER) {
                            marker.setSnippet(getString(R.string.looking_for_trip));
                        }
                    }

                    // Only markers that were actually added are recorded, which keeps the index
                    // and the map in step for clearSurroundingUserMarkers.
                    surroundingMarkers.put(marker, user);
                }
            }
        }
    }

    /**
     * Map padding in pixels, built by generateMapPadding and passed to the map zoom calls.
     */
    protected static class MapPadding {
        float topPadding, bottomPadding;
        int rlPadding;

        public MapPadding(float topPadding, float bottomPadding, int rlPadding) {
            this.topPadding = topPadding;
            this.bottomPadding = bottomPadding;
            this.rlPadding = rlPadding;
        }
    }

    /**
     * The hosting container implements this to provide the API client that the settings check
     * uses.
     */
    public interface FragmentContainer {
        GoogleApiClient getGoogleApiClientWithLocationApi();
    }
}
