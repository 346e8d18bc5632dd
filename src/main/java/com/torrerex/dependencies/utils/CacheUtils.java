/*
 * Resolves the app's cache, files and storage-root directories, and reports cache size and free or
 * total space. Each path lookup uses external storage when its state is mounted and internal app
 * directories otherwise. Clearing the cache and measuring its size both walk the internal and
 * external cache trees recursively. Free space is the block size times the available blocks
 * reported by StatFs. Total device space comes either from a reflective StorageManager call or
 * from rounded partition totals.
 */
package com.torrerex.dependencies.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.lang.reflect.Method;

public class CacheUtils {
    private static final long LOW_SD = 1024 * 1024 * 4;

    private static final String TAG = "CacheUtils";

    //  ---------------------------------  缓存目录 ------------------------------------
    private static boolean deleteDirectory(File dir) {
        if (dir != null && dir.exists()) {
            if (dir.isFile()) {
                return dir.delete();
            } else {
                // listFiles returns null for an unreadable directory; the directory delete is then
                // still attempted.
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File child : files) {
                        if (!deleteDirectory(child)) {
                            return false;
                        }
                    }
                }
                return dir.delete();
            }
        }
        return true;
    }

    /**
     * 获取程序缓存目录的路径
     */
    public static String getCachePath() {
        return getCachePathFile().toString();
    }

    /**
     * 获取程序缓存目录，有sd卡时为外部缓存目录，否则为内部缓存目录
     */
    public static File getCachePathFile() {
        File file;
        // A read-only mount is not MEDIA_MOUNTED, so it falls back to the internal cache
        // directory.
        if (CacheUtils.isExistsSdcard()) {//有sd卡
            file = Utils.getApp().getExternalCacheDir();
        } else {
            file = Utils.getApp().getCacheDir();
        }
        Log.d(TAG, "getCachePathFile " + file.toString());
        return file;
    }

    /**
     * 清除应用的缓存
     */
    public static void clearCache(Context context) {
        // The results of deleteDirectory are ignored, so a partial deletion goes unreported; the
        // four WebView databases are removed either way.
        deleteDirectory(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteDirectory(context.getExternalCacheDir());
        }

        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        context.deleteDatabase("webviewCookies.db");
        context.deleteDatabase("webviewLocalStorage.db");
    }

    /**
     * 计算缓存的大小
     */
    public static String getCacheSize(Context context) {
        long size = calculateDirectorySize(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            size += calculateDirectorySize(context.getExternalCacheDir());
        }
        // Divides the summed bytes of both cache trees by 1024², e.g. 3,145,728 bytes formats as
        // "3.00 MB".
        return String.format("%.2f MB", size / (1024.0 * 1024.0));
    }

    /**
     * Returns 0 for null, missing or plain-file input; only directory contents count, recursing
     * into subdirectories and adding file lengths.
     */
    private static long calculateDirectorySize(File directory) {
        long size = 0;
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += file.isDirectory() ? calculateDirectorySize(file) : file.length();
                }
            }
        }
        return size;
    }

    /**
     * 判断是否存在外置SD卡
     */
    public static boolean isExistsOutSdcard(Context context) {
        return StorageUtils.isExternalSdcardMounted(context);
    }

    public static long getOutSDCardAvailableSpace(Context context) {
        if (!isExistsOutSdcard(context)) {
            return 0;
        } else {
            // Returns 0 when the outer card is not reported mounted, or when the path lookup or
            // StatFs throws.
            try {

                String path = StorageUtils.getStoragePath(context, true);

                StatFs sf = new StatFs(path);
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getAvailableBlocks();
                // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes
                // give 4,096,000.
                return blockCount * blockSize;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }


    // ---------------------------------  文件目录  ------------------------------------
    /**
     * 获取app的文件存储路径
     *
     * @param directoryString 要存储到的文件夹名字
     * @return 文件的存储绝对路径
     */
    public static String getFilePath(String directoryString) {
        return getFilePathFile(directoryString).toString();
    }

    /**
     * 获取app的文件存储路径
     *
     * @param directoryString 要存储到的文件夹名字
     * @return 文件的存储绝对路径
     */
    public static File getFilePathFile(String directoryString) {
        File file;
        // The external branch passes the name to getExternalFilesDir as given. The internal branch
        // only builds a path under filesDir and does not create the directory.
        if (CacheUtils.isExistsSdcard()) {
            file = Utils.getApp().getExternalFilesDir(directoryString);
        } else {
            if (TxtUtils.isEmpty(directoryString)) {
                file = Utils.getApp().getFilesDir();
            } else {
                file = new File(Utils.getApp().getFilesDir().toString() + File.separator + directoryString);
            }
        }
        Log.d(TAG, "getFilePathFile" + file.toString());
        return file;
    }


    //----------------------------  外部存储目录 ------------------------------------
    /**
     * 获取sdcard的根目录
     */
    public static String getSDCardPath(String directoryString) {
        return getSDCardPathFile(directoryString).toString();
    }

    /**
     * 获取sdcard的根目录
     * <p>
     * sd卡未挂载时返回内部存储的文件目录
     *
     * @return sdcard的根目录路径
     */
    public static File getSDCardPathFile(String directoryString) {
        File file;
        // When mounted, returns the external storage root or a subfolder under it; otherwise
        // returns the same internal filesDir path that getFilePathFile builds.
        if (CacheUtils.isExistsSdcard()) {//有sd卡
            if (TxtUtils.isEmpty(directoryString)) {
                file = Environment.getExternalStorageDirectory();
            } else {
                file = new File(Environment.getExternalStorageDirectory() + File.separator + directoryString);
            }
        } else {
            if (TxtUtils.isEmpty(directoryString)) {
                file = Utils.getApp().getFilesDir();
            } else {
                file = new File(Utils.getApp().getFilesDir().toString() + File.separator + directoryString);
            }
        }
        Log.d(TAG, "getSDCardPathFile " + file.toString());
        return file;
    }

    /**
     * 判断是否存在sd卡
     *
     * @return true 存在sd卡，false 不存在sd卡，内部存储
     */
    public static boolean isExistsSdcard() {
        // True only for the MEDIA_MOUNTED state; read-only or removed storage yields false, which
        // routes callers to internal directories.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取sd卡的可用空间，没有sd卡时返回0
     */
    public static long getSDCardAvailableSpace() {
        // There is no try block here, unlike the outer-card variant, so a StatFs exception reaches
        // the caller.
        if (CacheUtils.isExistsSdcard()) {//有sd卡
            File path = Environment.getExternalStorageDirectory();//内置sd根目录
            StatFs sf = new StatFs(path.getPath());
            //每个区块占字节数
            long blockSize = sf.getBlockSize();
            //获取可用区块数量
            long availCount = sf.getAvailableBlocks();
            long size = blockSize * availCount;// 可用文件空间大小
            LogUtils.dTag(TAG, "getSDCardAvailableSpace " + size+ "  formatSize= "+FormatUtils.formatSize(size,FormatUtils.NUMERIAL_3));
            return size;
        }
        return 0;
    }

    /**
     * 获取手机总的内部空间大小
     *
     * @param context  上下文 context
     * @return ROM总大小
     */
    public static long getSystemTotalSpace(Context context) {
        try {
            // Above API 24 the size comes reflectively from StorageManager. If that lookup fails,
            // callObjectMethod returns null, unboxing it throws, and the catch returns 0. Older
            // versions add the data and system partition totals and round them up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                return (long) callObjectMethod(storageManager, "getPrimaryStorageSize");
            } else {
                long total = Environment.getDataDirectory().getTotalSpace() + Environment.getRootDirectory().getTotalSpace();
                return roundStorageSize(total);
            }
        } catch (Exception e) {
            Log.e(TAG, "getSystemTotalSpace: ", e);
            return 0L;
        }
    }
    /**
     * Rounds up to the next value of the form k×1000^n, with k a power of two from 1 to 512.
     * Candidates run 1, 2, …, 512, 1000, 2000, and so on. E.g. 30,000,000,000 reaches m=1e9, k=32
     * and returns 32,000,000,000; zero or negative input returns 1.
     */
    private static long roundStorageSize(long size) {
        long k = 1L;
        long m = 1L;
        while (true) {
            long v = m * k;
            if (v >= size) {
                return v;
            } else {
                k <<= 1;
                if (k > 512L) {
                    k = 1L;
                    m *= 1000L;
                }
            }
        }
    }
    /**
     * Invokes a public no-argument method by name; getMethod also finds inherited methods. Returns
     * null for a null target, an empty name, a missing method or any invocation failure, and logs
     * the failures.
     */
    private static Object callObjectMethod(Object target, String methodName) {
        if (target != null && !TextUtils.isEmpty(methodName)) {
            try {
                Method m = target.getClass().getMethod(methodName);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (Exception e) {
                Log.e(TAG, "callObjectMethod: ", e);
            }
        }
        return null;
    }
}
