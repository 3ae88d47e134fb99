// Stand-in for Google Play services location's LocationSettingsStates: which location providers are on.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    private final boolean gpsUsable, networkLocationUsable;

    LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }
}
