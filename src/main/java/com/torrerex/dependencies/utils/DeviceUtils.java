/*
 * Collects and caches device details in one lazily created shared instance. init copies build
 * constants, the SIM operator name and display sizes into instance fields, which the plain getters
 * return; until init runs with a non-null context those getters return null, 0 or false. The
 * Context-free dip2px/px2dip overloads read density through that shared instance, so their results
 * depend on getInstance and initScreen having run. Most static helpers instead query settings,
 * reflective hidden APIs, network interfaces, accounts, the input method or window flags on every
 * call, without touching cached state. The instance also caches an OAID and a navigation bar
 * height, the latter guarded by a one-way failure flag.
 */
package com.torrerex.dependencies.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.torrerex.dependencies.BaseLibAppContext;
import com.torrerex.dependencies.miui.BuildV9;
import com.torrerex.dependencies.miui.WLReflect;
import com.miui.deviceid.IdentifierManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.UUID;

/**
 * Device Info
 *
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * Created on the first getInstance call; the static dip2px(float) and px2dip(float) read
     * density from it and return 0 while it is still null.
     */
    private static DeviceUtils mInstance;

    //OAID
    private String oaid = "";
    private String md5oaid = "";
    //VAID
    private String vaid = "";
    //AAID
    private String aaid = "";

    /**
     * Returns the same object after the first call but does not run init, so callers must call
     * init themselves before the cached device fields hold anything.
     */
    public static DeviceUtils getInstance() {
        if (mInstance == null) {
            synchronized (DeviceUtils.class) {
                mInstance = new DeviceUtils();
            }
        }
        return mInstance;
    }

    /**
     * Asks IdentifierManager only while the cached value counts as empty for TxtUtils.isEmpty and
     * the manager reports support. A non-empty answer is kept, so later calls skip the lookup,
     * while an empty answer is retried next time. When support is missing and nothing was cached,
     * the initial empty string is returned.
     */
    public String getOAID(Context context){
        if(TxtUtils.isEmpty(oaid) && IdentifierManager.isSupported()) {
            oaid = IdentifierManager.getOAID(context);
        }
        return oaid;
    }

    /**
     * Fills the cached fields in a fixed order: SDK level, build constants, SIM operator name,
     * then display sizes. A null context returns at once and leaves every field at its default;
     * calling it again overwrites the earlier values.
     */
    public void init(Context context) {
        if (context == null)
            return;
        initAndroid();
        initPhone();
        initTelSimSerialNumber(context);
        initScreen(context);

        // The dump below runs only when LogUtils logging is enabled and assigns no fields of this
        // class.
        if (LogUtils.getConfig().isLog()) {
            LogUtils.d(TAG, "init ==========Device Info==========");
            LogUtils.d(TAG, "uuid " + uuid);
            //系统
            LogUtils.d(TAG, "androidSDK " + androidSDK);
            //硬件
            LogUtils.d(TAG, "phoneBoard " + phoneBoard);
            LogUtils.d(TAG, "phoneBrand " + phoneBrand);
            LogUtils.d(TAG, "phoneCPU_ABT " + phoneCPU_ABT);
            LogUtils.d(TAG, "phoneDevice " + phoneDevice);
            LogUtils.d(TAG, "phoneDisplay " + phoneDisplay);
            LogUtils.d(TAG, "phoneFingerprint " + phoneFingerprint);
            LogUtils.d(TAG, "phoneHost " + phoneHost);
            LogUtils.d(TAG, "phoneID " + phoneID);
            LogUtils.d(TAG, "phoneManufacturer " + phoneManufacturer);
            LogUtils.d(TAG, "phoneModel " + phoneModel);
            LogUtils.d(TAG, "phoneVersion " + phoneVersion);
            LogUtils.d(TAG, "phoneProduct " + phoneProduct);
            LogUtils.d(TAG, "phoneTags " + phoneTags);
            LogUtils.d(TAG, "phoneTime " + new Date(phoneTime).toString());
            LogUtils.d(TAG, "phoneType" + phoneType);
            LogUtils.d(TAG, "phoneUser" + phoneUser);
            LogUtils.d(TAG, "screenDensity " + screenDensity);
            LogUtils.d(TAG, "screenScaledDensity " + screenScaledDensity);
            LogUtils.d(TAG, "screenWidthPixels " + screenWidthPixels);
            LogUtils.d(TAG, "screenHeightPixels" + screenHeightPixels);

            LogUtils.d(TAG, "screenRealWidthPixels " + screenRealWidthPixels);
            LogUtils.d(TAG, "screenRealHeightPixels" + screenRealHeightPixels);

            LogUtils.d(TAG, "screenStatusBarHeight " + screenStatusBarHeight);

            LogUtils.d(TAG, "getPackageName", context.getPackageName());
            //安装路径
            LogUtils.d(TAG, "getPackageCodePath", context.getPackageCodePath());
            LogUtils.d(TAG, "getPackageResourcePath", context.getPackageResourcePath());
            LogUtils.d(TAG, "getDir", context.getDir("", Context.MODE_PRIVATE));
            //内存文件夹
            LogUtils.d(TAG, "getCacheDir", context.getCacheDir());
            LogUtils.d(TAG, "getFilesDir", context.getFilesDir());
            LogUtils.d(TAG, "getFileStreamPath", context.getFileStreamPath(""));
            //外存卡文件夹
            LogUtils.d(TAG, "getExternalStorageDirectory", Environment.getExternalStorageDirectory());
            LogUtils.d(TAG, "getExternalCacheDir", context.getExternalCacheDir());
            LogUtils.d(TAG, "getExternalFilesDir", context.getExternalFilesDir(""));
            LogUtils.d(TAG, "init ===============================");
        }
    }

    /**
     * Stores two size pairs: the resources' DisplayMetrics width and height, and the full size of
     * the default display from getRealMetrics. Only the real pair is passed to
     * ScreenUtils.setTabletWH and compared by isScreenPortrait, while density feeds dip2px/px2dip.
     * It can be called alone to refresh these fields without rerunning init.
     */
    public void initScreen(Context context){
        //屏幕信息
        screenMetrics = context.getResources().getDisplayMetrics();
        screenDensity = screenMetrics.density;
        screenScaledDensity = screenMetrics.scaledDensity;
        screenWidthPixels = screenMetrics.widthPixels;
        screenHeightPixels = screenMetrics.heightPixels;
        
        // A separate DisplayMetrics is filled because getRealMetrics writes into the object it is
        // given; passing screenMetrics would replace the resource values just copied from it.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getRealMetrics(dm);
        screenRealWidthPixels = dm.widthPixels;
        screenRealHeightPixels = dm.heightPixels;

        //记录屏幕真实宽高
        ScreenUtils.setTabletWH(screenRealWidthPixels ,screenRealHeightPixels);
    }
    
    /**
     * 判断飞行模式是否开启
     * 
     * @param context
     * @return
     */
    public static boolean isAirplaneMode(Context context) {
        // A missing setting reads as 0, so only a stored value of exactly 1 gives true.
        ContentResolver contentResolver = context.getContentResolver();
        boolean ret = Settings.Global.getInt(contentResolver,
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1 ? true : false;
        return ret;
    }
    
    /**
     * Rounds half up for positive input using the density cached by initScreen: at density 2.75,
     * 10dp gives 27.5 + 0.5 = 28. Returns 0 without an instance, and also when the instance exists
     * but initScreen never ran, because density is then 0.
     */
    public static int dip2px(float dipValue) {
        if (mInstance == null) {
            return 0;
        }
        return (int) (dipValue * mInstance.getScreenDensity() + 0.5f);
    }

    /**
     * Inverse of dip2px(float): at density 2.75, 100px gives 36.36 + 0.5 = 36.86, truncated to 36.
     * Before initScreen the density is 0, so positive input divides to Infinity and the int cast
     * yields Integer.MAX_VALUE, while 0 gives NaN and casts to 0.
     */
    public static int px2dip(float pxValue) {
        if (mInstance == null) {
            return 0;
        }
        return (int) (pxValue / mInstance.getScreenDensity() + 0.5f);
    }

    
    /**
     * The context argument is not used; the setting is read through BaseLibAppContext's
     * application context, and any nonzero value, with 0 for a missing key, means true.
     */
    public static boolean isFullScreenGesture(Context context) {
        return Settings.Global.getInt(BaseLibAppContext.getAppContext().getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }

    /**
     * Set from Build.VERSION.SDK_INT by initAndroid and 0 until init runs.
     */
    private int androidSDK;
    private void initAndroid(){
        androidSDK = android.os.Build.VERSION.SDK_INT;
    }
    
    /**
     * Copies of android.os.Build constants made by initPhone; strings are null and phoneTime is 0
     * until init runs.
     */
    private String phoneBoard;
    private String phoneBrand;
    private String phoneCPU_ABT;
    private String phoneDevice;
    private String phoneDisplay;
    private String phoneFingerprint;
    private String phoneHost;
    private String phoneID;
    private String phoneManufacturer;
    private String phoneModel;
    private String phoneVersion;
    private String phoneProduct;
    private String phoneTags;
    private long phoneTime;
    private String phoneType;
    private String phoneUser;
    
    private void initPhone(){
        phoneBoard = android.os.Build.BOARD;
        phoneBrand = android.os.Build.BRAND;
        // CPU_ABI holds only the primary ABI, not the full SUPPORTED_ABIS list.
        phoneCPU_ABT = android.os.Build.CPU_ABI;
        phoneDevice = android.os.Build.DEVICE;
        phoneDisplay = android.os.Build.DISPLAY;
        phoneFingerprint = android.os.Build.FINGERPRINT;
        phoneHost = android.os.Build.HOST;
        phoneID = android.os.Build.ID;
        phoneManufacturer = android.os.Build.MANUFACTURER;
        phoneModel = android.os.Build.MODEL;
        phoneVersion = android.os.Build.VERSION.RELEASE;
        phoneProduct = android.os.Build.PRODUCT;
        phoneTags = android.os.Build.TAGS;
        // Build.TIME is in milliseconds since the epoch, which is why init can log it through new
        // Date(phoneTime).
        phoneTime = android.os.Build.TIME;
        phoneType = android.os.Build.TYPE;
        phoneUser = android.os.Build.USER;
    }

    /**
     * Screen values written only by initScreen; they stay 0 or null before it runs.
     */
    private DisplayMetrics screenMetrics;
    private float screenDensity;
    private float screenScaledDensity;
    private int screenWidthPixels;
    private int screenHeightPixels;
    private int screenRealWidthPixels;
    private int screenRealHeightPixels;
    private int screenStatusBarHeight;

    /**
     * First reads the resource id from the static field of the internal dimen class by reflection,
     * then converts it to pixels for this context's density. If any step throws, for example
     * because the class or field cannot be reached, it logs and falls back to a getIdentifier
     * lookup of the same system dimen, returning 0 when that lookup finds no id either.
     */
    private int getCommonStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            // The instance only serves as the receiver for Field.get; resource class fields are
            // static, so its contents do not matter.
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds a boxed resource id; going through toString and parseInt gives the
            // int that getDimensionPixelSize needs.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
            int resourceId = context.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * 获取状态栏的高度
     * @param context
     * @return
     */
    public int getStatusBarHeight(Context context) {
        // When isNotchScreen is true the public identifier lookup is tried first, and the
        // reflective path runs only if no id exists; otherwise the reflective path runs directly
        // and itself falls back to that same lookup.
        if (isNotchScreen()){
            int resourceId = context.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
            return getCommonStatusBarHeight(context);
        }else {
            return getCommonStatusBarHeight(context);
        }
    }

    /**
     * Reads the internal navigation_bar_height dimen by reflection on each successful call and
     * stores it in navigationBarHeight. After the first failure the flag stays true and every
     * later call returns 0 at once without trying again; resetNavigationBarHeight clears the
     * stored height but not the flag.
     */
    private int getNavigationBarHeight(Context context) {
        if(isGetNavigationBarHeightException)
            return 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("navigation_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            navigationBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            isGetNavigationBarHeightException = true;
            LogUtils.catchException(TAG, e);
        }
        return navigationBarHeight;
    }
    /**
     * Last height stored by getNavigationBarHeight(Context); public, so other classes can read or
     * write it directly.
     */
    public int navigationBarHeight;
    /**
     * One-way switch set on the first reflection failure; nothing in this class sets it back to
     * false.
     */
    boolean isGetNavigationBarHeightException = false;

    public UUID getUuid() {
        return uuid;
    }

    public int getAndroidSDK() {
        return androidSDK;
    }

    public String getPhoneBoard() {
        return phoneBoard;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public String getPhoneCPU_ABT() {
        return phoneCPU_ABT;
    }

    public String getPhoneDevice() {
        return phoneDevice;
    }

    public String getPhoneDisplay() {
        return phoneDisplay;
    }

    public String getPhoneFingerprint() {
        return phoneFingerprint;
    }

    public String getPhoneHost() {
        return phoneHost;
    }

    public String getPhoneID() {
        return phoneID;
    }

    public String getPhoneManufacturer() {
        return phoneManufacturer;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPhoneVersion() {
        return phoneVersion;
    }

    public String getPhoneProduct() {
        return phoneProduct;
    }

    public String getPhoneTags() {
        return phoneTags;
    }

    public long getPhoneTime() {
        return phoneTime;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getPhoneUser() {
        return phoneUser;
    }

    public DisplayMetrics getScreenMetrics() {
        return screenMetrics;
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public float getScreenScaledDensity() {
        return screenScaledDensity;
    }

    public int getScreenWidthPixels() {
        return screenWidthPixels;
    }

    public int getScreenHeightPixels() {
        return screenHeightPixels;
    }

    public int getRealScreenWidthPixels() {
        return screenRealWidthPixels;
    }

    public int getRealScreenHeightPixels() {
        return screenRealHeightPixels;
    }

    /**
     * Clears only the stored value; the next successful getNavigationBarHeight(Context) call fills
     * it again.
     */
    public void resetNavigationBarHeight() {
        navigationBarHeight = 0;
    }

    /**
     * Telephony values returned by the getters below; initTelSimSerialNumber assigns
     * telSimOperatorName.
     */
    private String telLineNumber;
    private String telMCC;
    private String telMNC;
    private int telCallState;
    private int telCid;
    private int telLac;
    private String telNetworkCountry;
    private String telNetworkOperator;
    private String telNetworkOperatorName;
    private int telNetworkType;
    private String telSimCountry;
    private String telSimOperator;
    private String telSimOperatorName;
    private String telSimSerialNumber;
    private int telSimState;
    private String telVoiceMailAlphaTag;
    private String telVoiceMailNumber;
    private boolean telHasIccCard;
    private boolean telIsNetworkRoaming;

    /**
     * Reads only the SIM operator name from TelephonyManager, stores it in telSimOperatorName and
     * logs it; no serial number is read here.
     */
    public void initTelSimSerialNumber(Context context){
        //获取电话信息
        @SuppressWarnings("static-access")
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String simOperatorName = tm.getSimOperatorName();
        telSimOperatorName = simOperatorName;
        LogUtils.d(TAG, " initTelSimSerialNumber: simOperatorName="+simOperatorName);
    }

    /**
     * Only on foldable builds, per BuildV9.IS_FOLD, the screenLayout size bits are masked out and
     * the LARGE bucket counts as the main screen; other builds always get false.
     */
    public static boolean isFoldMainScreen(Configuration conf) {
        if (BuildV9.IS_FOLD) {
            int screenSize = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return false;
    }

    /**
     * Same masking as isFoldMainScreen, but the NORMAL bucket counts as the outer screen, so SMALL
     * and XLARGE match neither method.
     */
    public static boolean isFoldOutScreen(Configuration conf) {
        if (BuildV9.IS_FOLD) {
            int screenSize = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL;
        }
        return false;
    }

    public String getTelLineNumber() {
        return telLineNumber;
    }

    public String getTelMCC() {
        return telMCC;
    }

    public String getTelMNC() {
        return telMNC;
    }
    
    public int getTelCallState() {
        return telCallState;
    }

    public int getTelCid() {
        return telCid;
    }

    public int getTelLac() {
        return telLac;
    }

    public String getTelNetworkCountry() {
        return telNetworkCountry;
    }

    public String getTelNetworkOperator() {
        return telNetworkOperator;
    }

    public String getTelNetworkOperatorName() {
        return telNetworkOperatorName;
    }

    public int getTelNetworkType() {
        return telNetworkType;
    }
    
    public String getTelSimCountry() {
        return telSimCountry;
    }
    
    public String getTelSimOperator() {
        return telSimOperator;
    }

    public String getTelSimOperatorName() {
        return telSimOperatorName;
    }

    public String getTelSimSerialNumber() {
        return telSimSerialNumber;
    }

    public int getTelSimState() {
        return telSimState;
    }

    public String getTelVoiceMailAlphaTag() {
        return telVoiceMailAlphaTag;
    }

    public String getTelVoiceMailNumber() {
        return telVoiceMailNumber;
    }

    public boolean isTelHasIccCard() {
        return telHasIccCard;
    }

    public boolean isTelIsNetworkRoaming() {
        return telIsNetworkRoaming;
    }

    private UUID uuid;
    
    
    /**
     * Non-empty ids are hashed with CipherUtils.MD5; null or empty input returns the placeholder
     * string "0" instead of a hash.
     */
    public static String getMd5ById(String id) {
        if (id != null && id.length() > 0) {
            return CipherUtils.MD5(id);
        } else {
            return "0";
        }
    }


    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address, which may be IPv4 or IPv6 depending on that order. Returns null when none is found
     * or when listing throws; exceptions are logged, not rethrown.
     */
    public static String getLocalIPAddress() {
        try {
            Enumeration<NetworkInterface> mEnumeration;
            mEnumeration = NetworkInterface.getNetworkInterfaces();
            while  (mEnumeration.hasMoreElements())
            {
                NetworkInterface intf = mEnumeration.nextElement();
                Enumeration<InetAddress>  enumIPAddr = intf.getInetAddresses();
                while (enumIPAddr.hasMoreElements())
                {
                    InetAddress inetAddress =  enumIPAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("Error", ex.toString());
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
        return null;
    }

    /**
     * Returns the name of the first account whose type equals the checked string, or "" when that
     * name is empty. Returns null when the account list cannot be read or no such account exists,
     * so null and "" mean different cases to callers.
     */
    public static final String getXiaomiUserId(Context context){
        AccountManager accountMgr;
        Account[] accounts;
        try{
            accountMgr = AccountManager.get(context);
            accounts = accountMgr.getAccounts();
        }catch(java.lang.Exception e){
            return null;
        }

        if (accounts != null){
            for(int i = 0; i <accounts.length; i++){
                String accountType = accounts[i].type;
                if (accountType.equals("com.xiaomi")){
                    Account ret = accounts[i];
                    String usrAccm = ret.name;
                    if (TextUtils.isEmpty(usrAccm)){
                        return "";
                    }else{
                        return usrAccm;
                    }
                }
            }
        }
        return null;
    }

    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

    /**
     * 获取Mac地址
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        // Ignores the context and returns the fixed DEFAULT_MAC_ADDRESS; no hardware address is
        // read.
        return DEFAULT_MAC_ADDRESS;
    }


    /**
     * Calls the hidden SystemProperties.get(String) by reflection; the class object passed as
     * receiver is ignored for a static method. Any failure is logged and yields an empty string.
     */
    public static String getSystemProperties(String key) {
        try {
            @SuppressWarnings("rawtypes")
            Class osSystem = Class.forName("android.os.SystemProperties");
            @SuppressWarnings({ "unchecked", "rawtypes" })
            Method getInvoke = osSystem.getMethod("get",
                new Class[] { String.class });
            return (String) getInvoke.invoke(osSystem,
                new Object[] { key });
        } catch (Exception e) {
            LogUtils.d(TAG, e.getMessage());
            return "";
        }
    }
    
    /**
     * The view is focused first so the input method has a target to show the keyboard for; nothing
     * happens when the service is unavailable.
     */
    public static void showSoftInput(EditText view, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Relies on the view's window token, so it has effect only while the view is attached to a
     * window.
     */
    public static void hideSoftInput(EditText view, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same rounding as dip2px(float) but takes density from the given context, so it works before
     * init: at density 3, 16dp gives 48 + 0.5 = 48.5, truncated to 48.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Uses the context's density: 50px at density 3 gives 16.67 + 0.5 = 17.17, truncated to 17.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 判断设备是否锁屏
     *
     * @return 是否锁屏 true为锁屏，否则反之
     */
    public static boolean isDeviceLocked(Context context) {
        // Chooses between isKeyguardLocked and isDeviceLocked: the latter is used when
        // SDKUtils.equalAPI_22_LOLLIPOP_MR1 holds, except when MiuiUtils reports a version below 9
        // and isXMS is false, where isKeyguardLocked is kept.
        boolean isLocked = false;

        try {
            KeyguardManager km = (KeyguardManager) context.getApplicationContext()
                    .getSystemService(Context.KEYGUARD_SERVICE);

            if (SDKUtils.equalAPI_22_LOLLIPOP_MR1()) {
                //MIUI 9 以下（非XMS）仍使用 isKeyguardLocked
                if (MiuiUtils.getMIUIVersionInt() < 9 && !MiuiUtils.isXMS())
                    isLocked = km.isKeyguardLocked();
                else
                    isLocked = km.isDeviceLocked();
            }
            else {
                //如果安卓版本小于5.1
                isLocked = km.isKeyguardLocked();
            }

        } catch (Exception ex) {
            LogUtils.d(TAG, ex.getMessage());
            // Any exception, including a null KeyguardManager, makes the method report the device
            // as locked.
            isLocked = true;
        }

        return isLocked;
    }

    /**
     * Treats a nonzero resource id for config_showNavigationBar as a bar being present; it checks
     * that the resource exists, not its boolean value. The height then comes from the system
     * navigation_bar_height dimen, and a missing bool id gives 0.
     */
    public static int getNavHeight(Context context){
        int result = 0;
        int hasNavBar = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if(hasNavBar != 0){
            //获取导航栏高度
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(resourceId);

            LogUtils.d(TAG, "高度：" + result);
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        LogUtils.d(TAG, "高度：" + " result");
        return result;
    }

    /**
     * Casts the context to Activity, so any other Context type throws ClassCastException. Decides
     * from hardware keys only: a virtual bar is assumed when the device reports neither a
     * permanent menu key nor a back key, regardless of the current window state.
     */
    public static boolean checkNavigationBarShow(Context context) {
        boolean show;
        ViewConfiguration config = ViewConfiguration.get((Activity) context);
        boolean hasMenuKey = config.hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            // 没有实体按键，显示虚拟导航栏
            show = true;
        } else {
            // 有实体按键
            show = false;
        }
        return show;
    }

    /**
     * 是否隐藏手势条
     */
    public static boolean isHideGestureLine(Context mContext) {
        // Any nonzero value means hidden; a missing key reads as 0.
        return android.provider.Settings.Global.getInt(mContext.getContentResolver(), "hide_gesture_line", 0) != 0;
    }

    /**
     * Returns the raw global value, or -1 when the key is absent, so callers can tell a missing
     * setting from a stored 0.
     */
    public static int isContentRestriction(Context mContext) {
        return android.provider.Settings.Global.getInt(mContext.getContentResolver(), "other_restrictions", -1);
    }

    /**
     * Only a stored value of exactly 1 returns true; a missing key reads as 0.
     */
    public static boolean isChildAccount(Context mContext) {
        return android.provider.Settings.Global.getInt(mContext.getContentResolver(), "xiaomi_account_is_child", 0) == 1;
    }

    /**
     * 屏幕是否为刘海屏
     * @return
     */
    public static boolean isNotchScreen() {
        // Reads the integer system property through WLReflect with default 0; only the value 1
        // counts as a notch.
        return WLReflect.getSystemPropertiesInt("ro.miui.notch", 0) == 1;
    }

    /**
     * Returns the system notch_height dimen in pixels, or 0 when that resource does not exist.
     */
    public static int getXiaomiNotchHight(Context context) {
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 允许界面延申到刘海屏
     */
    public static void adjustNotchNotch(Window window) {
        Log.d(TAG, "adjustNotchNotch");
        // When SDKUtils.equalAPI_28_P holds, the standard cutout mode lets content extend into the
        // short-edge cutout, and LAYOUT_FULLSCREEN is ORed in so existing visibility flags are
        // kept. On the other path, only when MiuiUtils.isMIUI is true, the window's addExtraFlags
        // method is called by reflection with a fixed mask, and reflection failures are only
        // logged.
        if (SDKUtils.equalAPI_28_P()) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            //实现沉浸式
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (SDKUtils.equalAPI_26_OREO() && MiuiUtils.isMIUI()) {
            try {
                Method method = window.getClass().getMethod("addExtraFlags", int.class);
                int flag = 0x00000700;
                method.invoke(window, flag);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                LogUtils.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * 禁止界面延申到刘海屏
     */
    public static void banNotchNotch(Window window) {
        LogUtils.d(TAG, "banNotchNotch");
        // Mirrors adjustNotchNotch: cutout mode NEVER, LAYOUT_FULLSCREEN still ORed into the
        // visibility flags, and on the reflective path the same mask is removed with
        // clearExtraFlags; failures print a stack trace.
        if (SDKUtils.equalAPI_28_P()) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            window.setAttributes(lp);
            //实现沉浸式
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (SDKUtils.equalAPI_26_OREO() && MiuiUtils.isMIUI()) {
            try {
                Method method = window.getClass().getMethod("clearExtraFlags", int.class);
                int flag = 0x00000700;
                method.invoke(window, flag);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据配置判断布局方向
     *
     * @param context 上下文
     * @return true：从左到右，否则反之
     */
    public static boolean isLayoutLTR(Context context) {
        // A null context or configuration counts as left-to-right; only a non-LTR direction
        // returns false, e.g. RTL gives !(true && true) = false.
        if (context == null) return true;
        Configuration config = context.getResources().getConfiguration();

        return !(config != null && config.getLayoutDirection() != View.LAYOUT_DIRECTION_LTR);
    }

    public static boolean isDisplayShortEdges(Window window) {
        boolean shortEdges = false;
        // Without SDKUtils.equalAPI_28_P it returns false without reading attributes; otherwise
        // only SHORT_EDGES counts, so DEFAULT, NEVER or other modes give false.
        if (SDKUtils.equalAPI_28_P()) {
            WindowManager.LayoutParams lp = window.getAttributes();
            shortEdges = lp.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        return shortEdges;
    }

    public static void collapseStatusBar(Context ctx) {
        try {
            // Gets the status bar service by its string name and invokes its hidden collapsePanels
            // method by reflection; any failure, including a null service, only prints a stack
            // trace.
            Object statusBarManager = ctx.getSystemService("statusbar");

            Method collapse = statusBarManager.getClass().getMethod("collapsePanels");

            collapse.invoke(statusBarManager);

        } catch (Exception localException) {

            localException.printStackTrace();

        }
    }

    public int getScreenRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenRotation;
        // Maps the default display's Surface rotation constant to degrees; any unexpected value
        // falls back to 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                screenRotation = 0;
                break;

            case Surface.ROTATION_90:
                screenRotation = 90;
                break;

            case Surface.ROTATION_180:
                screenRotation = 180;
                break;

            case Surface.ROTATION_270:
                screenRotation = 270;
                break;

            default:
                screenRotation = 0;
        }
        return screenRotation;
    }

    public boolean isScreenPortrait() {
        // Compares the real sizes cached by initScreen, so it reflects the orientation at that
        // call, not later rotations; a square or uninitialised 0 by 0 screen reads as not
        // portrait.
        return screenRealWidthPixels < screenRealHeightPixels;
    }

    /**
     * Tests a single bit of uiMode with a mask, so the type and night bits stored in the same
     * field do not affect the result.
     */
    public boolean isPcMode(Context context) {
        // uiMode 中的 PC 模式标志位
        if ((context.getResources().getConfiguration().uiMode & 0x2000) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the top system window inset of the view's root insets; a null or detached view, or
     * absent insets, give 0. Unlike the instance overload, it reads the live window instead of a
     * dimen resource.
     */
    public static int getStatusBarHeight(View v) {
        if (v == null || !v.isAttachedToWindow()){
            return 0;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(v);
        return insets != null ? insets.getSystemWindowInsetTop() : 0;
    }

    /**
     * Same guards as getStatusBarHeight(View), returning the bottom system window inset; Java
     * picks this static overload over the private instance method by its View parameter.
     */
    public static int getNavigationBarHeight(View v) {
        if (v == null || !v.isAttachedToWindow()){
            return 0;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(v);
        return insets != null ? insets.getSystemWindowInsetBottom() : 0;
    }

    /**
     * 是否为支持的机型
     * @return 1 支持，0 不支持
     */
    public static int isSupportVivid() {
        // Returns 1 only when Build.DEVICE exactly matches one of the two listed device names; the
        // set is rebuilt on every call.
        HashSet<String> deviceList = new HashSet<>(Arrays.asList("socrates", "corot"));
        if (deviceList.contains(Build.DEVICE)) {
            return 1;
        }
        return 0;
    }

    /**
     * 判断机型是否支持H265硬解码
     * @return true 支持 false 不支持
     */
    public static boolean isSupportH265HWDecode() {

        // Scans every codec, skips encoders, and returns true at the first decoder that lists an
        // hevc type and counts as hardware. From Q on the platform flag decides; before that a
        // decoder counts as hardware when its lower-cased name contains neither of the two name
        // fragments checked.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);

        MediaCodecInfo[] mediaCodecInfos = mediaCodecList.getCodecInfos();

        for (MediaCodecInfo mediaCodecInfo : mediaCodecInfos) {
            if (mediaCodecInfo.isEncoder()) continue;

            String[] types = mediaCodecInfo.getSupportedTypes();

            // Joining the type list into one string lets a single contains check match any entry,
            // such as video/hevc.
            String typeString = Arrays.toString(types);

            boolean isHW = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isHW = mediaCodecInfo.isHardwareAccelerated();
            } else {
                String codeLowerCase = mediaCodecInfo.getName().toLowerCase();
                isHW = !codeLowerCase.contains("google") && !codeLowerCase.contains("android");
            }

            if (typeString.contains("hevc") && isHW) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为MIUI系统
     * @return
     */
    public static boolean isMIUIRom() {
        // Builds with BuildV9.IS_CAR return true without a lookup; otherwise any non-empty value
        // of the version-name property counts as a match, and a failed read returning null counts
        // as no match.
        if (BuildV9.IS_CAR)
            return true;
        String property = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(property);
    }

    /**
     * Runs the getprop command and reads only the first line of its output; returns null when the
     * command cannot be started or read, and also when getprop prints nothing. The reader is
     * closed in the try and again in finally, and closing an already closed BufferedReader has no
     * effect.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

}
