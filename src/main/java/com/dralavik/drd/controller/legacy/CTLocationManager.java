package com.dralavik.drd.controller.legacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.R;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's location source, on Android's LocationManager: while listening, GPS and network
 * fixes are handed to the observers on the main thread, and a change of the location providers
 * tells them when no provider is left.
 */
public class CTLocationManager implements LocationListener {

    /**
     * Values of isLocationAvailable's accuracy argument.
     */
    public static final int ACCURACY_HIGH = 1;
    public static final int ACCURACY_ANY = 2;

    private static final long MIN_UPDATE_TIME_MS = 1000;
    private static final float MIN_UPDATE_DISTANCE_M = 0;

    private static CTLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final List<CTLocationObserver> observers = new CopyOnWriteArrayList<>();
    private BroadcastReceiver providerReceiver;
    private Location lastLocation;
    private boolean listening;
    private boolean enableFakeLocation;

    public static synchronized CTLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new CTLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    private CTLocationManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean isHighAccuracyAvailable(Context context) {
        return isLocationAvailable(context, ACCURACY_HIGH);
    }

    /**
     * ACCURACY_HIGH needs the GPS provider on; any other value is met by GPS or network.
     */
    public static boolean isLocationAvailable(Context context, int accuracy) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || (accuracy != ACCURACY_HIGH && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean isLocationServiceEnabled() {
        return isLocationAvailable(context, ACCURACY_ANY);
    }

    /**
     * Fake (mock provider) fixes are ignored unless enabled.
     */
    public void setEnableFakeLocation(boolean enableFakeLocation) {
        this.enableFakeLocation = enableFakeLocation;
    }

    public void addLocationObserver(CTLocationObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeLocationObserver(CTLocationObserver observer) {
        observers.remove(observer);
    }

    /**
     * Asks every enabled provider among GPS and network for updates. Without any (or without the
     * location permission) the observers hear onNoLocationReceived.
     */
    public synchronized void startListeningToLocation() {
        locationManager.removeUpdates(this);
        listening = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, MIN_UPDATE_DISTANCE_M,
                            this, Looper.getMainLooper());
                    listening = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LogUtils.e("CTLocationManager", "Can't listen to " + provider, e);
            }
        }
        if (!listening) notifyNoLocation();
    }

    public synchronized void stopListeningToLocation() {
        locationManager.removeUpdates(this);
        listening = false;
    }

    /**
     * The last fix received, else the freshest last known fix of the providers, else null.
     */
    public Location getLastKnownLocation() {
        if (lastLocation != null) return lastLocation;
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && isAccepted(location) && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider
            }
        }
        return best;
    }

    public Location getCurrentLocation() {
        return getLastKnownLocation();
    }

    public LatLng getLastKnownLatLng() {
        return Utils.toLatLng(getLastKnownLocation());
    }

    /**
     * Speed of the last fix in m/s, 0 when unknown.
     */
    public float getSpeed() {
        return lastLocation != null ? lastLocation.getSpeed() : 0;
    }

    /**
     * Bearing of the last fix in degrees, 0 when unknown.
     */
    public float getBearing() {
        return lastLocation != null ? lastLocation.getBearing() : 0;
    }

    /**
     * Offers to open the system location settings.
     */
    public void showSettingsAlert(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.your_location_is_unavailable)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }

    /**
     * Listens to location provider changes: with no provider left the observers hear
     * onNoLocationReceived; otherwise listening (if on) restarts to take in the enabled providers.
     */
    public synchronized void registerLocationProviderReceiver(Context context) {
        if (providerReceiver != null) return;
        providerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isLocationServiceEnabled()) {
                    notifyNoLocation();
                } else if (listening) {
                    startListeningToLocation();
                }
            }
        };
        ContextCompat.registerReceiver(this.context, providerReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public synchronized void unregisterLocationProviderReceiver(Context context) {
        if (providerReceiver == null) return;
        this.context.unregisterReceiver(providerReceiver);
        providerReceiver = null;
    }

    private boolean isAccepted(Location location) {
        return enableFakeLocation || !location.isFromMockProvider();
    }

    private void notifyNoLocation() {
        for (CTLocationObserver observer : observers) {
            observer.onNoLocationReceived();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!isAccepted(location)) return;
        lastLocation = location;
        for (CTLocationObserver observer : observers) {
            observer.onLocationReceived(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface CTLocationObserver {
        void onLocationReceived(Location location);

        void onNoLocationReceived();
    }
}
