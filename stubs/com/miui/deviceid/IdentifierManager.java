// Stand-in for MIUI's device-identifier provider (com.miui.deviceid): this machine has none, so it reports no support and no OAID.
package com.miui.deviceid;

import android.content.Context;

public class IdentifierManager {
    public static boolean isSupported() {
        return false;
    }

    public static String getOAID(Context context) {
        return null;
    }
}
