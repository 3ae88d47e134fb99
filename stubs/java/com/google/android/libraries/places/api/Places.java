// Stand-in for the Google Places SDK entry point: remembers that it was initialised (no Places server is used).
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
