/*
 * Submits event tracking to TaskExecutor and returns right away. trackEvent queues an EventTask
 * (custom event, flag false) and trackEventImmediately queues a PersistentEventTask (core event,
 * flag true).
 */
package com.xiaomi.onetrack.track;

import com.xiaomi.onetrack.core.TaskExecutor;

public class EventTracker {
    private static final String TAG = "EventTrack";

    public static void trackEvent(String appId, String appKey, String eventName, String jsonPayload) {
        TaskExecutor.execute(new EventTask(appId, appKey, eventName, jsonPayload));
    }

    public static void trackEventImmediately(String appId, String appKey, String eventName, String jsonPayload) {
        TaskExecutor.execute(new PersistentEventTask(appId, appKey, eventName, jsonPayload));
    }
}
