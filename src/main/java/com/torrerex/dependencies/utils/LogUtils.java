package com.torrerex.dependencies.utils;

import android.util.Log;

/**
 * The app's logger. The first argument of d/i/w/e is the tag when more arguments follow;
 * the *Tag variants always take a tag. Debug output is written only while the debug log is on;
 * warnings and errors always are. Tracker and closed-function logs follow their own switches.
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "LogUtils";
    /**
     * There is one shared config. Every method reads its switch on each call, so a change applies
     * at once.
     */
    private static final LogConfig CONFIG = new LogConfig();

    private LogUtils() {
    }

    public static LogConfig getConfig() {
        return CONFIG;
    }

    public static void d(Object... contents) {
        if (CONFIG.isLog()) print(Log.DEBUG, contents);
    }

    public static void i(Object... contents) {
        if (CONFIG.isLog()) print(Log.INFO, contents);
    }

    public static void w(Object... contents) {
        print(Log.WARN, contents);
    }

    public static void e(Object... contents) {
        print(Log.ERROR, contents);
    }

    public static void dTag(String tag, Object... contents) {
        if (CONFIG.isLog()) Log.println(Log.DEBUG, tag, join(contents, 0));
    }

    public static void iTag(String tag, Object... contents) {
        if (CONFIG.isLog()) Log.println(Log.INFO, tag, join(contents, 0));
    }

    public static void wTag(String tag, Object... contents) {
        Log.println(Log.WARN, tag, join(contents, 0));
    }

    public static void eTag(String tag, Object... contents) {
        Log.println(Log.ERROR, tag, join(contents, 0));
    }

    /** Logs a caught exception with its stack trace; tag is a string or the object that caught it. */
    public static void catchException(Object tag, Throwable e) {
        // A String is used as the tag. Null falls back to DEFAULT_TAG. Any other object gives the
        // simple name of its class.
        String t = tag instanceof String ? (String) tag : tag == null ? DEFAULT_TAG : tag.getClass().getSimpleName();
        Log.w(t, "catchException", e);
    }

    public static void trackerLog(String tag, String msg) {
        if (CONFIG.isTrackerLog()) Log.d(tag, msg);
    }

    public static void closedFunctionLog(Object tag, String msg) {
        if (CONFIG.isClosedFunctionLog()) {
            // A non-String tag becomes text through String.valueOf, so null becomes "null".
            Log.d(tag instanceof String ? (String) tag : String.valueOf(tag), msg);
        }
    }

    private static void print(int priority, Object[] contents) {
        // The first item is a tag only when it is a String and more items follow. d("x") logs "x"
        // under DEFAULT_TAG; d("Tag", "x") logs "x" under "Tag".
        if (contents != null && contents.length > 1 && contents[0] instanceof String) {
            Log.println(priority, (String) contents[0], join(contents, 1));
        } else {
            Log.println(priority, DEFAULT_TAG, join(contents, 0));
        }
    }

    private static String join(Object[] contents, int from) {
        // A null varargs array prints as "null".
        if (contents == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < contents.length; i++) {
            Object o = contents[i];
            // Items are separated by spaces. A Throwable expands to its full stack trace.
            if (sb.length() > 0) sb.append(' ');
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
