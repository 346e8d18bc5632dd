/*
 * Holds app-wide configuration on a singleton managed by SingletonManager: package id,
 * distribution channel, build type, version numbers and whether online features are enabled. Most
 * values are read by reflection from the com.miui.video BuildConfig class, and defaults stay in
 * place when the class or a field is missing. init must run on the singleton instance first; until
 * then the static getters return defaults, such as CHANNEL_ROM and version code 0. The static
 * initializer sets APPLICATION_ID at class load, and init sets it again.
 */
package com.torrerex.dependencies;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.torrerex.dependencies.miui.BuildV9;
import com.torrerex.dependencies.utils.AppConfigUtils;
import com.torrerex.dependencies.utils.LogUtils;
import com.torrerex.dependencies.utils.MiuiUtils;
import com.torrerex.dependencies.utils.TxtUtils;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;

public class AppConfig implements SingletonClass {

    private static final String TAG = "AppConfig";

    public static final String CHANNEL_ROM = "miphone";

    /**
     * Fixed at class load: true only when BuildV9.IS_CM_CUSTOMIZATION holds together with one of
     * IS_C1, IS_A4 or IS_D1.
     */
    public static final boolean IS_CMCC_BUILD = BuildV9.IS_CM_CUSTOMIZATION && (BuildV9.IS_C1 || BuildV9.IS_A4 || BuildV9.IS_D1);

    /**
     * Starts true and is recomputed in init from MiuiUtils; isOnlineEnabled reads it.
     */
    public static boolean IS_MIUI_SYSTEM = true;

    public static String VersionName = "0";
    public static int VersionCode = 0;

    private static boolean sEnabledOnCMCCVersion = false;

    public boolean iSOnlineServerForceOn;
    private boolean isUserOpenedOnlineServer;
    private boolean validOnlineServerState;
    private static final boolean IS_BEFORE_JULY = false;
    private String mAppChannel = CHANNEL_ROM;
    public static String APPLICATION_ID;
    private String mAppType = "";

    public static boolean OPEN_STATISTICS_TEST = false;

    public static final String APP_TYPE_ALPHA = "alpha";
    public static final String APP_TYPE_FORMAL = "formal";
    public static final String APP_TYPE_ALPHA_DEBUG = "alpha_debug";

    public static final String VERSION_POSTFIX_BETA = "50";
    public static final String VERSION_POSTFIX_STABLE = "90";
    public static final String VERSION_POSTFIX_ALPHA = "00";

    private static Context mContext;

    static {
        // This runs before any instance exists, so mContext is still null here and a failed lookup
        // falls back to the literal package name.
        try {
            Class clazz = Class.forName("com.miui.video.BuildConfig");
            Field key = clazz.getField("APPLICATION_ID");
            APPLICATION_ID = (String) key.get(clazz);

        } catch (Exception e) {
            e.printStackTrace();
            if (mContext != null) {
                APPLICATION_ID = mContext.getPackageName();
            } else {
                APPLICATION_ID = "com.miui.video";
            }
        }
    }

    public void setValidOnlineServerState(boolean b) {
        validOnlineServerState = b;
    }

    public boolean isOnlineEnabled() {
        // Because && binds tighter than ||, this reads: user opened, OR (IS_MIUI_SYSTEM AND (not
        // IS_CMCC_BUILD OR isUnVersion() OR sEnabledOnCMCCVersion)). So on such a system, a build
        // without IS_CMCC_BUILD is always enabled.
        return isUserOpenedOnlineServer()
                || IS_MIUI_SYSTEM && (!IS_CMCC_BUILD || IS_CMCC_BUILD && isUnVersion() || (IS_CMCC_BUILD && sEnabledOnCMCCVersion));
    }

    public static boolean isUnVersion() {
        // Returns false before init, because mAppChannel starts as CHANNEL_ROM.
        return (!CHANNEL_ROM.equalsIgnoreCase(getChannel()));
    }

    public static String getChannel() {
        // Reads the instance held by SingletonManager, so the result reflects whatever init stored
        // on that same instance.
        return ((AppConfig) SingletonManager.get(AppConfig.class)).mAppChannel;
    }

    public static boolean isAlphaMode() {
        // An exact, case-sensitive match against mAppType, which starts empty. This and
        // isDebugMode return false unless mAppType holds one of the type constants.
        return (APP_TYPE_ALPHA.equals(((AppConfig) SingletonManager.get(AppConfig.class)).mAppType));
    }

    public static boolean isDebugMode() {
        return (APP_TYPE_ALPHA_DEBUG.equals(((AppConfig) SingletonManager.get(AppConfig.class)).mAppType));
    }

    private void setUserOpenOnlineServer(boolean open) {
    }
    //是否是用户设置为打开
    public boolean isUserOpenedOnlineServer() {
        return isUserOpenedOnlineServer;
    }

    @Override
    public void init(Context context) {
        // The context must be stored before the steps below, because initAppPackageName and
        // checkAppVersion read mContext.
        mContext = context;
        // The four init methods each catch their own Exception, so one failing does not stop the
        // next. Anything else thrown, including from the MiuiUtils checks, skips the remaining
        // steps and is swallowed here.
        try {
            IS_MIUI_SYSTEM = MiuiUtils.isMIUI() || MiuiUtils.isXMS();
            initAppPackageName();
            initAppChannel();
            initAppPlatform();
            checkAppVersion();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initAppPackageName() {
        try {
            Class clazz = Class.forName("com.miui.video.BuildConfig");
            Field key = clazz.getField("APPLICATION_ID");
            APPLICATION_ID = (String) key.get(clazz);

        } catch (Exception e) {
            e.printStackTrace();
            if (mContext != null) {
                APPLICATION_ID = mContext.getPackageName();
            } else {
                APPLICATION_ID = "com.miui.video";
            }
        }
    }

    private void initAppPlatform() {
        try {
            Class clazz = Class.forName("com.miui.video.BuildConfig");
            // All three fields are looked up before any is used, so if one is missing nothing in
            // this method is applied, OPEN_STATISTICS_TEST included.
            Field platform = clazz.getField("FLAVOR_platform");
            Field channel = clazz.getField("FLAVOR_channel");
            Field openStatisticsTestKey = clazz.getField("OPEN_STATISTICS_TEST");
            OPEN_STATISTICS_TEST = (boolean) openStatisticsTestKey.getBoolean(clazz);

            String value = (String) platform.get(clazz);
            // An empty platform string skips every setting below, including initLinkScheme.
            if (!TxtUtils.isEmpty(value)) {
                LogUtils.trackerLog(TAG, "initAppChannel success platform = " + value);
                if (value.equalsIgnoreCase("miui")) {
                    iSOnlineServerForceOn = IS_BEFORE_JULY;
                } else {
                    iSOnlineServerForceOn = false;
                }

                // Only the "third" channel runs the extra AppConfigUtils setup; initLinkScheme
                // runs for every non-empty platform.
                boolean Third_Channel = TxtUtils.equals((String) channel.get(clazz), "third");
                if (Third_Channel) {
                    AppConfigUtils.initMiInfo(clazz, value);
                    AppConfigUtils.initTrackerConfigKey(clazz);
                    AppConfigUtils.initWxInfo(clazz);
                    AppConfigUtils.initNetWorkInfo(clazz);
                }
                AppConfigUtils.initLinkScheme(clazz);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initAppChannel() {
        try {
            Class clazz = Class.forName("com.miui.video.BuildConfig");
            Field channel = clazz.getField("CHANNEL");
            String value = (String) channel.get(clazz);
            // An empty or missing CHANNEL keeps the previous value, CHANNEL_ROM by default, which
            // isUnVersion treats as the ROM channel.
            if (!TxtUtils.isEmpty(value)) {
                mAppChannel = value;
                LogUtils.trackerLog(TAG, "initAppChannel success channel = " + mAppChannel);
            } else {
                LogUtils.d(TAG, "initAppChannel Fail reflect is empty channel = " + mAppChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "initAppChannel Fail channel = " + mAppChannel);
        }
    }

    public String getApplicationId() {
        return null;
    }

    private long getRealTimeNow() {
        GregorianCalendar calendar = new GregorianCalendar();
        final long now = calendar.getTimeInMillis();
        GregorianCalendar calendarReleaseDay = new GregorianCalendar(2017, 1, 1);
        final long ReleaseDay = calendarReleaseDay.getTimeInMillis();
        // Returns the current time in milliseconds, or -1 when the clock reads at or before the
        // fixed reference day built above.
        return now > ReleaseDay ? now : -1;
    }

    private void checkAppVersion() {
        // Without a context, the version fields keep their defaults, "0" and 0.
        if (mContext == null) {
            return;
        }
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            VersionName = info.versionName;
            VersionCode = info.versionCode;
            // Chooses the expected last two digits of the code. Stable is the default; beta
            // applies when the digits already equal exactly 50; either alpha type selects alpha
            // and overrides beta.
            int last2NumberInCode = Integer.parseInt(VERSION_POSTFIX_STABLE);
            if (VERSION_POSTFIX_BETA.equals(String.valueOf(VersionCode % 100))) {
                last2NumberInCode = Integer.parseInt(VERSION_POSTFIX_BETA);
            }
            if (APP_TYPE_ALPHA.equals(mAppType) || APP_TYPE_ALPHA_DEBUG.equals(mAppType)) {
                last2NumberInCode = Integer.parseInt(VERSION_POSTFIX_ALPHA);
            }
            // Keeps codes whose last two digits are 0 to 9 above the expected postfix, or are 00;
            // any other code has its last two digits replaced. Example: 1234555 ends in 55, not
            // exactly 50, so stable 90 is expected. Since 55 - 90 is negative and 55 is not 0, the
            // code becomes 1234500 + 90 = 1234590. By contrast, 1234593 is kept, since 93 - 90 =
            // 3.
            if (VersionCode % 100 - last2NumberInCode <= 9 && VersionCode % 100 - last2NumberInCode >= 0) {
                Log.d(TAG, "checkAppVersion: VersionCode:" + VersionCode);
            } else if (VersionCode % 100 == 0) {
                Log.d(TAG, "checkAppVersion: VersionCode:" + VersionCode);
            } else {
                VersionCode = VersionCode / 100 * 100 + last2NumberInCode;
            }
        } catch (Exception ne) {
            ne.printStackTrace();
        }
    }
}
