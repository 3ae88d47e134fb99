/*
 * Static helpers that convert between the server's wire formats and app values. They cover
 * required-field checks, turning response objects into models, image URLs, colors, HH:mm times,
 * space-separated coordinates, and the string codes for user mode, trip request state, journey
 * type and week day. Several come in parse/form pairs that invert each other for known values.
 * Unknown input falls back to a default constant or null, as each method shows. Color and time
 * parsing report failures to TrackersManager and return a fallback value instead of throwing.
 */
package com.dralavik.drd.controller.network;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.controller.network.retrofit.ApiServices;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NotificationsConfig;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Time;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.utils.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ParseUtils {
    /**
     * Both fields are zero-padded to two digits, so hour 7 and minute 5 give "07:05".
     */
    private static final String FORMAT_TIME = "%1$02d:%2$02d";

    @NonNull
    public static <T> T getRequiredValue(@Nullable T value, String key, String message) {
        if (value == null) {
            throw new RuntimeException("Missing required value for field [" + key + "] from class [" + message + "]");
        }
        return value;
    }

    @Nullable
    public static <T> ArrayList<T> parseModelResponseList(@Nullable List<? extends ResponseModel<T>> source) {
        if (source == null) {
            return null;
        }
        ArrayList<T> output = new ArrayList<>(source.size());
        for (ResponseModel<T> model : source) {
            T nextValue = model.toModel();
            if (nextValue == null) {
                continue;
            }
            output.add(nextValue);
        }
        return output;
    }

    public static String formImageUrl(String data) {
        // Null, empty and the literal text "null" in any case all give null. Otherwise "abc.png"
        // becomes the base URL followed by "file/abc.png".
        if (TextUtils.isEmpty(data) || "null".equalsIgnoreCase(data)) {
            return null;
        }
        return ApiServices.getBaseUrl() + "file/" + data;
    }

    public static String fromColor(int color) {
        // The hex text has no '#' and no leading zeros, and it keeps the alpha byte, so 0xFF112233
        // gives "ff112233".
        return Integer.toHexString(color);
    }

    public static int parseColor(String color) {
        // The fallback -1 is the int for opaque white (0xFFFFFFFF). It is returned for empty input
        // and for text that Color.parseColor rejects.
        int result = -1;
        try {
            if (!TextUtils.isEmpty(color)) {
                if (color.startsWith("#")) {
                    result = Color.parseColor(color);
                } else {
                    result = Color.parseColor("#" + color);
                }
            }
        } catch (IllegalArgumentException e) {
            TrackersManager.trackHandledException(e);
        }
        return result;
    }

    public static Time parseTime(@Nullable String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // "08:30" gives Time(8, 30), and any extra components such as ":15" are ignored. A
            // missing colon or non-numeric part is caught here and yields null.
            String[] components = data.split(":");
            int hour = Integer.parseInt(components[0]);
            int minute = Integer.parseInt(components[1]);
            return new Time(hour, minute);
        } catch (Throwable throwable) {
            TrackersManager.trackHandledException(throwable);
        }
        return null;
    }

    public static String formTime(@Nullable Time time) {
        if (time == null) {
            return null;
        }
        return String.format(Locale.US, FORMAT_TIME, time.getHour(), time.getMinute());
    }

    public static LatLng toLatLng(String data) {
        if (data == null) {
            return null;
        }
        // Unlike parseTime, nothing is caught here: "48.85 2.35" gives latitude 48.85 and
        // longitude 2.35, but an empty or single-value string throws.
        String[] components = data.split(" ");
        double latitude = Double.parseDouble(components[0]);
        double longitude = Double.parseDouble(components[1]);
        return new LatLng(latitude, longitude);
    }

    @Profile.Mode
    public static int parseMode(String nextString) {
        // Matching is exact and case-sensitive, so null or "driver" give MODE_UNDEFINED.
        if (TextUtils.equals(nextString, "DRIVER")) {
            return Profile.MODE_DRIVER;
        } else if (TextUtils.equals(nextString, "PEDESTRIAN")) {
            return Profile.MODE_PEDESTRIAN;
        }
        return Profile.MODE_UNDEFINED;
    }

    public static String formMode(@Profile.Mode int mode) {
        // MODE_UNDEFINED and any other unlisted value map to null.
        switch (mode) {
            case Profile.MODE_DRIVER:
                return "DRIVER";
            case Profile.MODE_PEDESTRIAN:
                return "PEDESTRIAN";
            default:
                return null;
        }
    }


    @TripRequest.State
    public static int parseTripRequestState(String nextString) {
        // A switch on a String throws NullPointerException for null input. Any other unrecognized
        // text gives STATE_UNKNOWN.
        switch (nextString) {
            case "ACCEPTED": {
                return TripRequest.STATE_ACCEPTED;
            }
            case "REQUESTED": {
                return TripRequest.STATE_REQUESTED;
            }
            case "REJECTED": {
                return TripRequest.STATE_REJECTED;
            }
            case "CANCELED": {
                return TripRequest.STATE_CANCELED;
            }
            case "CANCELED_AFTER_ACCEPTED": {
                return TripRequest.STATE_CANCELED_AFTER_ACCEPTED;
            }
            case "BOARDED": {
                return TripRequest.STATE_BOARDED;
            }
            case "ARRIVED": {
                return TripRequest.STATE_ARRIVED;
            }
            default: {
                return TripRequest.STATE_UNKNOWN;
            }
        }
    }

    @Journey.JourneyType
    public static int mapJourneyType(String data) {
        // Anything other than "H_W", including null, maps to JOURNEY_WORK_TO_HOME.
        if (TextUtils.equals("H_W", data)) {
            return Journey.JOURNEY_HOME_TO_WORK;
        } else {
            return Journey.JOURNEY_WORK_TO_HOME;
        }
    }

    public static String mapJourneyType(@Journey.JourneyType int journeyType) {
        // Other int values give null.
        if (journeyType == Journey.JOURNEY_HOME_TO_WORK) {
            return "H_W";
        }
        if (journeyType == Journey.JOURNEY_WORK_TO_HOME) {
            return "W_H";
        }
        return null;
    }

    @NotificationsConfig.WeekDay
    public static int mapWeekDay(String data) {
        // The results are Calendar day constants. Any unmatched text, including null, falls
        // through to THURSDAY.
        if (TextUtils.equals(data, "FRIDAY")) {
            return Calendar.FRIDAY;
        } else if (TextUtils.equals(data, "SATURDAY")) {
            return Calendar.SATURDAY;
        } else if (TextUtils.equals(data, "SUNDAY")) {
            return Calendar.SUNDAY;
        } else if (TextUtils.equals(data, "MONDAY")) {
            return Calendar.MONDAY;
        } else if (TextUtils.equals(data, "TUESDAY")) {
            return Calendar.TUESDAY;
        } else if (TextUtils.equals(data, "WEDNESDAY")) {
            return Calendar.WEDNESDAY;
        } else {
            return Calendar.THURSDAY;
        }
    }


    public static String mapWeekDay(@NotificationsConfig.WeekDay int weekday) {
        // Ints outside the seven Calendar day constants give null.
        switch (weekday) {
            case Calendar.FRIDAY:
                return "FRIDAY";
            case Calendar.SATURDAY:
                return "SATURDAY";
            case Calendar.SUNDAY:
                return "SUNDAY";
            case Calendar.MONDAY:
                return "MONDAY";
            case Calendar.TUESDAY:
                return "TUESDAY";
            case Calendar.WEDNESDAY:
                return "WEDNESDAY";
            case Calendar.THURSDAY:
                return "THURSDAY";
        }
        return null;
    }

    public static String toCSV(List<String> list) {
        StringBuilder builder = new StringBuilder();
        // Null or empty lists give null. Otherwise each value gets a trailing comma and the last
        // comma is removed, so ["a","b"] gives "a,b". Commas inside values are not escaped.
        if (ListUtils.isEmpty(list)) {
            return null;
        }
        for (String value : list) {
            builder.append(value).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public static <T> T clone(Object object, Class<T> clazz) {
        // Copies by serializing to JSON and back, so only fields Gson writes survive. Because
        // clazz may differ from the source class, matching field names also let this convert
        // between types.
        Gson gson = new Gson();
        String data = gson.toJson(object);
        return gson.fromJson(data, clazz);
    }
}
