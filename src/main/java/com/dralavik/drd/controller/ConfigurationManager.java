/*
 * Holds the remote settings in one static map that starts with the defaults below and is shared by
 * every caller. initialize starts a background fetch that writes each server value over its
 * default, and then checks whether the app must or may update. The static getters read the map
 * without needing the instance. Text values are turned into ints at each read, with 0 when a name
 * is missing.
 */
package com.dralavik.drd.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.response.ConfigurationItemResponse;
import com.dralavik.drd.events.UpdateRequiredEvent;
import com.dralavik.drd.ui.DralaVikApp;
import com.dralavik.drd.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remote configuration: the name/value pairs of the backend's admin/configuration, loaded once in
 * the background when the app starts. Until they arrive (or when a name is missing) the defaults
 * below answer. Distances are in meters, durations in minutes.
 */
public class ConfigurationManager extends SingletonManager {

    /**
     * ConcurrentHashMap, because the fetch thread writes into the map while other threads may read
     * it.
     */
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    static {
        VALUES.put("DESTINATION_EXPIRATION_TIME", "30");
        VALUES.put("REQUEST_EXPIRATION_TIME", "10");
        VALUES.put("TRIP_PROPOSITION_EXPIRATION_DURATION", "15");
        VALUES.put("TRIP_SEARCH_RADIUS", "500");
        VALUES.put("USER_SEARCH_RADIUS", "5000");
        VALUES.put("WIN_BOARDED_HOPIZ_DISTANCE", "1000");
        VALUES.put("WIN_LOTTERY_DISTANCE", "2500");
        VALUES.put("MAX_DAILY_LOTTERY", "5");
        VALUES.put("LOTTERY_AVAILABLE", "true");
        // Version codes below ANDROID_MIN_VERSION must update, below ANDROID_LATEST_VERSION may.
        VALUES.put("ANDROID_MIN_VERSION", "0");
        // With both versions at "0", no non-negative version code falls below them, so the update
        // state stays 0 until the server sends real values.
        VALUES.put("ANDROID_LATEST_VERSION", "0");
    }

    private final Context context;
    private final ApiManager apiManager;

    public static ConfigurationManager getInstance() {
        return getInstance(ConfigurationManager.class);
    }

    public static void initialize(DralaVikApp application, ApiManager apiManager) {
        // The fetch starts and this returns at once, so the defaults answer until the items have
        // been written in.
        new ConfigurationManager(application, apiManager).loadConfiguration();
    }

    private ConfigurationManager(Context context, ApiManager apiManager) {
        super(false);
        this.context = context;
        this.apiManager = apiManager;
    }

    /**
     * Once loaded, a required or offered update is announced with a sticky UpdateRequiredEvent.
     * A failed load is tracked and the defaults stay.
     */
    private void loadConfiguration() {
        // The Retrofit call below runs synchronously, so it blocks a worker of AsyncTask's shared
        // pool and not the caller.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                // Retrofit gives a null body for a non-successful HTTP response, which the null
                // check below turns into keeping the defaults.
                List<ConfigurationItemResponse> items = apiManager.getDralaVikService().fetchConfiguration().execute().body();
                if (items != null) {
                    for (ConfigurationItemResponse item : items) {
                        // ConcurrentHashMap rejects null keys and values. Names with no default
                        // are added, and names that already exist are replaced.
                        if (item.getName() != null && item.getValue() != null) {
                            VALUES.put(item.getName(), item.getValue());
                        }
                    }
                }
                // This runs after the merge, so the server's version limits are the ones compared.
                // A sticky event still reaches subscribers that register later.
                int updateState = checkApplicationUpdateState();
                if (updateState != 0) {
                    new UpdateRequiredEvent(updateState).fireSticky();
                }
            } catch (Throwable e) {
                // Network and parsing errors end up here. Entries already merged stay, and the
                // rest keep their defaults.
                TrackersManager.trackHandledException(e);
            }
        });
    }

    public String getString(String name) {
        return VALUES.get(name);
    }

    /**
     * Goes through intValue, which passes 0 as the fallback to Utils.parseInt for a missing name.
     */
    public int getInt(String name) {
        return intValue(name);
    }

    /**
     * @return 0 up to date, 1 an update is offered, 2 an update is required.
     */
    @SuppressWarnings("deprecation")
    public int checkApplicationUpdateState() {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // If the version code can't be read, the app is reported as up to date.
            return 0;
        }
        // With min 42 and latest 45, version 40 gives 2 and version 43 gives 1. Both comparisons
        // are strict, so version 45 gives 0.
        if (versionCode < getInt("ANDROID_MIN_VERSION")) return 2;
        return versionCode < getInt("ANDROID_LATEST_VERSION") ? 1 : 0;
    }

    private static int intValue(String name) {
        return Utils.parseInt(VALUES.get(name), 0);
    }

    public static int getDestinationExpirationTime() {
        return intValue("DESTINATION_EXPIRATION_TIME");
    }

    public static int getRequestExpirationTime() {
        return intValue("REQUEST_EXPIRATION_TIME");
    }

    public static int getTripPropostionExpirationDuration() {
        return intValue("TRIP_PROPOSITION_EXPIRATION_DURATION");
    }

    public static int getTripSearchRadius() {
        return intValue("TRIP_SEARCH_RADIUS");
    }

    public static int getWinBoardedHopizDistance() {
        return intValue("WIN_BOARDED_HOPIZ_DISTANCE");
    }

    public static int getWinLotteryDistance() {
        return intValue("WIN_LOTTERY_DISTANCE");
    }

    public static boolean isLotteryAvailable() {
        // parseBoolean is true only for "true" in any case, so a missing or odd value turns the
        // lottery off.
        return Boolean.parseBoolean(VALUES.get("LOTTERY_AVAILABLE"));
    }
}
