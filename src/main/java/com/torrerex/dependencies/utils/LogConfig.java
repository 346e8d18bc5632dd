package com.torrerex.dependencies.utils;

/**
 * Switches of the app's log channels: debug, network, tracker and closed-function logs. All are off
 * until the developer options turn them on.
 */
public class LogConfig {
    /**
     * The fields are volatile so that a switch flipped on one thread is seen by logging calls on
     * any other thread.
     */
    private volatile boolean mLog;
    private volatile boolean mNetworkLog;
    private volatile boolean mTrackerLog;
    private volatile boolean mClosedFunctionLog;

    public boolean isLog() {
        return mLog;
    }

    public void setLog(boolean log) {
        mLog = log;
    }

    public boolean isNetworkLog() {
        return mNetworkLog;
    }

    public void setNetworkLog(boolean networkLog) {
        mNetworkLog = networkLog;
    }

    public boolean isTrackerLog() {
        return mTrackerLog;
    }

    public void setTrackerLog(boolean trackerLog) {
        mTrackerLog = trackerLog;
    }

    public boolean isClosedFunctionLog() {
        return mClosedFunctionLog;
    }

    public void setClosedFunctionLog(boolean closedFunctionLog) {
        mClosedFunctionLog = closedFunctionLog;
    }
}
