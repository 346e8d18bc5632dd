/*
 * Writes log text only in debug builds, and the method named i logs at debug level.
 */
package com.torrerex.dependencies.log;

import android.util.Log;

import com.torrerex.storyline.base_dependencies.BuildConfig;

/**
 * ============================================================
 * 日志打印 only version  Debug
 * ============================================================
 */
public class DebugLogUtils {
    //info
    public static void i(String tag, String text) {
        // In release builds BuildConfig.DEBUG is false, so nothing is logged.
        if (BuildConfig.DEBUG)
            Log.d(tag, text);
    }
}
