package com.torrerex.dependencies.miui;

import java.lang.reflect.Method;

/** System properties, read and written through android.os.SystemProperties. */
public class WLReflect {
    private WLReflect() {
    }

    /**
     * Every call looks the class up again by reflection. The receiver is null because the methods
     * are static. Any failure gives null, and the getters turn null into the default.
     */
    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName("android.os.SystemProperties").getMethod(name, types);
            return m.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSystemProperties(String key) {
        return getSystemProperties(key, "");
    }

    public static String getSystemProperties(String key, String def) {
        Object v = call("get", new Class<?>[]{String.class, String.class}, key, def);
        // The instanceof check also covers null, so a failed call returns def.
        return v instanceof String ? (String) v : def;
    }

    public static int getSystemPropertiesInt(String key, int def) {
        Object v = call("getInt", new Class<?>[]{String.class, int.class}, key, def);
        return v instanceof Integer ? (Integer) v : def;
    }

    public static boolean getSystemPropertiesBoolean(String key, boolean def) {
        Object v = call("getBoolean", new Class<?>[]{String.class, boolean.class}, key, def);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    /**
     * A failed write is silent, and the caller is never told.
     */
    public static void setSystemProperties(String key, String value) {
        call("set", new Class<?>[]{String.class, String.class}, key, value);
    }
}
