/*
 * Abstract map fragment base that obtains location permission, checks device location settings
 * through Play services, starts a location service, and helps subclasses draw nearby users and
 * frame routes on the map. Control enters from onActivityCreated, which fetches the container's
 * GoogleApiClient and then calls requestLocationPermission. The permission result, a
 * settings-resolution result and onResume all funnel into onLocationPermissionGranted. Its
 * asynchronous settings check ends in onAcceptListening or onRejectListening, which subclasses
 * override along with getFragDefaultProvider and getProviderPermission. The surroundingMarkers
 * map, created in onCreate, is the shared state linking markers on the map to the users they show.
 */
package com.dralavik.drd.ui.home.fragments.locationaware;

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
import com.google.android.gms.location.LocationSettingsStates;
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
import com.dralavik.drd.ui.helper.fragment.BaseVMContainerFragment;
import com.dralavik.drd.ui.helper.viewmodel.BaseViewModel;
import com.dralavik.drd.ui.home.fragments.MapFragment;
import com.dralavik.drd.ui.home.helper.BusLinesMapDrawer;
import com.dralavik.drd.ui.home.views.MapView;
import com.dralavik.drd.ui.lines.LinesActivity;
import com.dralavik.drd.ui.lines.fragments.LineDetailsFragment;
import com.dralavik.drd.utils.DeviceUtils;
import com.dralavik.drd.utils.MapsUtils;
import com.dralavik.drd.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LocationAwareFragment<FragViewModel extends BaseViewModel, FragmentContainer extends LocationAwareFragment.FragmentContainer>
        extends BaseVMContainerFragment<FragViewModel, FragmentContainer>
        implements BusLinesMapDrawer.OnBusLineClickListener, LineDetailsFragment.FragmentContainer {

    public static final float DEFAULT_ZOOM_LEVEL = 12.16F;

    protected GoogleApiClient mGoogleApiClient;
    protected HashMap<Marker, SurroundingUser> surroundingMarkers;
    protected BusLinesMapDrawer busLinesMapDrawer;
    /**
     * Private and only ever set to true, inside the settings-check SUCCESS branch, so it means the
     * device settings passed, not merely that permission was granted.
     */
    private boolean hasLocationPermission;
    /**
     * Request codes let the result handlers tell flows apart: fine and coarse codes map back to a
     * priority, and REQUEST_CHECK_SETTINGS pairs startResolutionForResult with onActivityResult.
     */
    private static final int REQUEST_FINE_LOCATION_PERMISSION = 1;
    private static final int REQUEST_CHECK_SETTINGS = 3;
    private static final int REQUEST_COARSE_LOCATION_PERMISSION = 4;
    private static final int REQUEST_ID_CALL = 8;
    public static final int PATTERN_DASH_LENGTH_PX = 40;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so the marker helpers below can use it; any call to them before onCreate
        // would hit a null map.
        surroundingMarkers = new HashMap<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be assigned before requestLocationPermission, because a granted permission leads
        // straight to checkLocationSettings with this client.
        mGoogleApiClient = fragmentContainer.getGoogleApiClientWithLocationApi();
        requestLocationPermission(getFragDefaultProvider());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the settings check on every resume when high-accuracy location is on and
        // permission is held. On first start both this and onActivityCreated can trigger it, so
        // onAcceptListening may run more than once.
        final int providerType = getFragDefaultProvider();
        if (canStartLocation(providerType)) {
            onLocationPermissionGranted(providerType);
        }
    }

    /**
     * True only if high-accuracy location is available on the device and the provider's permission
     * is granted; either failing skips the resume-time start.
     */
    private boolean canStartLocation(@ProviderType int providerType) {
        final String providerPermission = getProviderPermission(providerType);
        final int checkPermissionStatus = PermissionsHelper.checkPermissionStatus(getActivity(), providerPermission);
        return CTLocationManager.isLocationAvailable(getContext(), CTLocationManager.ACCURACY_HIGH)
                && checkPermissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasLocationPermission() {
        return hasLocationPermission;
    }

    /**
     * Dials directly when CALL_PHONE is held. Otherwise it only requests the permission:
     * onRequestPermissionsResult handles location codes alone, so the caller must invoke this
     * again after a grant.
     */
    protected void callUser(String phoneNumber){
        if(PermissionsHelper.checkPermission(getActivity(),Manifest.permission.CALL_PHONE)){
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:"+phoneNumber));
            startActivity(callIntent);
        }else{
            PermissionsHelper.requestPermission(this,Manifest.permission.CALL_PHONE,REQUEST_ID_CALL);
        }
    }

    /**
     * Registers this fragment as the drawer's click listener, so a tapped line lands in
     * onBusLineClicked and opens LinesActivity.
     */
    protected void createLinesDrawer(MapView mapView) {
        busLinesMapDrawer = new BusLinesMapDrawer(getContext(), this, mapView);
        busLinesMapDrawer.setBusLineClickListener(this);
    }

    @Override
    public void onBusLineClicked(BusLine line) {
        Intent intent = LinesActivity.newIntent(getActivity(), line);
        startActivity(intent);
    }

    /**
     * Three outcomes. Already granted goes straight to the settings check. Don't-ask-again shows a
     * dialog pointing to app settings, since the system prompt would no longer appear. Not granted
     * asks for the permission with a code chosen by priority. Any other status does nothing.
     */
    protected void requestLocationPermission(@ProviderType int providerType) {
        final String providerPermission = getProviderPermission(providerType);
        int result = PermissionsHelper.checkPermissionStatus(getActivity(), providerPermission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            onLocationPermissionGranted(providerType);
        } else if (result == PermissionsHelper.PERMISSION_STATUS_NOT_GRANTED_DONT_ASK_AGAIN) {
            new AlertDialog.Builder(getContext()).setMessage("Please go to application info from installed application list then select permissions and enable Location permission").setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.openApplicationSettings(getActivity());
                }
            }).show();
        } else if (result == PermissionsHelper.PERMISSION_STATUS_NOT_GRANTED) {
            // HIGH_ACCURACY maps to the fine code and anything else to the coarse code;
            // onRequestPermissionsResult reverses this mapping to recover the priority.
            final int requestCode = providerType == LocationRequest.PRIORITY_HIGH_ACCURACY ? REQUEST_FINE_LOCATION_PERMISSION : REQUEST_COARSE_LOCATION_PERMISSION;
            PermissionsHelper.requestPermission(this, providerPermission, requestCode);
        }
    }

    /**
     * Checks only the permission for the default provider; it says nothing about whether device
     * location settings are satisfied.
     */
    protected boolean isLocationPermissionGranted() {
        final int result = PermissionsHelper.checkPermissionStatus(getActivity(), getProviderPermission(getFragDefaultProvider()));
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The first granted entry starts the settings check and returns. If every result is
        // denied, nothing happens and onRejectListening is not called.
        if (requestCode == REQUEST_FINE_LOCATION_PERMISSION || requestCode == REQUEST_COARSE_LOCATION_PERMISSION) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    // The priority is rebuilt from the request code: the fine code gives
                    // HIGH_ACCURACY and the coarse code gives LOW_POWER.
                    final int providerType = requestCode == REQUEST_FINE_LOCATION_PERMISSION ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_LOW_POWER;
                    onLocationPermissionGranted(providerType);
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached after the user accepts the settings-resolution dialog. The check is repeated
        // with the default provider, not the one originally requested; a cancelled dialog is
        // ignored here.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK) {
            onLocationPermissionGranted(getFragDefaultProvider());
        }
    }

    @Override
    public void onLineDetailsBackPressed() {
        // Closes line details by popping the child fragment back stack.
        getChildFragmentManager().popBackStack();
    }

    /**
     * Builds a 5-second request at the given priority and asks the Settings API whether the device
     * can satisfy it. The answer arrives asynchronously in the callback, possibly after the
     * fragment has detached.
     */
    protected void onLocationPermissionGranted(@ProviderType int providerType) {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(providerType);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                final LocationSettingsStates locationSettingsStates = locationSettingsResult.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // Order: mark settings as satisfied, start the background location
                        // service, then run the subclass hook.
                        hasLocationPermission = true;
                        startLocationService();
                        onAcceptListening();
                        return;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            if (LocationAwareFragment.this.getActivity() != null) {
                                // If the fragment has no activity, or sending the resolution
                                // intent fails, nothing further happens: neither the accept nor
                                // the reject hook runs.
                                status.startResolutionForResult(LocationAwareFragment.this.getActivity(), REQUEST_CHECK_SETTINGS);
                            }
                        } catch (IntentSender.SendIntentException e) {
                        }
                        return;
                    // Both codes fall through to the reject hook; any status code not listed is
                    // ignored.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    case LocationSettingsStatusCodes.CANCELED:
                        onRejectListening();
                        break;
                }
            }
        });
    }

    /**
     * The default accept hook prompts for notifications when they are disabled; overrides must
     * call super to keep this prompt.
     */
    protected void onAcceptListening() {
        if (getContext() != null) {
            final boolean notificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            if (!notificationsEnabled) {
                showEnableNotificationFragment();
            }
        }
    }

    /**
     * Shows an AlertDialog rather than a fragment: OK opens app settings and the negative button
     * just dismisses.
     */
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
                .setNegativeButton(R.string.later_u, null).show();
    }

    /**
     * Empty hook for subclasses, called when settings cannot be changed or the check was
     * cancelled.
     */
    protected void onRejectListening() {

    }

    /**
     * Skipped when detached, since the service needs a context to start.
     */
    private void startLocationService() {
        if (getContext() != null) {
            AutoStopLocationService.startService(getContext());
        }
    }

    /**
     * Posting to topView defers the work until after layout, when its position and height are
     * measured. isAdded is rechecked because the fragment may have detached by then. After fitting
     * the polyline, onFinish zooms out by 1.2 levels while keeping target and bearing, so zoom 15
     * becomes 13.8.
     */
    public void zoomToTrip(MapView mapView, View topView, View bottomView, List<LatLng> polylinePoints) {
        topView.post(() -> {
            if (topView != null
                    && bottomView != null
                    && isAdded()) {
                MapPadding mapPadding = generateMapPadding(topView, bottomView);
                mapView.zoomToPolyline(getActivity(),
                        polylinePoints,
                        mapPadding.rlPadding,
                        mapPadding.topPadding,
                        mapPadding.bottomPadding, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                CameraPosition cameraPosition = mapView.getCameraPosition();
                                mapView.zoomToLocation(cameraPosition.target, cameraPosition.zoom - 1.2F, cameraPosition.bearing);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
    }

    /**
     * Same deferred, padded framing as zoomToTrip, but fits two points and rotates the camera to
     * the bearing from src to dest, so the route points upward.
     */
    public void zoomToPoints(MapView mapView, View topView, View bottomView, LatLng src, LatLng dest) {
        topView.post(() -> {
            if (topView != null
                    && bottomView != null
                    && isAdded()) {
                MapPadding mapPadding = generateMapPadding(topView, bottomView);
                mapView.zoomToTwoPointsWithBearing(getActivity(), src, dest, mapPadding.rlPadding,
                        mapPadding.topPadding,
                        mapPadding.bottomPadding, MapsUtils.bearingBetween(src, dest));
            }
        });
    }

    /**
     * Pixel padding clears the overlaid views. Top is (topView y + height + margin) × 1.1: y=100,
     * height=200, margin=50 gives 385. Bottom is screen height − bottomView y + margin: 2000 −
     * 1500 + 50 gives 550. Callers reach this only after isAdded, so getContext is non-null.
     */
    private MapPadding generateMapPadding(View topView, View bottomView) {
        int rlPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.d2_quarter);
        int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.d18);
        float topPadding = (topView.getY() + topView.getHeight() + margin) * 1.1F;
        float bottomPadding = DeviceUtils.getScreenHeight(getContext()) - (bottomView.getY()) + margin;
        return new MapPadding(topPadding, bottomPadding, rlPadding);
    }

    @ProviderType
    protected int getFragDefaultProvider() {
        return LocationRequest.PRIORITY_HIGH_ACCURACY;
    }

    /**
     * Holds the computed pixel paddings passed to the MapView zoom calls.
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
     * The allowed values are LocationRequest priorities themselves, so a ProviderType is passed
     * straight to setPriority.
     */
    @IntDef({LocationRequest.PRIORITY_HIGH_ACCURACY, LocationRequest.PRIORITY_LOW_POWER})
    public @interface ProviderType {
    }

    /**
     * Returns the fine-location permission for both types here; a subclass wanting coarse
     * permission for LOW_POWER must override this.
     */
    protected String getProviderPermission(@ProviderType int providerType) {
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }

    /**
     * The host must supply a GoogleApiClient with the location API, which is used for every
     * settings check.
     */
    public interface FragmentContainer {
        GoogleApiClient getGoogleApiClientWithLocationApi();
    }

    /**
     * Removes each tracked marker from the map before clearing the map, so no marker stays on
     * screen without an entry.
     */
    protected void clearSurroundingUserMarkers(@NonNull MapView mapView) {
        if (!surroundingMarkers.isEmpty()) {
            for (Marker marker : surroundingMarkers.keySet()) {
                mapView.removeMarker(marker);
            }
            surroundingMarkers.clear();
        }
    }

    /**
     * Linear scan comparing users with equals. A null user returns null, and if the same user
     * appears under several markers the first found is returned.
     */
    protected Marker getMarkerByUser(SurroundingUser user) {
        if (user == null) {
            return null;
        }
        for (Map.Entry<Marker, SurroundingUser> entry : surroundingMarkers.entrySet()) {
            if (entry.getValue().equals(user)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * A null list leaves existing markers untouched, while a non-null list, even an empty one,
     * replaces all of them. The signed-in user is skipped by id. A pedestrian gets the destination
     * pin only when showDestinations is true and a destination id is set; for example, a
     * destination id with showDestinations false still gets the green pin.
     */
    protected void updateSurroundingUsersMarkers(@NonNull MapView mapView,
                                                 @Nullable List<SurroundingUser> users,
                                                 MapFragment.MapObjectOwner owner,
                                                 boolean shouldSetTitle,
                                                 boolean showDestinations) {
        Profile userProfile = UserManager.getProfile();
        if (users != null) {
            clearSurroundingUserMarkers(mapView);
            for (SurroundingUser user : users) {
                if (userProfile != null && TextUtils.equals(userProfile.getId(), user.getId())) {
                    continue;
                }
                // mode 1 is a driver, anything else a pedestrian
                BitmapDescriptor bitmapDescriptor;
                if (user.getMode() == Profile.MODE_DRIVER) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_driver_blue);
                } else if (showDestinations && user.getMode() != Profile.MODE_DRIVER && !TextUtils.isEmpty(user.getDestinationId())) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_ped_destination);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_ped_green);
                }
                // An anchor of 0.5, 1.0 puts the pin's bottom centre on the user's position.
                Marker marker = mapView.addMarker(this,
                        user.getLatLng(),
                        false,
                        false,
                        0, bitmapDescriptor, owner, 0.5F, 1.0F);
                // A null marker stops the whole update: later users get no markers, while those
                // already added stay tracked.
                if (marker == null) {
                    return;
                }

                // A title is set only when requested, and the looking-for-trip snippet only for
                // non-drivers.
                if (shouldSetTitle) {
                    marker.setTitle(TextFormatHelper.formatUserDisplayName(user).toString());
                    if (user.getMode() != Profile.MODE_DRIVER) {
                        marker.setSnippet(getString(R.string.looking_for_trip));
                    }
                }
                // Recorded so clearSurroundingUserMarkers and getMarkerByUser can find this marker
                // later.
                surroundingMarkers.put(marker, user);
            }
        }
    }

}
