/*
 * Static factory that builds each event type (custom, core and caught-exception) by passing its
 * arguments straight to the matching constructor, so callers depend only on BaseEvent.
 */
package com.xiaomi.onetrack.event;

import com.xiaomi.onetrack.ad.event.AdEvent;
import com.xiaomi.onetrack.ad.event.CoreEvent;
import com.xiaomi.onetrack.track.BaseEvent;

public class EventFactory {
    public static BaseEvent createCustomEvent(String appId, String appKey, String eventName, String jsonString) {
        return new CustomEvent(appId, appKey, eventName, jsonString);
    }

    /**
     * Used by PersistentEventTask, while createCustomEvent is used by EventTask. Both take the
     * same four arguments.
     */
    public static BaseEvent createCoreEvent(String appId, String appKey, String eventName, String jsonString) {
        return new CoreEvent(appId, appKey, eventName, jsonString);
    }

    public static BaseEvent createCaughtExceptionEvent(AdEvent adEvent, int exceptionCode, String exceptionMsg, Throwable t) {
        return new CaughtAdExceptionEvent(adEvent, exceptionCode, exceptionMsg, t);
    }
}
