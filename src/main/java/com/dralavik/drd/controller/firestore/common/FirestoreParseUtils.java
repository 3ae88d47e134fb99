/*
 * Static helpers that turn Firestore field values and mapped response lists into app model types.
 */
package com.dralavik.drd.controller.firestore.common;

import androidx.annotation.RestrictTo;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.GeoPoint;
import com.dralavik.drd.model.earning.BusLineAward;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.Utils;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class FirestoreParseUtils {


    /*
    * Data Types Parser
    * */
    public static LatLng toLatLng(GeoPoint geoPoint) {
        // A missing GeoPoint maps to a null LatLng instead of throwing.
        if (geoPoint == null) return null;
        return new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    public static BusLineAward.AwardTime toAwardTime(String time) {
        // "8:30" splits into "8" and "30" and becomes AwardTime(8, 30); a string without a colon
        // throws ArrayIndexOutOfBoundsException, and a null string throws NullPointerException.
        String[] split = time.split(":");
        return new BusLineAward.AwardTime(Utils.parseInt(split[0], 0), Utils.parseInt(split[1], 0));
    }

    public static <T, R extends FSResponse<T>> ArrayList<T> parseList(ArrayList<R> items, Class<T> clazz) {
        // Input that ListUtils.isEmpty treats as empty yields a new empty list, never null.
        if (ListUtils.isEmpty(items)) {
            return new ArrayList<>();
        }
        // One model per item, in the same order as the input list.
        ArrayList<T> parsedList = new ArrayList<>(items.size());

        for (FSResponse<T> item : items) {
            parsedList.add(item.toModel());
        }

        return parsedList;
    }


}
