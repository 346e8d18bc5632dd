package com.torrerex.dependencies.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

/** App-level facts and jumps of the base layer. */
public class AppUtils {
    /** Height of the main page's bottom tab bar, in dp. */
    private static final int MAIN_TAB_HEIGHT_DP = 56;

    private AppUtils() {
    }

    /** True when the app runs inside the host app, whose preference provider then resolves. */
    public static boolean isBaiPaierApp() {
        Context context = Utils.getApp();
        // The call returns null when no provider holds the authority, so this is false then.
        return context.getPackageManager()
                .resolveContentProvider(PluginsCommunicationUtils.TENCENT_AUTHORITY, 0) != null;
    }

    /** The bottom tab bar's default height in pixels. */
    public static int getMainTabDefaultH(Context context) {
        // A null context falls back to the application.
        Context c = context != null ? context : Utils.getApp();
        // The density scales the dp, so a density of 2.75 gives 56 * 2.75 = 154 px.
        return Math.round(MAIN_TAB_HEIGHT_DP * c.getResources().getDisplayMetrics().density);
    }

    /** Opens the system's notification settings of this app. */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Some systems have no per-app notification screen, so the app details page is opened
        // instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        // Starting an activity from a context that is not an activity needs NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The installed package's info, or null when it is not installed. */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package gives null, and any other failure propagates.
            return null;
        }
    }
}
