/*
 * Runs monitor work on a single background HandlerThread created on first use. report checks
 * MonitorConfigManager on the caller's thread and queues a MonitorTask only if stats should be
 * recorded for that app key and name.
 */
package com.xiaomi.onetrack.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.xiaomi.onetrack.monitor.config.MonitorConfigManager;

/**
 * 监控模块线程类
 */
public class MonitorExecutor {
    private static final String TAG = "OTMonitorExecutor";
    private static Handler handler;
    private static String THREAD_NAME = "ot_monitor_executor";


    /**
     * The null check is repeated inside the lock so that two threads racing on first use start
     * only one thread.
     */
    private static void ensureHandler() {
        if (handler == null) {
            synchronized (MonitorExecutor.class) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread(THREAD_NAME);
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
    }

    public static void execute(Runnable task) {
        try {
            ensureHandler();
            // Tasks run one at a time, in the order they were posted, on that thread's looper.
            handler.post(task);
        } catch (Exception e) {
            Log.e(TAG, "execute failed,", e);
        }
    }

    public static void report(final String appKey, final String name, final String type, final String subType,
                              final int count) {
        if (!MonitorConfigManager.getInstance().shouldRecordStats(appKey, name)) {
            return;
        }
        MonitorExecutor.execute(new MonitorTask(appKey, type, subType, count, name));
    }

}
