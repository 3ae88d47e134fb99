/*
 * Runtime permission checks and requests. For each permission it keeps a count of requests, in a
 * private `SharedPreferences` file. That count lets `checkPermissionStatus` tell a permission that
 * has never been asked for from one the user blocked for good. Both cases show no rationale, and
 * the count separates them. Requests must go through `requestPermission` for the count to grow.
 * The external-storage helpers call the platform directly and never touch the count.
 */
package com.dralavik.drd.ui.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

@SuppressWarnings("WeakerAccess")
public class PermissionsHelper {
    /**
     * The three values allowed by the `PermissionStatus` int annotation at the bottom of the
     * class.
     */
    public static final int PERMISSION_STATUS_GRANTED = 0;
    public static final int PERMISSION_STATUS_NOT_GRANTED = 1;
    public static final int PERMISSION_STATUS_NOT_GRANTED_DONT_ASK_AGAIN = 2;

    /**
     * Preferences file holding one request counter per permission.
     */
    private static final String FILENAME_PERMISSIONS = "sharedp_permissions.dat";
    /**
     * Prefix joined to the permission name to form each counter key.
     */
    private static final String KEY_COUNT = "KEY_COUNT";

    @PermissionStatus
    public static int checkPermissionStatus(@NonNull Activity activity, @NonNull String permission) {
        int numOfTrails = getNumOfTrailsForPermission(activity, permission);

        if (checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return PERMISSION_STATUS_GRANTED;
        }

        // The rationale flag is false both before the first request and after the user blocks
        // further prompts. A count above 0 rules out the first case. For example, with a count of
        // 2 and no rationale, the result is `DONT_ASK_AGAIN`.
        if (numOfTrails > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return PERMISSION_STATUS_NOT_GRANTED_DONT_ASK_AGAIN;
        }

        return PERMISSION_STATUS_NOT_GRANTED;
    }

    private static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        try {
            return ContextCompat.checkSelfPermission(context, permission);
        } catch (Throwable t) {
            // if this is running on version lower than marshmallow, return granted
            return isGreaterOrEqualsToMarshmallow() ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
    }

    private static int getNumOfTrailsForPermission(@NonNull Activity activity, @NonNull String permission) {
        // Defaults to 0 for a permission that has never been requested through
        // `requestPermission`.
        return getPermissionsPreferences(activity).getInt(getPreferenceKeyForPermission(permission), 0);
    }

    public static void requestPermission(@NonNull Fragment fragment, @NonNull String permission, int requestCode) {
        // The fragment must be attached, since `getActivity()` supplies the context for the
        // counter update after the request is sent.
        fragment.requestPermissions(new String[]{permission}, requestCode);

        increaseNumOfTrailsForPermission(fragment.getActivity(), permission);
    }

    public static boolean checkPermission(Activity activity, String permissionName) {
        return ContextCompat.checkSelfPermission(activity, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermissionForExternalStorage(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionForExternalStorage(Activity activity, int requestCode) {
        // Does not increase the request counter, so `checkPermissionStatus` never reports
        // `DONT_ASK_AGAIN` for storage when it is requested only this way.
        ActivityCompat.requestPermissions(activity, new String[]{ Manifest.permission
                .WRITE_EXTERNAL_STORAGE }, requestCode);
    }

    private static void increaseNumOfTrailsForPermission(@NonNull Activity activity, @NonNull String permission) {
        SharedPreferences preferences = getPermissionsPreferences(activity);
        int lastCount = preferences.getInt(getPreferenceKeyForPermission(permission), 0);

        // The count goes up on every request, whether or not the user answers or grants it.
        lastCount += 1;

        // `apply()` writes in the background, so a read straight afterwards in the same process
        // still sees the new value through the shared preferences instance.
        preferences.edit().putInt(getPreferenceKeyForPermission(permission), lastCount).apply();
    }

    private static String getPreferenceKeyForPermission(@NonNull String permission) {
        // Builds the key by plain concatenation: `android.permission.CAMERA` becomes
        // "KEY_COUNTandroid.permission.CAMERA".
        return KEY_COUNT + permission;
    }

    private static boolean isGreaterOrEqualsToMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static SharedPreferences getPermissionsPreferences(Context context) {
        // Opens the file through the application context, so every activity reads and writes the
        // same counters.
        return context.getApplicationContext().getSharedPreferences(FILENAME_PERMISSIONS, Context.MODE_PRIVATE);
    }

    @IntDef({
            PERMISSION_STATUS_GRANTED,
            PERMISSION_STATUS_NOT_GRANTED,
            PERMISSION_STATUS_NOT_GRANTED_DONT_ASK_AGAIN
    })
    public @interface PermissionStatus {

    }
}
