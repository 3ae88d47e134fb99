// Stand-in for Crashlytics: there is no crash server, so breadcrumbs and reports go to the log and are kept.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    private static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<>());

    public static void log(String msg) {
        Log.d(TAG, msg);
        logs.add(msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
        exceptions.add(throwable);
    }

    /** The breadcrumbs logged so far, oldest first. */
    public static List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /** The non-fatal exceptions reported so far, oldest first. */
    public static List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(exceptions);
    }
}
