/*
 * Remembers the user's navigation app in the "prefs" shared preferences and sends a destination to
 * that app. The save and remove methods write or clear the mode and the auto-navigate flag
 * together. The load methods read them back, defaulting to -1 and false when nothing is stored.
 * openNavigationApp maps a mode to its launcher: Google Maps through a maps URL, TomTom through a
 * geo URI and Waze through OuiWazeManager.
 */
package com.dralavik.drd.controller.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.IntDef;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.controller.OuiWazeManager;
import com.dralavik.drd.ui.helper.BaseActivity;

public abstract class ThirdPartyNavigationHelper {

    public static final int NAVIGATION_DRALAVIK = 0;
    public static final int NAVIGATION_WAZE = 1;
    public static final int NAVIGATION_TOMTOM = 2;
    public static final int NAVIGATION_GOOGLE_MAPS = 3;

    public static final String MY_PREFS_NAME = "prefs";
    public static final String KEY_NAVIGATION = "navigation";
    public static final String KEY_AUTO_NAVIGATION = "autoNavigate";

    public static void saveNavigationChoice(Context context, @NavigationMode int navigationMode, boolean shouldSaveAutoNavigation) {
        SharedPreferences.Editor edit = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(KEY_NAVIGATION, navigationMode);
        edit.putBoolean(KEY_AUTO_NAVIGATION, shouldSaveAutoNavigation);
        // commit() writes synchronously on the calling thread and reports success, which is
        // ignored here.
        edit.commit();
    }

    public static void removeNavigationChoice(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.remove(KEY_NAVIGATION);
        edit.remove(KEY_AUTO_NAVIGATION);
        edit.commit();
    }

    public static
    @NavigationMode
    int loadNavigationChoice(Context context) {
        // -1 lies outside the NavigationMode values and stands for "no choice saved yet".
        return context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_NAVIGATION, -1);
    }

    public static boolean loadShouldAutoNavigate(Context context) {
        return context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_NAVIGATION, false);
    }

    public static boolean openGoogleMaps(BaseActivity activity, LatLng destinationLatLng) {
        String maps = "http://maps.google.com/maps?daddr=" + destinationLatLng.latitude + "," + destinationLatLng.longitude + "&mode=driving";
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(maps));
        // The boolean comes straight from BaseActivity.startExternalActivity, which is given the
        // target package name and the message text for the case where the app is absent.
        return activity.startExternalActivity(intent, "com.google.android.apps.maps", "Can't find Google Maps app");
    }

    public static boolean openTomtomMaps(BaseActivity activity, LatLng destinationLatLng) {
        // Example: (48.85, 2.35) becomes "geo:48.85,2.35", the standard Android geo URI form.
        String tomtom = "geo:" + destinationLatLng.latitude + "," + destinationLatLng.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(tomtom));
        return activity.startExternalActivity(intent, "com.tomtom.gplay.navapp", "Can't find Tomtom app");
    }

    /**
     * NAVIGATION_DRALAVIK opens nothing external. Any other value, including -1 from
     * loadNavigationChoice, matches no case and does nothing.
     */
    public static void openNavigationApp(BaseActivity activity, LatLng destinationLatLng, @NavigationMode int navigationMode) {
        // The booleans from openGoogleMaps and openTomtomMaps are dropped here, so callers cannot
        // tell whether an external app opened.
        switch (navigationMode) {
            case NAVIGATION_GOOGLE_MAPS:
                openGoogleMaps(activity, destinationLatLng);
                break;
            case NAVIGATION_TOMTOM:
                openTomtomMaps(activity, destinationLatLng);
                break;
            case NAVIGATION_DRALAVIK:
                break;
            case NAVIGATION_WAZE:
                OuiWazeManager.getInstance().navigateToWaze(activity, destinationLatLng);
                break;
        }
    }

    @IntDef({NAVIGATION_DRALAVIK, NAVIGATION_WAZE, NAVIGATION_TOMTOM,
            NAVIGATION_GOOGLE_MAPS})
    public @interface NavigationMode {
    }
}
