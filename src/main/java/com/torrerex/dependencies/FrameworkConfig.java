/*
 * Holds process-wide app settings in one lazily created instance: storage paths, database name and
 * version, network task and connection limits, the strict-mode flag, channel and source package.
 * initBase must run first with a non-null Context, because it stores the context that the path
 * lookups and isTestContext read. It then derives the app path, and from it the cache, image and
 * apk paths. initDatabsae and initNetwork touch only their own fields, so they can run in either
 * order; until then getters return the field defaults.
 */
package com.torrerex.dependencies;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;

import com.torrerex.dependencies.utils.CacheUtils;
import com.torrerex.dependencies.utils.SDKUtils;
import com.torrerex.dependencies.utils.StorageUtils;
import com.torrerex.dependencies.utils.TxtUtils;

import java.io.File;

public class FrameworkConfig
{
    private static FrameworkConfig mInstance = null;

    /**
     * Creates the instance on the first call; the class lock is taken only while it is still null,
     * and the inner null check stops two racing threads from each creating one.
     */
    public static FrameworkConfig getInstance()
    {
        if (mInstance == null)
        {
            synchronized (FrameworkConfig.class)
            {
                if (mInstance == null)
                {
                    mInstance = new FrameworkConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * 应用Base目录根级别：外部文件目录下的应用子目录
     */
    public static final int APPDIRLEVEL_SDCARD = 0;
    /**
     * 应用Base目录根级别：SD/Android/data/目录级
     */
    public static final int APPDIRLEVEL_SDCARD_ANDROID = 1;
    /**
     * 应用Base目录根级别：Phone/data/data/目录级
     */
    public static final int APPDIRLEVEL_PHONE_DATA = 2;

    /**
     * 网络任务执行等级：单任务模式
     */
    public static final int TASKLEVEL_SERIAL = 2;
    /**
     * 网络任务执行等级：按CPU核心数
     */
    public static final int TASKLEVEL_CORE_CPU = 0;
    /**
     * 网络任务执行等级：最大CPU模式
     */
    public static final int TASKLEVEL_MAX_CPU = 1;

    /**
     * 日志级别：关闭所有日志
     */
    public static final int LOGLEVEL_CLOSE = 0;
    /**
     * 日志级别：显示所有级别日志
     */
    public static final int LOGLEVEL_OPEN_ALL = 1;
    /**
     * 日志级别：仅显示指定列表日志
     */
    public static final int LOGLEVEL_OPEN_LIST = 2;

    /**
     * Returns false and changes nothing when context is null, otherwise true. isAssets only sets
     * the flag read by isAssetsData, and isStrict decides whether runStrictMode installs policies
     * at the end.
     */
    public boolean initBase(Context context, int app_dir_level, String app_dir_name, boolean isAssets, boolean isStrict)
    {
        if (context == null)
            return false;

        setAppContext(context);

        // Clamps any level into the three known values: above 1 becomes APPDIRLEVEL_PHONE_DATA,
        // exactly 1 stays APPDIRLEVEL_SDCARD_ANDROID, 0 or below becomes APPDIRLEVEL_SDCARD, so -5
        // maps to 0 and 7 maps to 2.
        if (app_dir_level > APPDIRLEVEL_SDCARD_ANDROID)
            setAppDirLevel(APPDIRLEVEL_PHONE_DATA);
        else if (app_dir_level > APPDIRLEVEL_SDCARD)
            setAppDirLevel(APPDIRLEVEL_SDCARD_ANDROID);
        else
            setAppDirLevel(APPDIRLEVEL_SDCARD);

        setAppDirName(TxtUtils.isEmpty(app_dir_name, APP_NAME));

        setAssetsData(isAssets);

        setStrictMode(isStrict);

        // Must follow setAppContext because it reads appContext; the thumbnail paths it fills are
        // static, so every caller sees the latest initBase.
        initStoragePath();

        // Without an SD card, every level falls back to the internal files directory.
        if (CacheUtils.isExistsSdcard())
        {
            switch (getAppDirLevel()) {
                case APPDIRLEVEL_SDCARD:
                    // Level 0 is the only case that uses appDirName, as a subfolder of the
                    // external files directory.
                    setAppPath(context.getExternalFilesDir(null) + File.separator + getAppDirName());
                    break;
                case APPDIRLEVEL_SDCARD_ANDROID:
                    // Level 1 uses the external files directory itself, with no name subfolder.
                    setAppPath(getAppContext().getExternalFilesDir("").toString());
                    break;
                case APPDIRLEVEL_PHONE_DATA:
                default:
                    setAppPath(getAppContext().getFilesDir().toString());
                    break;
            }
        }
        else
        {
            setAppPath(getAppContext().getFilesDir().toString());
        }

        // These must follow setAppPath: an appPath of X gives X/cache, X/images and X/apks.
        setCachePath(getAppPath() + File.separator + PATH_CACHE);

        setImagePath(getAppPath() + File.separator + PATH_IMAGES);

        setApkPath(getAppPath() + File.separator + PATH_APKS);

        runStrictMode();

        return true;
    }

    /**
     * Looks up the external cache directory three times and appends a different fixed relative
     * folder to each; every result ends with a separator.
     */
    private void initStoragePath() {
        PATH_THUMBNAIL_IMAGES = StorageUtils.getExternalCacheDir(appContext).getAbsolutePath()+ File.separator+"MIUI/Video/thumb/";
        PATH_THUMBNAIL_SMALL_IMAGES = StorageUtils.getExternalCacheDir(appContext).getAbsolutePath()+ File.separator+"MIUI/Video/thumbsmall/";
        PATH_THUMBNAIL_VIDEO_TAG_IMAGES = StorageUtils.getExternalCacheDir(appContext).getAbsolutePath() + File.separator + "MIUI/Video/thumbvideotag/";
    }

    /**
     * A db_ver of 0 or below keeps the current version, so initDatabsae(name, 0) on a fresh
     * instance leaves it at 1; the name becomes DATABASE_DEFALUT whenever TxtUtils.isEmpty reports
     * it empty.
     */
    public void initDatabsae(String db_name, int db_ver)
    {
        setDatabaseName(TxtUtils.isEmpty(db_name) ? DATABASE_DEFALUT : db_name);
        setDatabaseVersion(db_ver > 0 ? db_ver : databaseVersion);
    }

    public void initNetwork(int task_count_level, int time_out, int buffer, int retry_count, boolean isProxy)
    {
        // Values above 1 map to TASKLEVEL_SERIAL (2), 0 or below to TASKLEVEL_CORE_CPU (0), and
        // only exactly 1 keeps TASKLEVEL_MAX_CPU.
        int taskLevel = TASKLEVEL_MAX_CPU;
        if (task_count_level > TASKLEVEL_MAX_CPU)
            taskLevel = TASKLEVEL_SERIAL;
        else if (task_count_level <= TASKLEVEL_CORE_CPU)
            taskLevel = TASKLEVEL_CORE_CPU;

        setTaskLevel(taskLevel);

        // Timeout and retry count can only rise: with defaults 20000 and 0, a timeout of 5000
        // stays 20000 and a retry count of -1 stays 0.
        setConnectTimeout(time_out < connectTimeout ? connectTimeout : time_out);

        // A buffer under 1024 becomes a quarter of the current connectBuffer; from the default
        // 4096 that is 1024, while 8192 is kept as given.
        setConnectBuffer(buffer < 1024 ? connectBuffer / 4 : buffer);

        setConnectRetryCount(retry_count < connectRetryCount ? connectRetryCount : retry_count);

        setConnectUseProxyRetry(isProxy);
    }

    private void runStrictMode()
    {
        // Installs nothing unless strict mode was requested and the API 9 check passes; the thread
        // policy adds a screen flash only when the API 11 check also passes.
        if (isStrictMode && SDKUtils.equalAPI_9_GINGERBREAD())
        {
            if (SDKUtils.equalAPI_11_HONEYCOMB())
            {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyFlashScreen().penaltyLog().build());
            }
            else
            {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            }
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }

    private Context appContext = null;

    public Context getAppContext()
    {
        return appContext;
    }

    private void setAppContext(Context appContext)
    {
        this.appContext = appContext;
    }

    private int appDirLevel = APPDIRLEVEL_SDCARD;

    public int getAppDirLevel()
    {
        return appDirLevel;
    }

    private void setAppDirLevel(int level)
    {
        this.appDirLevel = level;
    }

    private String appDirName = APP_NAME;

    public String getAppDirName()
    {
        return appDirName;
    }

    private void setAppDirName(String appDirName)
    {
        this.appDirName = appDirName;
    }

    private boolean isAssetsData = false;

    public boolean isAssetsData()
    {
        return isAssetsData;
    }

    private void setAssetsData(boolean isAssetsData)
    {
        this.isAssetsData = isAssetsData;
    }

    private String themeId = "";

    public String getThemeId()
    {
        return themeId;
    }

    private void setThemeId(String themeId)
    {
        this.themeId = themeId;
    }

    private boolean isStrictMode = false;

    public boolean isStrictMode()
    {
        return isStrictMode;
    }

    private void setStrictMode(boolean isStrictMode)
    {
        this.isStrictMode = isStrictMode;
    }

    /**
     * Until initBase runs, appPath and the cache, image and apk paths hold bare names rather than
     * absolute paths.
     */
    private String appPath = APP_NAME;

    public String getAppPath()
    {
        return appPath;
    }

    private void setAppPath(String appPath)
    {
        this.appPath = appPath;
    }

    private String cachePath = PATH_CACHE;

    public String getCachePath()
    {
        return cachePath;
    }

    private void setCachePath(String cachePath)
    {
        this.cachePath = cachePath;
    }

    private String imagePath = PATH_IMAGES;

    public String getImagePath()
    {
        return imagePath;
    }

    private void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    private String apkPath = PATH_APKS;

    public String getApkPath()
    {
        return apkPath;
    }

    private void setApkPath(String apkPath)
    {
        this.apkPath = apkPath;
    }

    private String databaseName = DATABASE_DEFALUT;

    public String getDatabaseName()
    {
        return databaseName;
    }

    private void setDatabaseName(String databaseName)
    {
        this.databaseName = databaseName;
    }

    private int databaseVersion = 1;

    public int getDatabaseVersion()
    {
        return databaseVersion;
    }

    private void setDatabaseVersion(int databaseVersion)
    {
        this.databaseVersion = databaseVersion;
    }

    private int taskLevel = TASKLEVEL_CORE_CPU;

    public int getTaskLevel()
    {
        return taskLevel;
    }

    private void setTaskLevel(int taskLevel)
    {
        this.taskLevel = taskLevel;
    }

    private int connectTimeout = CONNECT_TIMEOUT;

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    private void setConnectTimeout(int timeout)
    {
        this.connectTimeout = timeout;
    }

    private int connectBuffer = CONNECT_BUFFER;

    public int getConnectBuffer()
    {
        return connectBuffer;
    }

    private void setConnectBuffer(int buffer)
    {
        this.connectBuffer = buffer;
    }

    private int connectRetryCount = CONNECT_RETRYCOUNT;

    public int getConnectRetryCount()
    {
        return connectRetryCount;
    }

    private void setConnectRetryCount(int count)
    {
        this.connectRetryCount = count;
    }

    private boolean isConnectUseProxyRetry = false;

    public boolean isConnectUseProxyRetry()
    {
        return isConnectUseProxyRetry;
    }

    private void setConnectUseProxyRetry(boolean isLog)
    {
        this.isConnectUseProxyRetry = isLog;
    }

    public static final String APP_NAME = "com.miui.video.framework";
    public static final String PATH_APP = "com.miui.video.framework";
    public static final String PATH_CACHE = "cache";
    public static final String PATH_IMAGES = "images";
    public static final String PATH_APKS = "apks";
    public static final String PATH_LOGS = "logs";

    public static String PATH_THUMBNAIL_IMAGES = "";

 public static String PATH_THUMBNAIL_SMALL_IMAGES = "";
    public static String PATH_THUMBNAIL_VIDEO_TAG_IMAGES = "";
    public static final String  TEST_VERSION_NAME="MiVideo-TEST";

    public static final String LOGTAG_DEFALUT = APP_NAME;
    public static final String LOGTAG_CATCH = "catch";

    public static final String DATABASE_DEFALUT = "db";

    public static final int CONNECT_BUFFER = 4096;
    public static final int CONNECT_TIMEOUT = 20000;
    public static final int CONNECT_RETRYCOUNT = 0;

    /**
     * True only when the installed versionName of the context's own package contains
     * TEST_VERSION_NAME; a null context, an empty version name or any exception from the lookup
     * gives false.
     */
    public boolean isTestContext() {
        if (null == appContext) return false;
        try {
            PackageManager manager = appContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
            if (!TxtUtils.isEmpty(info.versionName) && info.versionName.contains(TEST_VERSION_NAME)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String mChannel;
    public void initChannel(String channel) {
        mChannel = channel;
    }

    public String getChannel() {
        return mChannel;
    }

    private String mSourcePackageName = "";
    public void setSourcePackageName(String sourcePackageName) {
        mSourcePackageName = sourcePackageName;
    }
    public String getSourcePackageName() {
        return mSourcePackageName;
    }

}
