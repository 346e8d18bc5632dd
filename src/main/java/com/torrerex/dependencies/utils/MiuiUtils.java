/*
 * Static helpers that detect the MIUI system version and edition, adjust status bar and window
 * state, and launch the system permission declaration screen. Version detection reads system
 * properties through WLReflect once, at class load. getMIUIVersion and getMIUIVersionInt map the
 * newer OS version code onto the old V-number scale. The isMIUIV*Above checks compare positions in
 * an ordered list of version names. The status bar, window mode, bounds, referrer and screen
 * projection helpers reach hidden framework members by reflection and catch any failure, then log
 * it or return a fallback value. showDeclare records whether the declaration screen launched in a
 * static flag that isUseMiuiCta reports.
 */
package com.torrerex.dependencies.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torrerex.dependencies.FrameworkPreference;
import com.torrerex.dependencies.common.ApkInstallCallBack;
import com.torrerex.dependencies.common.MiMarketCode;
import com.torrerex.dependencies.miui.BuildV9;
import com.torrerex.dependencies.miui.WLReflect;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

public class MiuiUtils {
    private static final String TAG = "MiuiUtils";
    private static final String MIUI_BUILD_VERSION_INCREMENTAL = "ro.build.version.incremental";

    public static final String MIUI_ALPHA = "alpha";
    public static final String MIUI_DEV = "dev";
    public static final String MIUI_STABLE = "stable";

    private static final String MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String MIUI_VERSION_NAME_NEW = "ro.mi.os.version.name";
    private static final String MIUI_VERSION_CODE_NEW = "ro.mi.os.version.code";
    private static final String MIUI_RESTRICT_IMEI_P = "ro.miui.restrict_imei_p";
    private static final String MIUI_SIGN_MD5 = "88daa889de21a80bca64464243c9ede6";

    private static final String ACTION_SYSTEM_PERMISSION_DECLARE = "miui.intent.action.SYSTEM_PERMISSION_DECLARE";
    private static final String OPTIONAL_PERM = "optional_perm";
    private static final String OPTIONAL_PERM_DESC = "optional_perm_desc";
    private static final String OPTIONAL_PERM_SHOW = "optional_perm_show";
    private static final String USE_NETWORK = "use_network";
    private static final String PRIVACY_POLICY = "privacy_policy";
    private static final String USER_AGREEMENT = "user_agreement";
    private static final String RUNTIME_PERM = "runtime_perm";
    private static final String RUNTIME_PERM_DESC = "runtime_perm_desc";
    private static final String MAIN_PURPOSE = "main_purpose";
    public static final int MIUI_SECURITY_REQUESTCODE = 999;
    public static final int MIUI_SECURITY_RESULTCODE_LANGUAGE = -3;
    public static final int MIUI_SECURITY_RESULTCODE_X2 = -2;
    public static final int MIUI_SECURITY_RESULTCODE_X = -1;
    public static final int MIUI_SECURITY_RESULTCODE_0 = 0;
    public static final int MIUI_SECURITY_RESULTCODE_1 = 1;
    /**
     * Read once at class load. getMIUIVersion later overwrites it with a synthesized name when the
     * newer OS property is present.
     */
    private static String mMIUIVersion = WLReflect.getSystemProperties(MIUI_VERSION_NAME);
    private static String mMIUIVersionCode = WLReflect.getSystemProperties(MIUI_BUILD_VERSION_INCREMENTAL);
    private static String mRestrictImei = "";
    /**
     * Base that the newer OS version code is added to, so that new releases continue the old
     * numbering: code 1 becomes 14 + 1 = 15.
     */
    private static int mOldMiuiFinalVersion = 14;
    private static String mTransformMiuiVersion = "";
    //  新版本os
    private static String mNewMIUIVersionName = WLReflect.getSystemProperties(MIUI_VERSION_NAME_NEW);
    /**
     * parseOsCode yields -1 when the property is empty or not an integer, so the derived number is
     * then 14 + (-1) = 13.
     */
    private static int mNewMIUIVersionCode = MiuiUtils.parseOsCode(WLReflect.getSystemProperties(MIUI_VERSION_CODE_NEW));
    public static final String PACKAGE_SECURITY_CENTER = "com.miui.securitycenter";

    public static final String V5 = "V5"; //旧版本miui  换为数字
    public static final String V6 = "V6";
    public static final String V7 = "V7";
    public static final String V8 = "V8";
    public static final String V9 = "V9";
    public static final String V10 = "V10";
    public static final String V11 = "V11";
    public static final String V12 = "V12";
    public static final String V125 = "V125";
    public static final String V130 = "V130";
    public static final String V140 = "V140";
    public static final String V150 = "V150";

    public static final int WINDOW_MODE_FREEDOM = 5;
    public static final int WINDOW_MODE_FULLSCREEN = 1;
    public static final int WINDOW_MODE_SPLIT_SCREEN_PRIMARY = 3;

    /**
     * Remembers the last dark-font setting applied to each activity so setStatusBarDarkMode can
     * skip repeats. Weak keys let finished activities be collected without explicit removal.
     */
    private static WeakHashMap<Activity, Boolean> mActiivtyMap = new WeakHashMap<Activity, Boolean>();
    /**
     * Order matters: greaterOrEqual compares indices in this list, so a new version name must be
     * added after the last one for the checks to stay correct.
     */
    private static List<String> mMiuiVersionQueue = new ArrayList<>();
    private static final String MIUI_PRIVACY = "https://privacy.example/mvideo/";
    private static final String MIUI_PRIVACY_PAD = "https://privacy.example/mvideo/";
    private static final String MIUI_PRIVACY_CAR = "https://terms-car.example/video/privacy";
    public static final String MIUI_EULA = BuildV9.IS_CAR ? "https://terms-car.example/video/agreement" : "https://video.example/mvideo/user_agreement.html";

    static {
        // Indices run from V5 at 0 to V150 at 11. V125 sits between V12 and V130, so
        // isMIUIV125Above is true for V130 and later.
        mMiuiVersionQueue.add(V5);
        mMiuiVersionQueue.add(V6);
        mMiuiVersionQueue.add(V7);
        mMiuiVersionQueue.add(V8);
        mMiuiVersionQueue.add(V9);
        mMiuiVersionQueue.add(V10);
        mMiuiVersionQueue.add(V11);
        mMiuiVersionQueue.add(V12);
        mMiuiVersionQueue.add(V125);
        mMiuiVersionQueue.add(V130);
        mMiuiVersionQueue.add(V140);
        mMiuiVersionQueue.add(V150);
    }

    /**
     * True if any version name is found (including "Car1" on car builds) or the build's
     * incremental string contains one of the listed markers.
     */
    public static boolean isMIUI() {
        return !TxtUtils.isEmpty(MiuiUtils.getMIUIVersion()) || //miui v5
                Build.VERSION.INCREMENTAL.contains("JLB") || Build.VERSION.INCREMENTAL.contains("MA")
                || Build.VERSION.INCREMENTAL.contains("HA") || Build.VERSION.INCREMENTAL.contains("HB")
                || Build.VERSION.INCREMENTAL.contains("HC") || Build.VERSION.INCREMENTAL.contains("HD")
                || Build.VERSION.INCREMENTAL.contains("HE") || Build.VERSION.INCREMENTAL.contains("HF")
                || Build.VERSION.INCREMENTAL.contains("HI") || Build.VERSION.INCREMENTAL.contains("HJ")
                || Build.VERSION.INCREMENTAL.contains("HH") || Build.VERSION.INCREMENTAL.contains("HK");
    }

    public static String getRrestrictImei() {
        // The property is re-read on every call while the cached value is still empty, so an
        // absent property costs a lookup each time.
        if (TxtUtils.isEmpty(mRestrictImei)) mRestrictImei = WLReflect.getSystemProperties(MIUI_RESTRICT_IMEI_P);
        return mRestrictImei;
    }

    public static String getMIUIVersion() {
        // Car builds report a fixed name that is not in mMiuiVersionQueue, so greaterOrEqual
        // treats them as older than every listed version.
        if (BuildV9.IS_CAR) return "Car1";

        if (!TextUtils.isEmpty(mNewMIUIVersionName)) {
            // With OS code 1 this gives "V" + (14 + 1) * 10 = "V150", which matches the V150 entry
            // used by the comparisons. An unparseable code gives "V130".
            mMIUIVersion = "V" + (mOldMiuiFinalVersion + mNewMIUIVersionCode) * 10;
        } else if (TxtUtils.isEmpty(mMIUIVersion)) {
            mMIUIVersion = WLReflect.getSystemProperties(MIUI_VERSION_NAME);
        }
        Log.d("miuiVersion", mMIUIVersion);
        return mMIUIVersion;
    }

    private static int parseOsCode(String newVersionCode) {
        // Returns -1 for an empty or non-numeric code. The NumberFormatException is caught so that
        // class initialization cannot fail on a bad property.
        if (TextUtils.isEmpty(newVersionCode)) return -1;
        int versionCode = -1;
        try {
            versionCode = Integer.valueOf(newVersionCode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前 miui 版本号的数字编号
     */
    public static int getMIUIVersionInt() {
        // On the newer OS the number comes only from the version code: for example 14 + 2 = 16,
        // which has no V-name counterpart.
        if (!TextUtils.isEmpty(mNewMIUIVersionName)) {
            return mOldMiuiFinalVersion + mNewMIUIVersionCode;
        }

        if (TxtUtils.isEmpty(mMIUIVersion)) {
            mMIUIVersion = WLReflect.getSystemProperties(MIUI_VERSION_NAME);
        }

        if (V5.equalsIgnoreCase(mMIUIVersion)) {
            return 5;
        } else if (V6.equalsIgnoreCase(mMIUIVersion)) {
            return 6;
        } else if (V7.equalsIgnoreCase(mMIUIVersion)) {
            return 7;
        } else if (V8.equalsIgnoreCase(mMIUIVersion)) {
            return 8;
        } else if (V9.equalsIgnoreCase(mMIUIVersion)) {
            return 9;
        } else if (V10.equalsIgnoreCase(mMIUIVersion)) {
            return 10;
        } else if (V11.equalsIgnoreCase(mMIUIVersion)) {
            return 11;
        } else if (V12.equalsIgnoreCase(mMIUIVersion)) {
            return 12;
        } else if (V125.equalsIgnoreCase(mMIUIVersion)) {
            // V12.5 is reported as 12, so callers that need to tell it apart from V12 must use
            // isMIUIV125Above.
            return 12;
        } else if (V130.equalsIgnoreCase(mMIUIVersion)) {
            return 13;
        } else if (V140.equalsIgnoreCase(mMIUIVersion)) {
            return 14;
        } else if (V150.equalsIgnoreCase(mMIUIVersion)) {
            return 15;
        }

        // Returned for any name not in the table, including an empty property or "Car1" when
        // reached through other paths.
        return -1;
    }

    @Deprecated
    private static boolean greaterOrEqual(String version) {
        // Compares list positions, case-insensitively on the device side. A device name missing
        // from the list gives -1, which is below every valid index, so the result is false.
        // Example: "V150" is index 11, and 11 >= 3 (V8) gives true.
        return mMiuiVersionQueue.indexOf(getMIUIVersion().toUpperCase()) >= mMiuiVersionQueue.indexOf(version);
    }


    public static boolean isMIUIV8Above() {
        return greaterOrEqual(V8);
    }


    public static boolean isMIUIV9Above() {
        return greaterOrEqual(V9);
    }


    public static boolean isMIUIV11Above() {
        return greaterOrEqual(V11);
    }

    public static boolean isMIUIV12Above() {
        // The numeric check also covers newer OS codes that map past V150, which have no position
        // in the list.
        return greaterOrEqual(V12) || getMIUIVersionInt() >= 15;
    }

    public static boolean isMIUIV125Above() {
        return greaterOrEqual(V125);
    }

    public static boolean isMIUIV13Above() {
        return greaterOrEqual(V130);
    }

    public static boolean isMIUIV15Above() {
        // Relies only on the numeric mapping, so it also works when the synthesized name has no
        // list entry.
        return getMIUIVersionInt() >= 15;
    }


    public static boolean hasMiuiSystemApk() {
        String[] paths = new String[]{
                "/system/app/miui.apk"
                , "/system/priv-app/miui.apk"
                , "/system/app/miui/miui.apk"
                , "/system/priv-app/miui/miui.apk"
        };

        // Returns true at the first path that exists. Only file existence is checked.
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean isXMS() {
        // Identifies devices that carry the system package but are not detected as MIUI by name or
        // build string.
        return hasMiuiSystemApk() && !isMIUI();
    }

    public static String getMIUIVersionType() {
        // The flags are tested in a fixed order, so a build marked both stable and alpha reports
        // stable. If no flag is set it also falls back to stable.
        if (BuildV9.IS_STABLE_VERSION) {
            return MIUI_STABLE;
        } else if (BuildV9.IS_ALPHA_BUILD) {
            return MIUI_ALPHA;
        } else if (BuildV9.IS_DEVELOPMENT_VERSION) {
            return MIUI_DEV;
        }
        return MIUI_STABLE;
    }


    public static void setTranslucentStatus(Context context, boolean on) {
        // Non-Activity contexts have no window to change, so the call is silently ignored.
        if (context instanceof Activity) {
            Window win = ((Activity) context).getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            // The flag change only takes effect when the modified attributes are written back to
            // the window.
            win.setAttributes(winParams);
        }
    }

    public static void setStatusBarDarkMode(Context context, boolean isDarkFont) {
        LogUtils.trackerLog("MiuiUtils", "setStatusBarDarkMode icon is dark=" + isDarkFont + "  context=" + context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Skips all work when this activity already has the requested mode. The map is updated
            // before the window calls, so a later failure still leaves the mode recorded.
            if (mActiivtyMap.containsKey(activity)) {
                boolean mode = mActiivtyMap.get(activity);
                if (mode == isDarkFont) return;
            }
            mActiivtyMap.put(activity, isDarkFont);
            Window window = activity.getWindow();
            // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            if (SDKUtils.equalAPI_23_MARSHMALLOW()) {
                //根据上面设置是否对状态栏单独设置颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
                //所以如果你是这种情况,请使用以下代码, 设置状态使用深色文字图标风格
                int vis = window.getDecorView().getSystemUiVisibility();
                if (isDarkFont) {   //如果亮色，设置状态栏文字为黑色
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {            //如果暗色，设置状态栏文字为白色
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                window.getDecorView().setSystemUiVisibility(vis);
            }

            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                for (Method m : clazz.getDeclaredMethods()) {
                }
                // The flag value is read from a hidden framework class at runtime. If the class or
                // field is missing the catch only logs, and only the standard light-status-bar
                // flag above applies.
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask. Passing the flag as the mask changes
                // only that bit: the value sets it for dark icons, 0 clears it.
                extraFlagField.invoke(window, isDarkFont ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {
                LogUtils.d("MiuiUtils", e.getMessage());
            }
        }
    }

    public static boolean isMIUISystemSignature(Context context) {
        // Compares the MD5 of this app's first signing certificate with a fixed digest. A null
        // digest (no context, no signatures or lookup failure) gives false.
        return TxtUtils.equals(MIUI_SIGN_MD5, getMIUISystemSignature(context));
    }

    public static String getMIUISystemSignature(Context context) {
        if (context == null) return null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; any others are ignored.
            if (pi.signatures != null && pi.signatures.length > 0)
                return CipherUtils.MD5(pi.signatures[0].toCharsString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.catchException(TAG, e);
        }
        return null;
    }

    /**
     * 判断某个apk当前是否处于打开状态
     *
     * @param maxNum         最大枚举容量
     * @param targetPackName 目标包名，为空时使用当前应用包名
     */
    public static boolean isAppForeground(Context context, int maxNum, String targetPackName) {
        try {
            if (TextUtils.isEmpty(targetPackName))
                targetPackName = context.getPackageName();
            // getRunningTasks returns at most maxNum tasks. Any failure, such as a missing service
            // or a task with no top activity, is caught and reported as not in the foreground.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(maxNum);
            for (ActivityManager.RunningTaskInfo item : runningTaskInfos)
                if (item.topActivity.getPackageName().equals(targetPackName)) return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isAppForeground(Context context, int maxNum) {
        return isAppForeground(context, maxNum, null);
    }


    // 仅检查安装权限，然后回调安装成功
    public static void installApkSilence(Context context, String filePath, ApkInstallCallBack callback) {
        try {
            // Throws SecurityException when neither the caller nor this process holds the install
            // permission. The callback then gets the exception and the success callback is never
            // called.
            context.enforceCallingOrSelfPermission("android.permission.INSTALL_PACKAGES", null);
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
            callback.onCallInstallException(e);
            return;
        }

        // An exception thrown by the success callback is passed on to the exception callback
        // instead of escaping.
        try {
            callback.onCallInstallSuccess();
        } catch (Exception e) {
            callback.onCallInstallException(e);
        }
    }


    public static String getCallingPackage(Activity activity) {
        if (activity == null) return "";
        String callingPackageName = null;
        try {
            //获取referrer信息
            if (SDKUtils.equalAPI_22_LOLLIPOP_MR1()) {
                // From API 22 the referrer URI's host is used as the calling package. When it is
                // empty, getCallingPackage is the fallback, which only reports a caller that
                // started this activity for a result.
                callingPackageName = (activity.getReferrer() == null) ? "" : activity.getReferrer().getHost();
            }
            if (TextUtils.isEmpty(callingPackageName))
                callingPackageName = activity.getCallingPackage();
            LogUtils.d(TAG, "called activity Name:" + activity.getLocalClassName() + " calling package Name:" + callingPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never returns null: every missing or failed lookup ends as an empty string.
        return TextUtils.isEmpty(callingPackageName) ? "" : callingPackageName;
    }

    public static String getCallingPackageByDeclaredField(Activity activity) {
        String referrer = null;
        try {
            Class clazz = Class.forName("android.app.Activity");
            // Reads the private referrer field of Activity directly. Any reflection failure
            // returns null instead of an empty string.
            Field field = clazz.getDeclaredField("mReferrer");
            field.setAccessible(true);
            referrer = (String) field.get(activity);
        } catch (Exception e) {
            android.util.Log.e(TAG, "mReferrer invoke failed", e);
            return null;
        }
        return referrer;
    }


    public static boolean isUseMarketSDK(Context ctx) {
        PackageInfo pi = AppUtils.getPackageInfo(ctx, "com.xiaomi.market");
        // An absent market package yields null package info and therefore false. Otherwise the
        // installed version code must reach the SDK threshold.
        return pi != null && pi.versionCode >= MiMarketCode.MARKET_CODE_SDK;

    }

    /**
     * Compares dotted version parts left to right, treating an unparseable part as 0. Example:
     * ["12","5"] vs ["12","4"] is equal at index 0 and greater at index 1, so true. Equal arrays
     * also give true. versionSplit must be at least as long as miuiSplit.
     */
    private static boolean compareIntArray(String[] miuiSplit, String[] versionSplit) {
        for (int i = 0; i < miuiSplit.length; i++) {
            if (FormatUtils.parseInt(miuiSplit[i], 0) > FormatUtils.parseInt(versionSplit[i], 0)) {
                return true;
            } else if (FormatUtils.parseInt(miuiSplit[i], 0) < FormatUtils.parseInt(versionSplit[i], 0)) {
                return false;
            } else {
                if (i == miuiSplit.length - 1) {
                    return true;
                }
            }
        }
        return true;
    }

    public static String getPrivacyUrl() {
        if (BuildV9.IS_TABLET) {
            return BuildV9.IS_CAR ? MIUI_PRIVACY_CAR : MIUI_PRIVACY_PAD;
        } else {
            return MIUI_PRIVACY_PAD;
        }
    }

    public static boolean showDeclare(Activity context) {
        if (context == null) return false;
        Locale local = context.getResources().getConfiguration().locale;
        Intent intent = new Intent(ACTION_SYSTEM_PERMISSION_DECLARE);
        // Bound to the security center package so only its declaration screen can handle the
        // intent.
        intent.setPackage(PACKAGE_SECURITY_CENTER);
        intent.putExtra(USE_NETWORK, true);
        intent.putExtra(OPTIONAL_PERM_SHOW, false);
        intent.putExtra(OPTIONAL_PERM, new String[]{
                Manifest.permission_group.STORAGE,
                Manifest.permission_group.CALENDAR,
                Manifest.permission_group.LOCATION
        });

        final String miuiEULAUrl = MiuiUtils.MIUI_EULA;
        // getLocalURL output for a URL ending in "/" ends in the locale tag, so the extra "/"
        // restores a trailing slash after it.
        String privacy_url = getLocalURL(getPrivacyUrl(), local) + "/";

        intent.putExtra(USER_AGREEMENT, getLocalURL(miuiEULAUrl, local));
        intent.putExtra(PRIVACY_POLICY, privacy_url);

        try {
            // The fixed request code lets the caller pick this screen's result out of
            // onActivityResult. If no activity handles the intent, the exception path clears the
            // flag and returns false.
            context.startActivityForResult(intent, MiuiUtils.MIUI_SECURITY_REQUESTCODE);
            isUseMiuiCta = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            isUseMiuiCta = false;
            return false;
        }
    }

    public static boolean isSupportMiuiDeclare(Context context) {
        if (context == null) return false;
        Intent intent = new Intent(ACTION_SYSTEM_PERMISSION_DECLARE);
        // Resolves without a package filter, so any installed handler of the action counts as
        // support.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return EntityUtils.isNotEmpty(list);
    }

    public static String getLocalURL(String url, Locale local) {
        // An empty URL or a null locale is returned unchanged.
        if (TxtUtils.isEmpty(url) || local == null) return url;
        if (url.toLowerCase().startsWith("http://")) url = "http://" + url.substring("http://".length());
        if (url.toLowerCase().startsWith("https://"))
            url = "https://" + url.substring("https://".length());
        // How the locale tag is attached depends on the URL's shape. For locale zh_CN: "…/p?a=1"
        // becomes "…/p?a=1&lang=zh_CN", "…/p/" becomes "…/p/zh_CN", and "…/p" becomes
        // "…/p?lang=zh_CN".
        if (url.indexOf("?") >= 0) {
            return url + "&lang=" + local.getLanguage() + "_" + local.getCountry();
        } else if (url.endsWith("/")) {
            return url + local.getLanguage() + "_" + local.getCountry();
        } else {
            return url + "?lang=" + local.getLanguage() + "_" + local.getCountry();
        }
    }

    /**
     * Written only by showDeclare: true after a successful launch, false after a failed one.
     */
    private static boolean isUseMiuiCta = false;

    public static boolean isUseMiuiCta() {
        return isUseMiuiCta;
    }

    /**
     * 是否X模式 (原生系统)
     */
    public static boolean isXOptMode() {
        // The optimization property takes its default from the cts property, so the cts value
        // decides only when the optimization property is unset.
        String persistOpt = WLReflect.getSystemProperties("persist.sys.miui_optimization", WLReflect.getSystemProperties("ro.miui.cts"));
        // 为true的不是X模式
        return !"true".equals(persistOpt) && !"1".equals(persistOpt);
    }

    /**
     * @param context
     * @return WINDOW_MODE_FULLSCREEN  ：  1 代表fullscreen
     * WINDOW_MODE_SPLIT_SCREEN_PRIMARY : 3 代表split primary
     * WINDOW_MODE_FREEDOM : 5 freedom
     */
    public static int getWindowMode(Context context) {
        try {
            // getWindowingMode is looked up by name on the runtime context class. If it is absent,
            // throws, or returns something other than Integer, fullscreen (1) is reported.
            Method getWindowingModeMethod = context.getClass().getMethod("getWindowingMode");
            Object mode = getWindowingModeMethod.invoke(context);
            LogUtils.d(TAG, "getWindowMode: " + mode);
            if (mode instanceof Integer) {
                return (int) mode;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getWindowMode error: " + e.toString());
        }
        return WINDOW_MODE_FULLSCREEN;
    }

    /**
     * 是否是小窗口模式
     */
    public static boolean isFreeFormWindow(Context context) {
        return getWindowMode(context) == WINDOW_MODE_FREEDOM;
    }

    public static void adjustMultiWinBackground(Activity context, boolean isMultiWinMode) {
        context.getWindow().getDecorView();
    }


    public static Rect getWindowConfigBound(Configuration newConfig) {
        Rect rect = new Rect();
        try {
            // Reads the hidden window configuration field and calls its getBounds. If any step
            // fails, an empty Rect is returned instead of null.
            Field wcField = newConfig.getClass().getDeclaredField("windowConfiguration");
            Class windowConfigurationCls = Class.forName("android.app.WindowConfiguration");
            Method getBounds = windowConfigurationCls.getMethod("getBounds");
            rect = (Rect) getBounds.invoke(wcField.get(newConfig));
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return rect;
    }

    public static boolean isScreenProjectOn(ContentResolver resolver, boolean defaultValue) {
        try {
            Class<?> cls = Class.forName("android.provider.MiuiSettings$Secure");
            Method m = cls.getMethod("getBoolean", ContentResolver.class, String.class, boolean.class);
            // The method is static, so the class object passed as receiver is ignored. Lookup or
            // invocation failures return the caller's default.
            boolean ret = (Boolean) m.invoke(cls, resolver, "screen_project_in_screening", defaultValue);
            LogUtils.d(TAG, "isScreenProjectOn value[screen_project_in_screening] = " + ret);
            return ret;
        } catch (Exception e) {
            LogUtils.i(TAG, "Error: isScreenProjectOn value[screen_project_in_screening] : " + e);
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static boolean isBasicMode() {
        // Compares the stored content mode against the fixed value 9.
        return FrameworkPreference.getInstance().getContentMode() == 9;
    }

    public static boolean setStatusBarLightMode(Window window, boolean isDark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Same value/mask use of setExtraFlags as in setStatusBarDarkMode: the flag as
                // value sets dark icons, 0 clears only that bit.
                if (isDark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                // Reached only when every reflective step succeeded, so false means a null window
                // or a missing hidden API.
                result = true;
            } catch (Exception e) {
                Log.d("Exception", "setStatusBarLightMode.e.msg = " + e.getMessage());
            }
        }
        return result;
    }
}
