// Stand-in for the Waze SDK manager (beside the SDK's Utils). Waze is another program and no link to it is
// made here: with no Waze app installed, initSDK reports "not connected" through the Messenger and returns
// false; with Waze installed it opens Waze's navigation deep link instead and returns true.
package com.sollevel.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class WazeSDKManager {
    private static final String WAZE_PACKAGE = "com.waze";
    private static final WazeSDKManager instance = new WazeSDKManager();

    /** The kinds of message sent to the Messenger; Message.what is the ordinal. */
    public enum Waze_Message {
        Waze_Message_CONNECTION_STATUS,
        Waze_Message_ETA,
        Waze_Message_INSTRUCTION,
        Waze_Message_INSTRUCTION_EXIT,
        Waze_Message_DISTANCE,
        Waze_Message_ROUTE
    }

    private Context context;

    private WazeSDKManager() {
    }

    public static WazeSDKManager getInstance() {
        return instance;
    }

    public boolean initSDK(Context context, Messenger messenger, PendingIntent returnIntent, double longitude, double latitude, String secretKey) {
        this.context = context.getApplicationContext();
        if (!isWazeInstalled()) {
            Bundle data = new Bundle();
            data.putString("STATUS", "false");
            Message message = Message.obtain(null, Waze_Message.Waze_Message_CONNECTION_STATUS.ordinal());
            message.setData(data);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                // The app's own handler has gone: nobody to tell.
            }
            return false;
        }
        driveRequest(longitude, latitude);
        return true;
    }

    public void driveRequest(double longitude, double latitude) {
        if (context == null || !isWazeInstalled()) return;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + latitude + "," + longitude + "&navigate=yes"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void openWaze() {
        if (context == null) return;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(WAZE_PACKAGE);
        if (launch != null) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void terminateSDK() {
        context = null;
    }

    private boolean isWazeInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WAZE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
