/*
 * Wraps a caller-supplied JSON string as an event, taking its level from ConfigManager with a
 * default of 1.
 */
package com.xiaomi.onetrack.event;

import com.xiaomi.onetrack.config.ConfigManager;
import com.xiaomi.onetrack.track.BaseEvent;
import com.xiaomi.onetrack.util.LogUtil;

import org.json.JSONObject;

public class CustomEvent extends BaseEvent {
    private static final String TAG = "CustomEvent";

    /**
     * Any exception, such as invalid JSON in jsonString, is only logged. Fields set before the
     * failure keep their values, so an invalid payload leaves data and level unset. appKey is
     * stored as the package name.
     */
    public CustomEvent(String appId, String appKey, String eventName, String jsonString) {
        try {
            setAppId(appId);
            setEventName(eventName);
            setPackageName(appKey);
            setTimestamp(System.currentTimeMillis());
            setData(new JSONObject(jsonString));
            setLevel(ConfigManager.getInstance().getInt(appId, eventName, "level", 1));
        } catch (Exception e) {
            LogUtil.error("CustomEvent", "CustomEvent error:" + e.toString());
        }

    }
}
