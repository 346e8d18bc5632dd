package com.torrerex.dependencies.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

/** Screen brightness as the system and the current window have it. */
public class AndroidUtils {
    private static final int DEFAULT_SYSTEM_BRIGHTNESS = 128;

    private AndroidUtils() {
    }

    /** The system's lowest settable brightness, or 0 when the system does not say. */
    public static int getMinBrightness(Resources resources) {
        // The framework's config is read from the system resources.
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
        // getIdentifier returns 0 when this build has no such resource.
        return id != 0 ? system.getInteger(id) : 0;
    }

    /** The window's brightness from 0 to 1, or a negative value when it follows the system. */
    public static float getActivityBrightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /** The system brightness setting. */
    public static int getSystemBrightness(Context context) {
        // When the setting is missing, 128 is returned.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                DEFAULT_SYSTEM_BRIGHTNESS);
    }
}
