/*
 * Process-wide static holder for the application context and the app's own package metadata,
 * filled once by init; getters return null or 0 until then. It also offers package-query helpers
 * that take an explicit context and package name. getSafeContext lazily builds and caches a
 * substitute context when ContextUtil says the application context should not be used directly.
 */
package com.xiaomi.onetrack.track;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xiaomi.onetrack.util.ContextUtil;

public class AppContext {
    private static Context appContext;
    private static Context safeContext;
    private static String packageName;
    private static String versionName;
    private static int versionCode;
    private static long lastUpdateTime;
    /**
     * Volatile so that the unlocked check in init sees the flag written by another thread.
     */
    private static volatile boolean initialized;

    /**
     * Uses double-checked locking: only the first call stores the context, and later calls with a
     * different context are ignored. If the package lookup fails, the version fields and
     * packageName stay unset, but initialized still becomes true, so the lookup is never retried.
     */
    public static void init(Context context) {
        if (!initialized) {
            synchronized(AppContext.class) {
                if (initialized) {
                    return;
                }

                appContext = context;

                try {
                    PackageInfo e = context.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    versionCode = e.versionCode;
                    versionName = e.versionName;
                    lastUpdateTime = e.lastUpdateTime;
                    packageName = appContext.getPackageName();
                } catch (PackageManager.NameNotFoundException notFound) {
                    notFound.printStackTrace();
                }

                initialized = true;
            }
        }

    }

    /**
     * Returns false when the lookup fails, because getPackageInfo2 then returns null.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo2(context, packageName, 0);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            return true;
        }

        return false;
    }

    /**
     * Returns "" when the package is not found, instead of throwing.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;

        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException notFound) {
            notFound.printStackTrace();
        }

        return ai == null ? "" : ai.loadLabel(pm).toString();
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static boolean isSystemApp(ApplicationInfo ai) {
        // Bit 1 is ApplicationInfo.FLAG_SYSTEM.
        return (ai.flags & 1) != 0;
    }

    /**
     * An unknown package gives a null PackageInfo, so the call throws a NullPointerException. It
     * is caught here and the method returns false.
     */
    public static boolean isSystemPackage(Context context, String packageName) {
        try {
            PackageInfo e = getPackageInfo2(context, packageName, 0);
            return isSystemApp(e.applicationInfo);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Every exception, not only NameNotFoundException, is printed and turned into a null result.
     */
    public static PackageInfo getPackageInfo2(Context context, String packageName, int flags) {
        PackageInfo info = null;

        try {
            info = context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    // Lazily creates and caches a substitute context when the application context cannot be used directly.
    public static Context getSafeContext() {
        // When the substitute context is not needed, appContext is returned as is, which is null
        // before init.
        if (ContextUtil.shouldUseSafeContext(appContext)) {
            if (safeContext != null) {
                return safeContext;
            } else {
                synchronized(AppContext.class) {
                    // The field is checked again under the lock so that concurrent first callers
                    // create the substitute context only once.
                    if (safeContext == null) {
                        safeContext = ContextUtil.createSafeContext(appContext);
                    }
                }

                return safeContext;
            }
        } else {
            return appContext;
        }
    }
}
