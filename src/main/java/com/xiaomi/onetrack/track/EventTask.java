/*
 * Runnable that, on the executor thread, turns its captured arguments into a custom event and
 * hands it to EventManager with the flag false. PersistentEventTask follows the same path with a
 * core event and true.
 */
package com.xiaomi.onetrack.track;

import com.xiaomi.onetrack.core.EventManager;
import com.xiaomi.onetrack.event.EventFactory;

class EventTask implements Runnable {
    final String appId;
    final String appKey;
    final String eventName;
    final String jsonPayload;

    public EventTask(String appId, String appKey, String eventName, String jsonPayload) {
        this.appId = appId;
        this.appKey = appKey;
        this.eventName = eventName;
        this.jsonPayload = jsonPayload;
    }

    @Override
    public void run() {
        BaseEvent event = EventFactory.createCustomEvent(appId, appKey, eventName, jsonPayload);
        EventManager.getInstance().addEvent(event, false);
    }
}
