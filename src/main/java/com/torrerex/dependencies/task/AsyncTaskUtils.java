package com.torrerex.dependencies.task;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public class AsyncTaskUtils {
    /**
     * The handler is bound to the main looper when the class loads, so work posted from any thread
     * runs on the main thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private AsyncTaskUtils() {
    }

    /** Posts the runnable to the main thread's queue, also when called from the main thread. */
    public static void runOnUIHandler(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }

    /**
     * The delay counts from this call. A negative delay is treated as zero.
     */
    public static void runOnUIHandler(Runnable runnable, long delayMillis) {
        UI_HANDLER.postDelayed(runnable, delayMillis);
    }
}
