/*
 * Bridges the app to the Waze navigation SDK and turns the SDK's callbacks into app state.
 * navigateToWaze either brings up an already connected session or starts the SDK with a Messenger
 * that wraps messageHandler and a PendingIntent back to HomeActivity_. The handler then drives
 * everything else: a connection status message sets isSessionOpened and either sends the stored
 * destination as a drive request or tears the session down. Route messages carry GeoJSON that is
 * parsed into points, encoded as a polyline and handed to TripManager. isSessionOpened and
 * destinationLatLng are shared between the entry methods and the handler.
 */
package com.dralavik.drd.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.dralavik.drd.events.WazeStateChangedEvent;
import com.dralavik.drd.ui.home.HomeActivity_;
import com.dralavik.drd.utils.LogUtils;
import com.sollevel.sdk.WazeSDKManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OuiWazeManager {
    private static OuiWazeManager ourInstance = new OuiWazeManager();
    /**
     * Set by initWazeSDK and read when the connection status arrives, so the drive request can be
     * sent once the session is open; cleared on termination so no later request is sent.
     */
    LatLng destinationLatLng;

    /**
     * Written only by terminateWazeConnection and by the CONNECTION_STATUS branch of
     * messageHandler.
     */
    boolean isSessionOpened = false;

    private OuiWazeManager() {
    }

    public static OuiWazeManager getInstance() {
        return ourInstance;
    }

    public boolean isWazeConnected() {
        return isSessionOpened;
    }

    /**
     * When connected, returns true at once and ignores wazeLatLng. Otherwise returns whatever
     * initSDK reports, and navigation starts later, when the handler receives the connection
     * status.
     */
    public boolean navigateToWaze(Context activity, LatLng wazeLatLng) {
        if (isWazeConnected()) {
            WazeSDKManager.getInstance().openWaze();
            return true;
        } else {
            return initWazeSDK(activity, wazeLatLng);
        }
    }

    /**
     * Also called from the handler when the SDK reports a closed session. An empty string passed
     * to TripManager clears any route line drawn earlier.
     */
    public void terminateWazeConnection() {
        isSessionOpened = false;
        destinationLatLng = null;
        WazeSDKManager.getInstance().terminateSDK();
        TripManager.getInstance(TripManager.class).updateWazePolyline("");
    }

    private boolean initWazeSDK(Context activityContext, LatLng wazeLatLng) {
        destinationLatLng = wazeLatLng;

        Intent intent = new Intent(activityContext, HomeActivity_.class);
        // These flags bring an existing HomeActivity_ back to the front instead of stacking a new
        // copy when the SDK fires the PendingIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


        // Request code 1 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each init and
        // refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(activityContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Messenger mMessenger = new Messenger(messageHandler);
        // The SDK takes longitude before latitude, the reverse of LatLng's order.
        return WazeSDKManager.getInstance().initSDK(activityContext, mMessenger, pendingIntent, wazeLatLng.longitude, wazeLatLng.latitude, null);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, so
     * getInstance must first be reached on a thread with a Looper.
     */
    Handler messageHandler = new Handler() {

        private static final String TAG = "MessageHandler";

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.v(TAG, msg.toString());
            int messageType = msg.what;
            String messageResponse;
            // msg.what is used as the ordinal of Waze_Message, so the SDK's codes must match that
            // enum's order.
            switch (WazeSDKManager.Waze_Message.values()[messageType]) {
                case Waze_Message_CONNECTION_STATUS:
                    messageResponse = msg.getData().getString("STATUS");
                    // Boolean.valueOf gives true only for "true" in any letter case. A null or any
                    // other string gives false and leads to termination.
                    isSessionOpened = Boolean.valueOf(messageResponse);
                    LogUtils.v(TAG, "Waze_Message_CONNECTION_STATUS : IsConnected: " + isSessionOpened);
                    // Check whether user has activated the Waze App
                    if (!isSessionOpened) {
                        terminateWazeConnection();
                    } else if (destinationLatLng != null) {
                        WazeSDKManager.getInstance().driveRequest(destinationLatLng.longitude, destinationLatLng.latitude);
                    }
                    // Fired for both outcomes, after isSessionOpened has been updated.
                    new WazeStateChangedEvent(isSessionOpened).fire();
                    break;
                case Waze_Message_ETA:
                    messageResponse = msg.getData().getString("ETA_MINUTES");
                    LogUtils.v(TAG, "Waze_Message_CONNECTION_STATUS : strETA: " + messageResponse);
                    break;
                case Waze_Message_INSTRUCTION:
                    messageResponse = msg.getData().getString("INSTRUCTION");
                    try {
                        int instructionCode = Integer.valueOf(messageResponse);
                        LogUtils.v(TAG, "Waze_Message_CONNECTION_STATUS : instructionCode: " + instructionCode);
                    } catch (Exception e) {
                        // parse error
                    }
                    break;
                case Waze_Message_INSTRUCTION_EXIT:
                    messageResponse = msg.getData().getString("INSTRUCTION_EXIT");
                    try {
                        int exitCode = Integer.valueOf(messageResponse);
                    } catch (NumberFormatException e) {
                        // parse error
                    }
                    LogUtils.v(TAG, "INSTRUCTION EXIT MSG : " + messageResponse);
                    break;
                case Waze_Message_DISTANCE:
                    messageResponse = msg.getData().getString("DISTANCE_METERS");
                    String messageResponseDISPLAY = msg.getData().getString("DISTANCE_DISPLAY");
                    LogUtils.v(TAG, "Distance MSG : " + messageResponse + " Meters");
                    LogUtils.v(TAG, "Distance MSG DISPLAY : " + messageResponseDISPLAY);
                    break;
                case Waze_Message_ROUTE:
                    messageResponse = msg.getData().getString("GeoJson");
                    LogUtils.v(TAG, "Distance MSG DISPLAY : " + messageResponse);
                    onUpdateRoute(messageResponse);
                    break;
            }
        }
    };

    private void onUpdateRoute(String geoJson) {
        ArrayList<LatLng> path = parseWazeRouteLine(geoJson);
        if (null != path) {
            String encodedPolyline = PolyUtil.encode(path);
            TripManager.getInstance(TripManager.class).updateWazePolyline(encodedPolyline);
        }
    }

    private static ArrayList<LatLng> parseWazeRouteLine(String wazeRouteLineJson) {
        try {
            ArrayList<LatLng> path = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(wazeRouteLineJson);
            JSONObject jsonObjectGeometry = jsonObject.getJSONObject("geometry");
            JSONArray jsonArrayCoordinates = jsonObjectGeometry.getJSONArray("coordinates");
            for (int i = 0; i < jsonArrayCoordinates.length(); i++) {
                JSONArray jsonArray2 = jsonArrayCoordinates.getJSONArray(i);
                // GeoJSON stores each point as [longitude, latitude], so the indices are swapped:
                // [2.35, 48.85] becomes LatLng(48.85, 2.35).
                path.add(new LatLng(jsonArray2.getDouble(1), jsonArray2.getDouble(0)));
            }
            return path;

        } catch (JSONException e) {
            // Malformed JSON or a missing "geometry" or "coordinates" key yields null, and
            // onUpdateRoute then leaves the current polyline unchanged.
            return null;
        }
    }
}
