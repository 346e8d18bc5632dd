// Stand-in for Xiaomi OneTrack analytics (com.xiaomi.onetrack.OneTrack): events are not uploaded, only written to the log in debug mode.
package com.xiaomi.onetrack;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OneTrack {
    private static final String TAG = "OneTrack";
    private static volatile boolean sDebugMode;

    public enum Mode { APP }

    public enum UserIdType { OTHER }

    /** Gives the properties that are added to every event at the moment it is tracked. */
    public interface ICommonPropertyProvider {
        Map<String, Object> getDynamicProperty();
    }

    private final Configuration configuration;
    private ICommonPropertyProvider commonPropertyProvider;
    private String userId;

    private OneTrack(Configuration configuration) {
        this.configuration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public void setDynamicCommonProperty(ICommonPropertyProvider provider) {
        this.commonPropertyProvider = provider;
    }

    public void login(String userId, UserIdType type, Map<String, Object> properties) {
        this.userId = userId;
    }

    public void logout() {
        this.userId = null;
    }

    public void track(String eventName, Map<String, Object> properties) {
        if (!sDebugMode) return;
        Map<String, Object> event = new HashMap<>();
        if (commonPropertyProvider != null) {
            Map<String, Object> common = commonPropertyProvider.getDynamicProperty();
            if (common != null) {
                synchronized (common) {
                    event.putAll(common);
                }
            }
        }
        if (properties != null) event.putAll(properties);
        Log.d(TAG, configuration.appId + "/" + configuration.channel + " " + eventName + " uid=" + userId + " " + event);
    }

    public String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** This machine has no OAID provider, so the id is empty and callers use their own fallback. */
    public String getOAID(Context context) {
        return "";
    }
}
