/*
 * Wraps android.util.Log in static methods that prefix each message with the calling class, method
 * and line, taken from the current stack. The methods differ only in level, tag, and optional
 * Throwable or explicit class. Each call first checks isDebug and only then builds the prefix.
 * File logging goes through a lazily created singleton: the static logToFile formats a
 * tab-separated line with a timestamp and passes it to the instance.
 */
package com.dralavik.drd.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressWarnings("unused")
public class LogUtils {

    public static final String LOG_TAG = "LogUtils";
    public static final String BUS_LINE_TAG = "BUS_LINE_TAG";

    /**
     * Constant switch checked by initLogsFile before any file setup.
     */
    public static final boolean IS_FILE_LOGS_ENABLED = false;

    private static final String[] TAGS_FILTER_ARRAY = {
            BUS_LINE_TAG
    };


    /**
     * Created on the first getInstance call, which only the static logToFile makes.
     */
    private static LogUtils instance;

    boolean canWrite = false;
    private String loggerFileName = "DralaVik-Logs.txt";
    private BufferedWriter write = null;
    private boolean isFirstLogToFile = true;
    private File toWriteFile, root;

    /**
     * Prevent direct instantiation
     */
    private LogUtils() {
        // Runs once, when getInstance first builds the singleton.
        initLogsFile();
    }

    private static LogUtils getInstance() {
        if (LogUtils.instance == null)
            LogUtils.instance = new LogUtils();
        return LogUtils.instance;
    }

    /**
     * Logs only the caller's location; the empty message adds no " - " suffix.
     */
    public static void here() {
        if (isDebug())
            Log.d(LOG_TAG, getFullMessage(null, ""));
    }

    /**
     * The given class's simple name replaces the class name found on the stack.
     */
    public static void here(Class<?> c) {
        if (isDebug())
            Log.d(LOG_TAG, getFullMessage(c, ""));
    }

    public static void d(String message) {
        if (isDebug())
            Log.d(LOG_TAG, getFullMessage(null, message));
    }

    /**
     * Tag overloads send to the caller's tag instead of LOG_TAG; the location prefix is still
     * added.
     */
    public static void d(String tag, String message) {
        if (isDebug())
            Log.d(tag, getFullMessage(null, message));
    }

    public static void d(String message, Throwable t) {
        if (isDebug())
            Log.d(LOG_TAG, getFullMessage(null, message), t);
    }

    public static void wtf(String message) {
        if (isDebug())
            Log.wtf(LOG_TAG, getFullMessage(null, message));
    }

    public static void wtf(String tag, String message) {
        if (isDebug())
            Log.wtf(tag, getFullMessage(null, message));
    }

    public static void i(String message) {
        if (isDebug())
            Log.i(LOG_TAG, getFullMessage(null, message));
    }

    public static void i(String tag, String message) {
        if (isDebug())
            Log.i(tag, getFullMessage(null, message));
    }

    public static void i(Class<?> c, String message) {
        if (isDebug())
            Log.i(LOG_TAG, getFullMessage(c, message));
    }

    public static void w(String message) {
        if (isDebug())
            Log.w(LOG_TAG, getFullMessage(null, message));
    }

    public static void w(String tag, String message) {
        if (isDebug())
            Log.w(tag, getFullMessage(null, message));
    }

    public static void w(String message, Throwable t) {
        if (isDebug())
            Log.w(LOG_TAG, getFullMessage(null, message), t);
    }

    public static void e(String message) {
        if (isDebug())
            Log.e(LOG_TAG, getFullMessage(null, message));
    }

    public static void e(Class<?> c, String message) {
        if (isDebug())
            Log.e(LOG_TAG, getFullMessage(c, message));
    }

    public static void e(Class<?> c, Throwable t) {
        if (isDebug())
            Log.e(LOG_TAG, getFullMessage(c, ""), t);
    }

    public static void e(String message, Throwable t) {
        if (isDebug())
            Log.e(LOG_TAG, getFullMessage(null, message), t);
    }

    public static void e(String tag, String message) {
        if (isDebug())
            Log.e(tag, getFullMessage(null, message));
    }

    public static void e(String tag, String message, Throwable t) {
        if (isDebug())
            Log.e(tag, getFullMessage(null, message), t);
    }

    public static void v(String message) {
        if (isDebug())
            Log.v(LOG_TAG, getFullMessage(null, message));
    }

    public static void v(String tag, String message) {
        if (isDebug())
            Log.v(tag, getFullMessage(null, message));
    }

    private static String getFullMessage(Class<?> c, String message) {
        // Index 4 skips the stack-walking frames, getFullMessage itself and the one public
        // LogUtils method that called it, and lands on the code that invoked LogUtils. Adding
        // another wrapper layer between them would report the wrong caller.
        int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
        String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
        // split takes a regex, so the dot is escaped. "com.dralavik.drd.Foo" gives "Foo".
        String[] classNamePathParts = Thread.currentThread().getStackTrace()[4].getClassName().split("\\.");
        String className;
        // Class name precedence: the explicit class c first, then the last dotted segment of the
        // stack class name, then the full name.
        if (c != null)
            className = c.getSimpleName();
        else if (classNamePathParts.length > 0)
            className = classNamePathParts[classNamePathParts.length - 1];
        else
            className = Thread.currentThread().getStackTrace()[4].getClassName();

        // Gives, for example, "Foo.bar:42 - hello"; a null or empty message gives just
        // "Foo.bar:42".
        return className + "." + methodName + ":" + lineNumber +
                (message != null && message.length() > 0 ? " - " + message : "");
    }

    /**
     * Returns the constant false, so every logging method above returns without calling Log or
     * walking the stack.
     */
    private static boolean isDebug() {
        return false;
    }


    public static void logToFile(String TAG, String message) {
        // The line has the form TAG, tab, timestamp, two tabs, message.
        LogUtils.getInstance().logToFile(TAG + '\t' + getLoggingTime() + "\t\t" + message);
    }

    private void logToFile(String message) {
        if (!canWrite) return;
    }


    private static String getLoggingTime() {
        Calendar cal = Calendar.getInstance();

        // The pattern is day-month-year, then 12-hour time with an AM/PM marker. A new formatter
        // is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
        return simpleDateFormat.format(cal.getTime());
    }

    private void initLogsFile() {
        // Returns at once while IS_FILE_LOGS_ENABLED is false.
        if (!IS_FILE_LOGS_ENABLED) return;

    }
}
