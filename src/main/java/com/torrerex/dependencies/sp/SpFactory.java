/*
 * Creates SharedPreferences instances by a numeric type code, using the application context from
 * Utils.getApp().
 */
package com.torrerex.dependencies.sp;

import android.app.Activity;
import android.content.SharedPreferences;

import com.torrerex.dependencies.utils.Utils;

public class SpFactory {

    public static final int TYPE_SP = 1;

    private SpFactory() {
    }

    public static SharedPreferences getSharedPreference(int type, String spName) {
        switch (type) {
            case TYPE_SP:
                return Utils.getApp().getSharedPreferences(spName, Activity.MODE_PRIVATE);
            default:
                // Any type other than TYPE_SP yields null, so callers must check the result.
                return null;
        }
    }
}
