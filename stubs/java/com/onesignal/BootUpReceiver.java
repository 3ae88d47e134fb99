// Stand-in for the OneSignal SDK's BootUpReceiver: without a push server there are no notifications to restore at boot.
package com.onesignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
