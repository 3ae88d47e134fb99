/*
 * Gathers stateless static helpers for dates, notification channels, views, distances, parsing,
 * intents and data conversion. Several guard against null input, a missing activity or an older
 * Android version. The LatLng distance goes through toLocation and Location.distanceTo, and
 * toBundle and toMap turn payload maps and JSON into Bundle and Map forms.
 */
package com.dralavik.drd.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers shared by the whole app: conversions, parsing, intents and small view tricks.
 */
public abstract class Utils {

    /**
     * The given time in millis with amount added to the Calendar field, e.g. (t, MINUTE, 15).
     */
    public static Calendar createCalendarWithDelay(long timeMillis, int field, int amount) {
        // Calendar.add carries into larger fields, so adding 15 minutes to 10:50 gives 11:05.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.add(field, amount);
        return calendar;
    }

    /**
     * Notification channels exist from Android O on; creating an existing channel again is a no-op.
     */
    public static void createNotificationChannel(Context context, int notificationId, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel shows the app name to the user and has default importance.
        manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * Disables the view and enables it again after the given millis, against double taps.
     */
    public static void disableViewTemporary(final View view, int millis) {
        view.setEnabled(false);
        // The re-enable is posted on the view, so it runs on the UI thread once millis have
        // passed.
        view.postDelayed(() -> view.setEnabled(true), millis);
    }

    /**
     * @return distance in meters
     */
    public static double distanceBetween(LatLng from, LatLng to) {
        // Both arguments must be non-null: toLocation maps null to null, and distanceTo is then
        // called on the result.
        return toLocation(from).distanceTo(toLocation(to));
    }

    public static double distanceBetween(Location from, Location to) {
        return from.distanceTo(to);
    }

    /**
     * Null-safe equals; nullsEqual tells whether two nulls count as equal.
     */
    public static boolean equals(Object a, Object b, boolean nullsEqual) {
        // If either side is null, the result is true only when both are null and nullsEqual is
        // set; e.g. (null, null, false) gives false and (null, "a", true) gives false.
        if (a == null || b == null) {
            return nullsEqual && a == b;
        }
        return a.equals(b);
    }

    public static Spanned fromHtml(String html) {
        // From Android N the two-argument fromHtml is used in legacy mode; older versions only
        // have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; the match compares fully qualified
        // class names.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the app's page in the Play Store app, or in the browser when the store is missing.
     */
    public static void openApplicationOnPlayStore(Context context) {
        String packageName = context.getPackageName();
        try {
            // The market scheme opens the Play Store app; with no activity to handle it, the web
            // page is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openUrlOnBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openApplicationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static void openUrlOnBrowser(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtils.e("Utils", "No browser to open " + url, e);
        }
    }

    public static double parseDouble(String value, double defaultValue) {
        try {
            // Same rule as parseInt: null or unparsable text returns defaultValue.
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String value, int defaultValue) {
        // trim lets " 12 " parse; a null value (NullPointerException) and bad text
        // (NumberFormatException) both land in the catch, e.g. parseInt("abc", 5) gives 5.
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * Every value goes in as its string form, as push payloads are read with getString.
     */
    public static Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Null values stay null; others go through String.valueOf, so 3 becomes "3".
            bundle.putString(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        return bundle;
    }

    public static LatLng toLatLng(Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static Location toLocation(LatLng latLng) {
        if (latLng == null) return null;
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * First level only: nested objects stay JSONObject/JSONArray values.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        // A null JSON object gives an empty map rather than null.
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSON null is stored as Java null instead of JSONObject.NULL, so callers can test
            // with == null.
            map.put(key, json.isNull(key) ? null : json.get(key));
        }
        return map;
    }

    /**
     * Shows text with every occurrence of part underlined.
     */
    public static void underlineText(TextView textView, String text, String part) {
        SpannableString spannable = new SpannableString(text);
        // An empty part would match at the same index forever, because the search would never
        // advance; a null or empty part leaves the text plain.
        if (part != null && !part.isEmpty()) {
            // The search resumes after the end of each match, so matches never overlap: "aa" in
            // "aaaa" underlines indexes 0 and 2.
            for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
                spannable.setSpan(new UnderlineSpan(), i, i + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
    }
}
