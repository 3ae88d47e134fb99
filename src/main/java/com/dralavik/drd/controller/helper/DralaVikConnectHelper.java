/*
 * Turns an incoming deep-link Uri into a DralaVikConnectModel and then tells callers what that
 * link asks for. generateDralaVikModel copies each query parameter into the model as a raw string
 * and turns the mode text into a Profile mode. The should* predicates decide between switching
 * mode, adding a car, starting a trip and searching a trip. getLatLng and getCar turn the strings
 * into typed objects and return null when required input is missing or cannot be parsed.
 */
package com.dralavik.drd.controller.helper;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Car;
import com.dralavik.drd.model.Profile;

/**
 * DralaVikConnect helper
 *
 */
public abstract class DralaVikConnectHelper {

    public static final String URI_INTENT_KEY_MODE = "userMode";
    public static final String URI_INTENT_KEY_LAT = "latitude";
    public static final String URI_INTENT_KEY_LNG = "longitude";
    public static final String URI_INTENT_KEY_CAR_BRAND = "carBrand";
    public static final String URI_INTENT_KEY_CAR_MODEL = "carModel";
    public static final String URI_INTENT_KEY_CAR_PLATE_NUMBER = "carPlateNumber";
    public static final String URI_INTENT_KEY_CAR_COLOR = "carColor";
    public static final String URI_INTENT_KEY_TRIP_ID = "tripId";

    public static class DralaVikConnectModel {
        @Profile.Mode
        public int userMode;
        public String latitude;
        public String longitude;
        public String carBrand;
        public String carModel;
        public String carPlateNumber;
        public String carColor;
        public String tripId;

        /**
         * Returns false when the link had no mode parameter, because generateDralaVikModel then
         * copies the current mode from UserManager, unless that mode changes between the two
         * calls.
         */
        public boolean shouldSwitchMode(Context context) {
            return userMode != UserManager.getMode(context);
        }

        public boolean shouldAddCar() {
            // 1 = driver mode
            return carBrand != null && carModel != null && Profile.MODE_DRIVER == userMode;
        }

        public boolean shouldStartTrip() {
            return latitude != null && longitude != null && Profile.MODE_DRIVER == userMode;
        }

        public boolean shouldSearchTrip() {
            // 2 = passenger mode
            return tripId != null && Profile.MODE_PEDESTRIAN == userMode;
        }

        /**
         * Example: "48.85" and "2.35" give LatLng(48.85, 2.35). A null or non-numeric value makes
         * parseDouble throw, so the method returns null instead of a partial result.
         */
        public LatLng getLatLng() {
            try {
                double lat = Double.parseDouble(latitude);
                double lng = Double.parseDouble(longitude);
                return new LatLng(lat, lng);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Brand and model are required, but plate number and color are optional: the plate may
         * stay null and the color falls back to black.
         */
        public Car getCar() {
            if (carBrand != null && carModel != null) {
                Car car = new Car();
                car.setBrand(carBrand);
                car.setModel(carModel);
                car.setNumber(carPlateNumber);
                int color;
                try {
                    // Any throwable from parsing, for example an unrecognised color name, leaves
                    // the car black instead of failing.
                    color = Color.parseColor(carColor);
                } catch (Throwable t) {
                    color = Color.BLACK;
                }
                car.setColor(color);
                return car;
            }
            return null;
        }
    }

    /**
     * Returns null only for a null Uri. Any parameter absent from the query leaves its field null,
     * which the should* predicates and getters treat as "not requested".
     */
    public static DralaVikConnectModel generateDralaVikModel(Context context, Uri uri) {
        if (uri == null) return null;
        DralaVikConnectModel dralaVikConnectModel = new DralaVikConnectModel();
        String mode = uri.getQueryParameter(URI_INTENT_KEY_MODE);
        if (mode == null) {
            //get current user mode
            dralaVikConnectModel.userMode = UserManager.getMode(context);
        } else if ("DRIVER".equalsIgnoreCase(mode)) {
            // Matching ignores case, so "driver" and "Driver" both select driver mode. Every other
            // value, such as "passenger" or an empty string, falls through to pedestrian mode.
            dralaVikConnectModel.userMode = Profile.MODE_DRIVER;
        } else {
            dralaVikConnectModel.userMode = Profile.MODE_PEDESTRIAN;
        }
        //lat-lng
        dralaVikConnectModel.latitude = uri.getQueryParameter(URI_INTENT_KEY_LAT);
        dralaVikConnectModel.longitude = uri.getQueryParameter(URI_INTENT_KEY_LNG);
        //car
        dralaVikConnectModel.carBrand = uri.getQueryParameter(URI_INTENT_KEY_CAR_BRAND);
        dralaVikConnectModel.carModel = uri.getQueryParameter(URI_INTENT_KEY_CAR_MODEL);
        dralaVikConnectModel.carPlateNumber = uri.getQueryParameter(URI_INTENT_KEY_CAR_PLATE_NUMBER);
        dralaVikConnectModel.carColor = uri.getQueryParameter(URI_INTENT_KEY_CAR_COLOR);
        //tripId
        dralaVikConnectModel.tripId = uri.getQueryParameter(URI_INTENT_KEY_TRIP_ID);

        return dralaVikConnectModel;
    }
}
