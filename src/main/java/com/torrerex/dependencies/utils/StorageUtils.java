package com.torrerex.dependencies.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** The app's cache folder and the device's storage. */
public class StorageUtils {
    private StorageUtils() {
    }

    /** The app's external cache folder, or its internal one when no external storage is mounted. */
    public static File getExternalCacheDir(Context context) {
        // getExternalCacheDir may still return null when storage is mounted, so the internal cache
        // is the fallback in both cases.
        File dir = isExternalSdcardMounted(context) ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }

    public static boolean isExternalSdcardMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The root path of a removable storage when asked for one and mounted, else of the primary
     * external storage.
     */
    public static String getStoragePath(Context context, boolean removable) {
        if (removable) {
            File[] dirs = context.getExternalFilesDirs(null);
            for (File d : dirs) {
                // Entries of getExternalFilesDirs can be null for a storage that is not available
                // now.
                if (d != null && Environment.isExternalStorageRemovable(d)
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(d))) {
                    String p = d.getAbsolutePath();
                    // This cuts off the app-specific part, e.g.
                    // /storage/XXXX-XXXX/Android/data/<pkg>/files gives /storage/XXXX-XXXX.
                    int i = p.indexOf("/Android/");
                    return i > 0 ? p.substring(0, i) : p;
                }
            }
        }
        // This is also reached when a removable storage was asked for but none is mounted.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
