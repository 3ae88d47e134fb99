/*
 * Static helpers over one private SharedPreferences file, plus the app language, which is taken
 * from the device locale and limited to "EN" or "FR".
 */
package com.dralavik.drd.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralavik.drd.controller.helper.ConstHelper;

import java.util.Locale;

public class PreferencesManager {

    public static SharedPreferences getUserPreferences(Context context) {
        // Every getter and setter opens this same file, so keys share one namespace.
        return context.getSharedPreferences("store1.dat", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getUserPreferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        // apply() commits to memory at once and writes to disk in the background.
        getUserPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getUserPreferences(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        getUserPreferences(context).edit().putLong(key, value).apply();
    }

    @ConstHelper.SupportedLanguage
    public static String getAppLanguageIso(Context context) {
        // The context is not used; the result depends only on the device's default locale.
        return getCurrentLocaleLangIso();
    }

    @ConstHelper.SupportedLanguage
    private static String getCurrentLocaleLangIso() {
        // A device language of "fr" returns "FR". Any language not in the list, such as "de",
        // falls back to "EN".
        String deviceLanguageCode = Locale.getDefault().getLanguage();
        for (String languageCode : new String[]{"EN", "FR"}) {
            if (languageCode.equalsIgnoreCase(deviceLanguageCode))
                return languageCode;
        }
        return "EN";
    }
}
