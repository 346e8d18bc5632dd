/*
 * Holds one process-wide Context in a volatile static field; getAppContext returns null until
 * setAppContext is called.
 */
package com.torrerex.dependencies;

import android.content.Context;

public class BaseLibAppContext {

    private static volatile Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }
}
