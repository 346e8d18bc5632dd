// Stand-in for Xiaomi OneTrack's ContextUtil, called by the in-tree AppContext: before the user unlocks, only device-protected storage can be used.
package com.xiaomi.onetrack.util;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public class ContextUtil {
    public static boolean shouldUseSafeContext(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false;
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && !um.isUserUnlocked();
    }

    public static Context createSafeContext(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.createDeviceProtectedStorageContext() : context;
    }
}
