package com.torrerex.dependencies.utils;

import android.os.Build;

/** Whether the system is at least a given API level. */
public class SDKUtils {
    private SDKUtils() {
    }

    /**
     * This is a >= check, so each method below is true at its level and every later one. For
     * example, equalAPI_23_MARSHMALLOW is also true on API 28.
     */
    private static boolean atLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    public static boolean equalAPI_9_GINGERBREAD() {
        return atLeast(Build.VERSION_CODES.GINGERBREAD);
    }

    public static boolean equalAPI_11_HONEYCOMB() {
        return atLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean equalAPI_22_LOLLIPOP_MR1() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static boolean equalAPI_23_MARSHMALLOW() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean equalAPI_26_OREO() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean equalAPI_28_P() {
        return atLeast(Build.VERSION_CODES.P);
    }
}
