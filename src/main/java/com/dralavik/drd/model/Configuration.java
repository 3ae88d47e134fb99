/*
 * Wraps a string-to-string map of configuration values and offers typed lookups that report parse
 * failures to TrackersManager and return CONFIG_INVALID instead of throwing.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralavik.drd.controller.TrackersManager;

import java.util.Map;

public class Configuration implements Parcelable {

    public static final int CONFIG_INVALID = Integer.MIN_VALUE;
    private Map<String, String> configMap;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public boolean hasKey(String key) {
        return configMap.containsKey(key);
    }

    public String getString(String key) {
        return configMap.get(key);
    }

    /**
     * A missing key yields a null string, which Integer.parseInt rejects with
     * NumberFormatException, so it also lands in the catch and returns CONFIG_INVALID.
     */
    public int getInt(String key) {
        try {
            return Integer.parseInt(configMap.get(key));
        } catch (NumberFormatException e) {
            TrackersManager.trackHandledException(new RuntimeException("Failed to load int configuration " + key + " with value[" + configMap.get(key) + "]"));
            return CONFIG_INVALID;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(configMap.get(key));
        } catch (NumberFormatException | NullPointerException e) {
            TrackersManager.trackHandledException(new RuntimeException("Failed to load double configuration " + key + " with value[" + configMap.get(key) + "]"));
            return (double) CONFIG_INVALID;
        }
    }
}
