/*
 * Runnable that builds a core event from its captured arguments and adds it to EventManager with
 * the flag true. Only EventTracker.trackEventImmediately creates this task, while plain tracking
 * uses EventTask with false.
 */
package com.xiaomi.onetrack.track;

import com.xiaomi.onetrack.core.EventManager;
import com.xiaomi.onetrack.event.EventFactory;

class PersistentEventTask implements Runnable {
    final String appId;
    final String appKey;
    final String eventName;
    final String jsonPayload;

    public PersistentEventTask(String appId, String appKey, String eventName, String jsonPayload) {
        this.appId = appId;
        this.appKey = appKey;
        this.eventName = eventName;
        this.jsonPayload = jsonPayload;
    }

    @Override
    public void run() {
        BaseEvent event = EventFactory.createCoreEvent(appId, appKey, eventName, jsonPayload);
        EventManager.getInstance().addEvent(event, true);
    }
}
