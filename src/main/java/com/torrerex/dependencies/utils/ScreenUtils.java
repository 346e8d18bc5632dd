package com.torrerex.dependencies.utils;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.blankj.utilcode.util.Utils;

/** The display's natural rotation and the tablet's real size. */
public class ScreenUtils {
    /**
     * These keep the process-wide values given to setTabletWH. Both are 0 until that is called.
     */
    private static int sTabletWidth;
    private static int sTabletHeight;

    private ScreenUtils() {
    }

    /** The default display's current rotation in degrees: 0, 90, 180 or 270. */
    public static int getDefScreenRotation() {
        // This uses the application's WindowManager, so no activity is needed. A null service
        // gives 0.
        WindowManager wm = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return 0;
        // Surface constants are mapped to degrees. Any other value counts as 0.
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Records the tablet's real width and height in pixels. */
    public static void setTabletWH(int width, int height) {
        sTabletWidth = width;
        sTabletHeight = height;
    }
}
