/*
 * Computes a scaled target density for the app from the default display's physical size, pixel
 * count and system zoom settings, and keeps it alongside the unscaled origin density. init creates
 * the target config and runs updateConfig, and tryUpdateConfig reruns updateConfig only when
 * width, height, dpi or font scale differ from the stored origin. updateConfig refreshes display
 * info, which sets the default, forced and accessibility dpi. It then updates the origin, derives
 * ppi and a device scale, and writes the target config through updateTargetConfig. All state lives
 * in one lazily created shared instance, so every caller sees the same origin and target configs.
 */
package miuix.autodensity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import miuix.core.util.EnvStateManager;
import miuix.core.util.RomUtils;
import miuix.core.util.SystemProperties;
import miuix.os.DeviceHelper;
import miuix.provider.ExtraSettings;

public class DensityConfigManager {

    private static final float STANDARD_PPI = 386f;
    private static final float STANDARD_DPI = 440f;
    /**
     * Equals STANDARD_DPI / STANDARD_PPI (440 / 386 ≈ 1.1398964); updateConfig multiplies it by
     * ppi and the device scale to get the new dpi.
     */
    private static final float STANDARD_SCALE = 1.1398964f;
    private static final float ACCESSIBILITY_ZOOM_BIG = 1.05f;
    /**
     * Small-zoom factor applied when the screen zoom level setting is below 1; one device name
     * gets 0.85 instead of 0.8.
     */
    private static final float ACCESSIBILITY_ZOOM_SMALL = TextUtils.equals(Build.DEVICE, "zizhan") ? 0.85f : 0.8f;
    private static DensityConfigManager sInstance = null;
    /**
     * Output of the computation; its null state means init has not run, and updateConfig and
     * tryUpdateConfig both bail out on that.
     */
    private DensityConfig mTargetConfig;
    /**
     * Unscaled config of the default display, taken from its real metrics and replaced by the
     * incoming Configuration when that display is the real screen.
     */
    private DensityConfig mOriginConfig;
    private boolean mUseStableDensityLogic = false;
    //Use deprecated logic to keep the previous behavior
    @Deprecated
    private boolean mUseDeprecatedDensityLogic = false;

    private int mCurrentDefaultDpi = DisplayMetrics.DENSITY_DEFAULT;//current default dpi of the device
    private int mCurrentAccessibilityDpi = mCurrentDefaultDpi;//mCurrentDefaultDpi * mCurrentAccessibilityDpiDelta
    private int mUserForcedDpi = 0; // user setting value when user calling setUserForcedDpi()
    private int mCurrentForcedDpi = mCurrentDefaultDpi;//current forced dpi in settings provider
    private float mUserAccessibilityDpiDelta = 0; // user setting value when user calling setUserAccessibilityDpiDelta()
    private float mCurrentAccessibilityDpiDelta = 1.0f;//The value used by AutoDensity

    private float mMaxSizeInch;//The longest screen size
    private float mMinSizeInch;//The shortest screen size
    private double mDeviceScale = 0;
    private double mPPI = 0;
    private float mScreenInches = 1f;

    private double mUserDeviceScale = 0; // user setting value when user calling setUserDeviceScale()
    private int mUserPPI = 0; // user setting value when user calling setUserPPI()

    private Display mDefaultDisplay = null;
    private DisplayMetrics mDefaultDisplayMetrics = null;
    private final Point mPhysicalScreenSize = new Point();
    private final Point mScreenSize = new Point();

    private boolean mAutoDensityEnable = true;

    private DensityConfigManager() {
    }

    /**
     * Lazy singleton: the constructor is private, so this is the only way to obtain the instance
     * that holds all density state.
     */
    public static DensityConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new DensityConfigManager();
        }
        return sInstance;
    }

    @Deprecated
    public void setUseStableDensityLogic(boolean useStableDensityLogic) {
        mUseStableDensityLogic = useStableDensityLogic;
    }

    //Set to true to keep the previous behavior
    @Deprecated
    public void setUseDeprecatedDensityLogic(boolean useDeprecated) {
        mUseDeprecatedDensityLogic = useDeprecated;
    }

    public boolean isEnableLogicMetrics() {
        // True when the deprecated flag is set, when the ROM version is below 14, or on API 35 and
        // above unless stable logic was requested; when true, updatePPIOfDevice measures inches
        // from the current logical resolution instead of the largest physical mode.
        return mUseDeprecatedDensityLogic || RomUtils.getMiuiVersion() < 14 || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && !mUseStableDensityLogic);
    }


    /**
     * A value above 0 makes getDeviceScale return it directly and skip the SKU, device-type and
     * screen-size rules; 0 or less falls back to those rules.
     */
    public void setUserDeviceScale(float deviceScale) {
        mUserDeviceScale = deviceScale;
    }

    /**
     * A value above 0 makes updatePPIOfDevice return it directly without measuring the screen.
     */
    public void setUserPPI(int ppi) {
        mUserPPI = ppi;
    }

    /**
     * A value above 0 replaces the zoom-level setting as the accessibility delta, except on the
     * small screen of a flip device, where the delta stays 1.0.
     */
    public void setUserAccessibilityDpiDelta(float accessibilityDpiDelta) {
        mUserAccessibilityDpiDelta = accessibilityDpiDelta;
    }

    /**
     * A value above 0 is used as the forced dpi instead of reading the secure
     * "display_density_forced" setting.
     */
    public void setUserForcedDpi(int forcedDpi) {
        mUserForcedDpi = forcedDpi;
    }

    public double getCurrentDeviceScale() {
        return mDeviceScale;
    }

    public double getCurrentPPI() {
        return mPPI;
    }

    public float getScreenInches() {
        return mScreenInches;
    }

    public DensityConfig getTargetConfig() {
        return mTargetConfig;
    }

    public DensityConfig getOriginConfig() {
        return mOriginConfig;
    }

    public boolean isAutoDensityEnabled() {
        return mAutoDensityEnable;
    }

    /**
     * Initialize DensityConfigManager and update the configuration.
     *
     * @param context context
     */
    public void init(Context context) {
        // The target config must exist before updateConfig runs, since updateConfig returns early
        // while it is null and later overwrites its fields in place.
        mTargetConfig = new DensityConfig(context.getResources().getConfiguration());
        DebugUtil.printDensityLog("DensityConfigManager init");

        updateConfig(context, context.getResources().getConfiguration());
    }

    /**
     * Whether config changed or not.
     *
     * @return true if the config was updated
     */
    public boolean tryUpdateConfig(Context context, Configuration newConfig) {
        if (mTargetConfig == null) {
            Log.w("AutoDensity", "AutoDensity doesn't init, tryUpdateConfig failed");
            return false;
        }
        DebugUtil.printDensityLog("tryUpdateConfig newConfig " + newConfig + " context " + context);
        // Before any origin exists, every call updates; afterwards only a change in window dp
        // size, dpi or font scale against the stored origin triggers one.
        if (mOriginConfig != null) {
            if (newConfig.screenWidthDp != mOriginConfig.windowWidthDp
                    || newConfig.screenHeightDp != mOriginConfig.windowHeightDp
                    || newConfig.densityDpi != mOriginConfig.densityDpi
                    || newConfig.fontScale != mOriginConfig.fontScale) {
                updateConfig(context, newConfig);
                return true;
            }
        } else {
            updateConfig(context, newConfig);
            return true;
        }

        DebugUtil.printDensityLog("tryUpdateConfig failed");
        return false;
    }

    /**
     * Update config and print log. When AutoDensity enable, it should be called after
     * `attachBaseContext` and `onConfigurationChanged`
     *
     * @param context   context
     * @param newConfig newConfiguration
     */
    public void updateConfig(Context context, Configuration newConfig) {
        if (mTargetConfig == null) {
            Log.w("AutoDensity", "AutoDensity doesn't init, updateConfig failed");
            return;
        }
        //防崩溃极端结果，mOriginConfig未获取时获取mOriginConfig
        updateDeviceDisplayInfo(context);
        DisplayMetrics defaultDisplayMetrics = mDefaultDisplayMetrics;
        if (mOriginConfig == null && defaultDisplayMetrics != null) {
            mOriginConfig = new DensityConfig(defaultDisplayMetrics);
        }

        // A dpi that is neither the accessibility dpi nor the forced dpi is treated as already
        // altered (the log says possibly by autodensity), so the method stops and leaves origin
        // and target unchanged.
        boolean isLocalOriginDpi = isLocalOriginDpi(newConfig.densityDpi);
        boolean isDefaultDisplayAsRealScreen = mDefaultDisplay.getDisplayId() == Display.DEFAULT_DISPLAY;
        if (!isLocalOriginDpi) {
            if (DebugUtil.isEnableDebug()) {
                DebugUtil.printDensityLog(" <- DensityConfigManager updateConfig return: newConfig may has been modified by autodensity newConfig.densityDpi=" + newConfig.densityDpi + " accessibilityDpi=" + mCurrentAccessibilityDpi + " forcedDpi=" + mCurrentForcedDpi);
                Display display = DensityUtil.getCurrentDisplay(context);

                if (isDefaultDisplayAsRealScreen && display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                    DebugUtil.printDensityLog("DensityConfigManager warning! Current config may not be of the real display!!" + " defaultDisplayMetrics:" + defaultDisplayMetrics + " display.name " + display.getName());
                }
            }
            return;
        }
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("DensityConfigManager updateConfig " + newConfig + " context " + context);
        }

        // Read but not used by the steps that follow.
        int currentContextDpi = context.getResources().getDisplayMetrics().densityDpi;

        // Refreshes density, dpi, font scale and dp size of the existing origin from the default
        // display's real metrics; for the real screen the next step replaces the origin again with
        // the incoming config.
        updateOriginConfigByMDefaultMetrics(defaultDisplayMetrics);
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("DensityConfigManager updateConfig" +
                    " newConfig.densityDpi=" + newConfig.densityDpi + " defaultDpi=" + mCurrentDefaultDpi + " forceDpi=" + mCurrentForcedDpi +
                    " accessibilityDpi=" + mCurrentAccessibilityDpi);
        }
        if (isDefaultDisplayAsRealScreen) {
            //该屏是主屏，可能由于横竖屏切换或者单双栏切换导致的传入的newConfig.densityDp与mOriginConfig.densityDpi不同，更新一下
            updateOriginConfigByNewConfig(newConfig);
        }
        //this is the direct global place to update default config, so update EnvStateManager
        EnvStateManager.updateOriginConfig(mOriginConfig);
        // The target is only recomputed for the real screen; on other displays the origin is
        // published but the target config keeps its previous values.
        if (isDefaultDisplayAsRealScreen) {
            double ppi = updatePPIOfDevice(context);
            double deviceScale = updateDeviceScale(context);

            double newDpi;
            if (miuix.os.Build.IS_AUTOMOTIVE) {
                //汽车预期是比手机低一些
                newDpi = 211;
            } else {
                newDpi = STANDARD_SCALE * ppi * deviceScale;
            }
            // Scale is measured against the accessibility dpi, not the origin dpi. Example: ppi
            // 400 and device scale 1.0 give newDpi ≈ 455.96; with accessibility dpi 440, scale ≈
            // 1.0363, and an origin of 440 dpi gives targetDpi = round(440 × 1.0363) = 456.
            double scale = newDpi / mCurrentAccessibilityDpi;
            if (mOriginConfig != null) {
                int targetDpi = (int) Math.round(mOriginConfig.densityDpi * scale);

                if (DebugUtil.isEnableDebug()) {
                    DebugUtil.printDensityLog("DensityConfigManager updateConfig deviceScale:" + deviceScale + " scale:" + scale);
                }
                updateTargetConfig(targetDpi, scale);
            }
        }
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("Config changed. Raw config(" + mOriginConfig + ")\n\t" + "TargetConfig(" + mTargetConfig + ")");
        }
    }

    /**
     * Resolves the default display even when the context is on another display, stores it and its
     * real metrics, then refreshes physical size, default dpi, forced dpi and the accessibility
     * delta from it.
     */
    private void updateDeviceDisplayInfo(Context context) {
        Display display = DensityUtil.getCurrentDisplay(context);
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("DensityConfigManager updateDeviceDisplayInfo context.display: " + display + " context: " + context);
        }
        // Falls back to the WindowManager default display only when the DisplayManager service is
        // unavailable.
        if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            } else {
                display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            }
        }
        mDefaultDisplay = display;
        mDefaultDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(mDefaultDisplayMetrics);
        updateDeviceDisplayInfo(context, display, mDefaultDisplayMetrics);
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("DensityConfigManager updateDeviceDisplayInfo" + " defaultDisplay-displayMetrics " + mDefaultDisplayMetrics + " defaultDisplay " + display);
            if (mDefaultDisplay != null) {
                DebugUtil.printDensityLog("DensityConfigManager updateDeviceDisplayInfo" + " display " + mDefaultDisplay.getName() + " id " + mDefaultDisplay.getDisplayId());
            }
        }
    }

    /**
     * Matches the incoming dpi against the two dpi values the system itself produces (default ×
     * zoom delta, or the forced setting).
     */
    public boolean isLocalOriginDpi(int newConfigDpi) {
        return newConfigDpi == mCurrentAccessibilityDpi || newConfigDpi == mCurrentForcedDpi;
    }

    /**
     * Recomputes mCurrentDefaultDpi, mCurrentAccessibilityDpiDelta, mCurrentForcedDpi and
     * mCurrentAccessibilityDpi; the delta is reset to 1.0 first so each call starts fresh. A
     * forced dpi still at -1 after the settings are read becomes the default dpi.
     */
    private void updateDeviceDisplayInfo(Context context, Display defaultDisplay, DisplayMetrics defaultDisplayMetrics) {
        updatePhysicalSizeFromDisplay(defaultDisplay);
        int currentDefaultDpi, currentForcedDpi = -1;
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("\tupdateDeviceDisplayInfo context.densityDpi " + context.getResources().getConfiguration().densityDpi);
        }

        //本值不受无障碍和壁纸等设置影响
        currentDefaultDpi = getDeviceDefaultDpi();
        // getDeviceDefaultDpi returns -1 only when the system property is absent and there is no
        // origin config yet; in that case the display's real dpi is used.
        if (currentDefaultDpi == -1) {
            currentDefaultDpi = defaultDisplayMetrics.densityDpi;
            Log.w("AutoDensity", "warning!! can not get default dpi!! use defaultDisplayMetrics.densityDpi instead of it: " + currentDefaultDpi);
        }
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("\tupdateDeviceDisplayInfo getDeviceDefaultDpi " + currentDefaultDpi);
        }
        mCurrentDefaultDpi = currentDefaultDpi;
        mCurrentAccessibilityDpiDelta = 1.0f;
        // The logical screen size starts equal to the physical size and only differs when a
        // resolution property is set below.
        mScreenSize.set(mPhysicalScreenSize.x, mPhysicalScreenSize.y);

        if (DensityUtil.isSupportSwitchResolution()) {
            String screenResolution = SystemProperties.get("persist.sys.miui_resolution", null);
            DebugUtil.printDensityLog("screenResolution: " + screenResolution);
            if (!TextUtils.isEmpty(screenResolution)) {
                // The property is expected as "width,height". When the height differs from the
                // physical height, the default dpi is scaled by width; for example 560 dpi on a
                // 1440-wide panel running at 1080 gives 1080 × 560 / 1440 = 420.
                String[] params = screenResolution.split(",");
                int width = Integer.parseInt(params[0]);
                int height = Integer.parseInt(params[1]);
                mScreenSize.set(width, height);
            }
            if (mScreenSize.y != mPhysicalScreenSize.y) {
                mCurrentDefaultDpi = mScreenSize.x * currentDefaultDpi / mPhysicalScreenSize.x;
            }
        }

        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("\tupdateDeviceDisplayInfo getDeviceDefaultDisplayDpi " + defaultDisplayMetrics.densityDpi);
        }

        if (mUserAccessibilityDpiDelta > 0) {
            if (DebugUtil.isEnableDebug()) {
                DebugUtil.printDensityLog("\tupdateDeviceDisplayInfo mUserCurrentAccessibilityDpiDelta " + mUserAccessibilityDpiDelta);
            }
            // On the small external screen of a flip device the zoom delta is always 1.0, and the
            // forced dpi is left at -1, which later becomes the default dpi.
            if (miuix.os.Build.IS_FLIP && DeviceHelper.isTinyScreen(context)) {
                mCurrentAccessibilityDpiDelta = 1.0f;
            } else {
                mCurrentAccessibilityDpiDelta = mUserAccessibilityDpiDelta;

                if (mUserForcedDpi > 0) {
                    currentForcedDpi = mUserForcedDpi;
                } else {
                    try {
                        // A failed read keeps the forced dpi at -1, so it falls back to the
                        // default dpi below.
                        currentForcedDpi = ExtraSettings.Secure.getInt(context.getContentResolver(),
                                "display_density_forced");
                    } catch (Exception e) {
                        Log.d("AutoDensity", "\tgetAccessibilityDpi on userCurrentDpiDelta Exception: " + e);
                    }
                }
            }
        } else if (miuix.os.Build.IS_FLIP && DeviceHelper.isTinyScreen(context)) {
            mCurrentAccessibilityDpiDelta = 1.0f;
        } else {
            try {
                // Zoom level 1 (also the fallback when the setting is missing) means no zoom;
                // above 1 selects the big factor and below 1 the small one.
                int level = Settings.System.getInt(context.getContentResolver(), "key_screen_zoom_level", 1);
                if (level > 1) {
                    mCurrentAccessibilityDpiDelta = ACCESSIBILITY_ZOOM_BIG;
                } else if (level < 1) {
                    mCurrentAccessibilityDpiDelta = ACCESSIBILITY_ZOOM_SMALL;
                } else {
                    mCurrentAccessibilityDpiDelta = 1.0f;
                }

                if (mUserForcedDpi > 0) {
                    currentForcedDpi = mUserForcedDpi;
                } else {
                    currentForcedDpi = ExtraSettings.Secure.getInt(context.getContentResolver(), "display_density_forced");
                }
            } catch (Exception e) {
                Log.d("AutoDensity", "\tgetAccessibilityDpi Exception: " + e);
            }
        }

        if (currentForcedDpi == -1) {
            currentForcedDpi = mCurrentDefaultDpi;
        }

        mCurrentForcedDpi = currentForcedDpi;
        // Floors the scaled dpi; for example a default of 440 with the 0.8 small zoom gives 352.
        mCurrentAccessibilityDpi = (int) Math.floor(mCurrentDefaultDpi * mCurrentAccessibilityDpiDelta);

        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("\t"
                    + "updateDisplayInfo currentDefaultDpi="
                    + mCurrentDefaultDpi
                    + " mCurrentForcedDpi="
                    + mCurrentForcedDpi
                    + " mCurrentAccessibilityDpi="
                    + mCurrentAccessibilityDpi
                    + " delta="
                    + mCurrentAccessibilityDpiDelta
                    + " logicSize="
                    + mScreenSize
                    + " physicalSize="
                    + mPhysicalScreenSize);
        }
    }

    /**
     * Derives the diagonal in inches from pixel size and xdpi/ydpi, and stores the min and max
     * side lengths that getDeviceScale uses. Example: 1080×2400 at 400 dpi gives sides 2.7 and 6.0
     * inches, a diagonal of about 6.58, and ppi ≈ 2631.8 / 6.58 ≈ 400.
     */
    private double updatePPIOfDevice(Context context) {
        if (mUserPPI > 0) {
            mPPI = mUserPPI;
            return mUserPPI;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("physical size: " + mPhysicalScreenSize + " cur size: " + mScreenSize + ", display"
                    + " xdpi: " + dm.xdpi + ", ydpi: " + dm.ydpi
            );
        }
        // The long and short dpi are paired with the long and short pixel counts, so the result
        // does not depend on orientation.
        float longDpi = Math.max(dm.xdpi, dm.ydpi);
        float shortDpi = Math.min(dm.xdpi, dm.ydpi);
        float phyLongPoint = Math.max(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
        float phyShortPoint = Math.min(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
        float longPoint = Math.max(mScreenSize.x, mScreenSize.y);
        float shortPoint = Math.min(mScreenSize.x, mScreenSize.y);
        if (isEnableLogicMetrics()) {
            phyLongPoint = longPoint;
            phyShortPoint = shortPoint;
        }
        float physicalX = phyLongPoint / longDpi;
        float physicalY = phyShortPoint / shortDpi;
        mMaxSizeInch = Math.max(physicalY, physicalX);
        mMinSizeInch = Math.min(physicalY, physicalX);
        float screenInches = (float) Math.sqrt((Math.pow(physicalX, 2) + Math.pow(physicalY, 2)));
        mScreenInches = screenInches;
        // The pixel diagonal always uses the logical size, while the inches use the physical size
        // unless logic metrics are enabled.
        double ppi = Math.sqrt(Math.pow(longPoint, 2) + Math.pow(shortPoint, 2)) / screenInches;
        // 只有这个尺寸附近的屏幕需要处理
        if (miuix.os.Build.IS_FLIP && longPoint / dm.density <= 640 && SkuScale.hasSkuPPI()) {
            ppi = SkuScale.getSkuPPI(context, false);
        }
        mPPI = ppi;
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("Screen inches : " + screenInches + ", ppi:" + ppi + ", physicalX:" + physicalX + " physicalY:" + physicalY + ", logicalX:" + mScreenSize.x + " logicalY:" + mScreenSize.y + ",min size inches: " + Math.min(physicalY, physicalX) / 2.8f);
        }
        return ppi;
    }

    /**
     * A negative debug scale disables auto density but is still replaced by the computed device
     * scale; a positive one is used as is. The result is multiplied by the accessibility delta.
     */
    private double updateDeviceScale(Context context) {
        double debugScale = getDebugScale();
        if (debugScale < 0) {
            mAutoDensityEnable = false;
            Log.d("AutoDensity", "disable auto density in debug mode");
        } else {
            mAutoDensityEnable = true;
        }

        if (debugScale <= 0) {
            debugScale = getDeviceScale(context);
        }

        double globalScale = debugScale * getAccessibilityDelta(context);
        return globalScale;
    }

    private float getDebugScale() {
        // Debug scale is only read on rooted devices; 0 otherwise, which means the normal device
        // scale is used.
        if (RootUtil.isDeviceRooted()) {
            return DebugUtil.getAutoDensityScaleInDebugMode();
        }
        return 0.0f;
    }

    /**
     * Order of precedence: a user value, then a SKU scale, then a foldable rule (one named device
     * fixed at 1), a tablet rule, automotive fixed at 1, and otherwise the phone rule. The chosen
     * value is cached in mDeviceScale for getCurrentDeviceScale.
     */
    private double getDeviceScale(Context context) {
        if (mUserDeviceScale > 0) {
            mDeviceScale = mUserDeviceScale;
            return mUserDeviceScale;
        }
        double scale;
        if (SkuScale.hasSkuScale()) {
            scale = SkuScale.getSkuScale(context);
        } else if (miuix.os.Build.IS_FOLDABLE) {
            if ("cetus".contentEquals(Build.DEVICE)) {
                scale = 1;
            } else {
                scale = calcPhoneScale(mMinSizeInch);
            }
        } else if (miuix.os.Build.IS_TABLET) {
            scale = calcPadScale(mMaxSizeInch);
        } else if (miuix.os.Build.IS_AUTOMOTIVE) {
            scale = 1;
        } else {
            scale = calcPhoneScale(mMinSizeInch);
        }
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("getDeviceScale " + scale);
        }
        mDeviceScale = scale;
        return scale;
    }

    /**
     * Returns 1.0 on a flip small screen or in an isolated process, otherwise the delta computed
     * in updateDeviceDisplayInfo; that must therefore run first, which updateConfig ensures.
     */
    private float getAccessibilityDelta(Context context) {
        if (miuix.os.Build.IS_FLIP && DeviceHelper.isTinyScreen(context)) {
            if (DebugUtil.isEnableDebug()) {
                DebugUtil.printDensityLog("in flip external screen delta: 1.0f");
            }
            return 1.0f;
        }

        int defaultDpi = mCurrentDefaultDpi;
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("default dpi: " + defaultDpi);
        }
        float delta = 1.0f;
        // When the process is running in an isolated sandbox, we cannot read the system accessibility settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            boolean isolated = android.os.Process.isIsolated();
            if (isolated) {
                Log.d("AutoDensity", "getAccessibilityDelta failed reason: this process is isolated");
                return delta;
            }
        }
        if (defaultDpi != -1) {
            delta = mCurrentAccessibilityDpiDelta;
            if (DebugUtil.isEnableDebug()) {
                DebugUtil.printDensityLog("accessibility dpi: " + mCurrentAccessibilityDpi + ", delta: " + delta);
            }
        }
        return delta;
    }

    /**
     * Shorter side over 2.8 inches, capped at 1.0: 2.6 inches gives about 0.929, and 3.0 inches
     * gives 1.0. The scale only ever shrinks on phones.
     */
    private float calcPhoneScale(float minSizeInch) {
        float scale = minSizeInch / 2.8f;
        return Math.min(1.0f, scale);
    }

    /**
     * Longer side over 9.3 inches times 1.06, clamped to [1.0, 1.15]: 11 inches gives about 1.254
     * and is clamped to 1.15, while 8 inches gives about 0.912 and is raised to 1.0.
     */
    private float calcPadScale(float maxSizeInch) {
        float scale = maxSizeInch / 9.3f;
        scale = 1.06f * scale;
        float maxScale = 1.15f;
        return Math.max(1.0f, Math.min(scale, maxScale));
    }

    private void updatePhysicalSizeFromDisplay(Display display) {
        // Width and height are maximised separately over all supported modes, so the result can
        // combine two modes. With no modes it stays 0×0.
        mPhysicalScreenSize.set(0, 0);
        final Display.Mode[] modes = display.getSupportedModes();
        for (int i = 0; i < modes.length; i++) {
            final Display.Mode mode = modes[i];
            if (DebugUtil.isEnableDebug()) {
                DebugUtil.printDensityLog("\tupdatePhysicalSizeFromDisplay mode" + i + " " + mode);
            }
            mPhysicalScreenSize.x = Math.max(mode.getPhysicalWidth(), mPhysicalScreenSize.x);
            mPhysicalScreenSize.y = Math.max(mode.getPhysicalHeight(), mPhysicalScreenSize.y);
        }
        if (DebugUtil.isEnableDebug()) {
            DebugUtil.printDensityLog("\tupdatePhysicalSizeFromDisplay mPhysicalScreenSize " + mPhysicalScreenSize);
        }
    }

    /**
     * Update density config with given metrics.
     * The metrics come from the real metrics of the default display.
     *
     * @param defaultDisplayMetrics DisplayMetrics of default display.
     */
    private void updateOriginConfigByMDefaultMetrics(DisplayMetrics defaultDisplayMetrics) {
        if (mOriginConfig != null && defaultDisplayMetrics != null) {
            mOriginConfig.density = defaultDisplayMetrics.density;
            mOriginConfig.scaledDensity = defaultDisplayMetrics.scaledDensity;
            mOriginConfig.densityDpi = defaultDisplayMetrics.densityDpi;
            // Font scale is derived as the ratio of scaled density to density, since
            // DisplayMetrics carries no font scale field.
            mOriginConfig.fontScale = mOriginConfig.scaledDensity / mOriginConfig.density;
            // Adding 0.5 before the int cast rounds the dp size to the nearest integer.
            mOriginConfig.windowWidthDp = (int) (defaultDisplayMetrics.widthPixels / mOriginConfig.density + 0.5f);
            mOriginConfig.windowHeightDp = (int) (defaultDisplayMetrics.heightPixels / mOriginConfig.density + 0.5f);
        }
    }

    /**
     * Update OriginConfig with a copy of the given configuration,
     * so later changes to newConfig don't affect the stored values.
     */
    private void updateOriginConfigByNewConfig(Configuration newConfig) {
        // Called only when the default display is the real screen, so a rotation or pane change
        // that alters the incoming dpi or size also refreshes the origin.
        mOriginConfig = new DensityConfig(newConfig);
    }

    /**
     * Example: scale ≈ 1.0363 and an origin width of 393 dp give (int)(393 / 1.0363 + 0.5) = 379
     * dp, and targetDpi 456 gives density 456 / 160 = 2.85.
     */
    private void updateTargetConfig(int targetDpi, double scale) {
        if (mOriginConfig == null) {
            return;
        }
        // The target's dp window size is divided by the ratio, so it matches the same pixel size.
        mTargetConfig.windowWidthDp = (int) (mOriginConfig.windowWidthDp / scale + 0.5f);
        mTargetConfig.windowHeightDp = (int) (mOriginConfig.windowHeightDp / scale + 0.5f);
        mTargetConfig.defaultBitmapDensity = targetDpi;
        mTargetConfig.densityDpi = targetDpi;
        // Density is always derived from targetDpi over the 160 dpi baseline, so it stays
        // consistent with densityDpi.
        mTargetConfig.density = targetDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        // The font scale stays the origin font scale. scaledDensity uses the origin font scale on
        // the new density, so it is not scaled twice.
        mTargetConfig.fontScale = mOriginConfig.fontScale;
        mTargetConfig.scaledDensity = mTargetConfig.density * mOriginConfig.fontScale;
    }

    /**
     * Can only get the density of primary screen.
     */
    @Deprecated
    public int getAccessibilityDefaultDisplayDpi(int displayId) {
        // The displayId argument is ignored; the primary screen's default dpi is returned for
        // every display.
        return mCurrentDefaultDpi;
    }

    public int getDeviceCurrentDefaultDpi() {
        return mCurrentDefaultDpi;
    }

    public int getDeviceCurrentForcedDpi() {
        return mCurrentForcedDpi;
    }

    public int getDeviceCurrentAccessibilityDpi() {
        return mCurrentAccessibilityDpi;
    }

    /**
     * 系统初始密度，不受放大或者缩小影响
     *
     * @return 主屏幕初始的密度dpi
     */
    public int getDeviceDefaultDpi() {
        // 原始的 sf.lcd_density 本身确实是获取的初始的DPI，该属性不受影响
        return SystemProperties.getInt("ro.sf.lcd_density", mOriginConfig != null ? mOriginConfig.densityDpi : -1);
    }
}
