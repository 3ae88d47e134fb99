package com.dralavik.drd.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public abstract class DeviceUtils {

    /**
     * @return screen height in pixels
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return screen width in pixels
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Logs the SHA-1 of each certificate the app is signed with (needed when registering the app
     * with Facebook or Google). Failures are only logged.
     */
    @SuppressWarnings("deprecation")
    public static void printSha1(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null) return;
            for (Signature signature : signatures) {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    if (hex.length() > 0) hex.append(':');
                    hex.append(String.format("%02X", b));
                }
                LogUtils.d("DeviceUtils", "SHA1: " + hex);
            }
        } catch (Exception e) {
            LogUtils.e("DeviceUtils", "printSha1 failed", e);
        }
    }
}
