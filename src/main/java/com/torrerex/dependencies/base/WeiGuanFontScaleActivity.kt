/*
 * Base activity that pins the font scale and density of its resources and raises window brightness
 * when a setting and the system maximum allow. It also reports night-mode changes and opens the
 * main deep link when orientation snapshots show a switch between square and non-square layout.
 * attachBaseContext picks the target scale and density, and getResources and
 * onConfigurationChanged apply them again so system changes do not undo them. onCreate applies
 * brightness, registers a brightness observer and starts orientation collection; onResume rechecks
 * night mode and environment brightness; onDestroy drops the observer.
 */
package com.torrerex.dependencies.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager

import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import app.device.AppHelper
import app.insets.OrientationFlowSource
import app.insets.OrientationState
import app.insets.StateSnapshot

import theme.ThemeChangeHooks

import com.blankj.utilcode.util.DeviceUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.BrightnessManager
import com.torrerex.dependencies.utils.SettingUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 字体缩放
 */
open class WeiGuanFontScaleActivity : AppCompatActivity() {
    companion object {
    }

    /**
     * Created only when bright_enhance is 2 and the system maximum is 255; null otherwise and
     * after onDestroy.
     */
    private var brightnessObserver: ContentObserver? = null

    /**
     * Night bits of uiMode last seen, so theme hooks fire once per actual change.
     */
    private var uiMode = 0
    /**
     * True between onResume and onPause or onDestroy.
     */
    var active = false
        private set

    /**
     * Targets chosen in attachBaseContext; a targetDensityDpi of 0 means none chosen yet.
     */
    protected var fontScale = 1f
    protected var targetDensityDpi = 0

    open fun allowFontScale() = true

    // Some callers read it in the property form.
    val allowFontScale: Boolean
        @JvmName("fontScaleAllowed") get() = allowFontScale()

    /**
     * UI 模式变化时调用，由 handleUiModeChange 触发
     */
    protected open fun onThemeChanged() {}
    private fun setWindowBrightness(brightness: Float) {
        // Window brightness is a 0..1 fraction, so for example 1.2 becomes 1 and a negative value
        // becomes 0.
        val value = brightness.coerceIn(0f, 1f)
        Log.d("BrightnessEnhance", "setting window brightness: $value")
        window.attributes = window.attributes.apply {
            screenBrightness = value
        }
    }

    private fun readSystemBrightness(): Float? {
        return try {
            // The system setting is on a 0..255 scale, so 128 gives about 0.502; a missing setting
            // throws and is reported as null.
            val systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255f
            Log.d("BrightnessEnhance", "using system brightness: $systemBrightness")
            systemBrightness
        } catch (e: Exception) {
            Log.d("BrightnessEnhance", "system brightness not found, keep current")
            null
        }
    }

    private fun getSystemMaxBrightness(): Int = try {
        // An id of 0 means the framework resource does not exist, and the 0 returned then fails
        // the 255 check in callers.
        val id = Resources.getSystem().getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android")
        if (id != 0) Resources.getSystem().getInteger(id) else 0
    } catch (e: Exception) { 0 }

    private fun applyBrightnessEnhancement() {
        val brightEnhance = SettingUtils.getInt("bright_enhance", 1)
        val systemMax = getSystemMaxBrightness()

        // Both must hold: bright_enhance set to 2 (default 1) and a system maximum of 255.
        if (brightEnhance == 2 && systemMax == 255) {
            Log.d("BrightnessEnhance", "brightness enhance config matched")
            val baseBrightness = readSystemBrightness()
            if (baseBrightness != null) {
                // Base 0.5 gives 0.55; base 0.95 gives 1.045, clamped to 1; base 0.05 gives 0.055,
                // raised to the 0.1 floor.
                val enhanced = (baseBrightness * 1.1f).coerceIn(0.1f, 1f)
                Log.d("BrightnessEnhance", "enhanced brightness: $enhanced (original: $baseBrightness)")
                setWindowBrightness(enhanced)
                // Every branch records the outcome as a common analytics parameter.
                OneTrackAnalytics.addCommonParams("brightness_enhance", true)
            } else {
                Log.d("BrightnessEnhance", "cannot get brightness, keep current")
                OneTrackAnalytics.addCommonParams("brightness_enhance", false)
            }
        } else {
            OneTrackAnalytics.addCommonParams("brightness_enhance", false)
        }
    }

    /**
     * 环境亮度功能总开关，子类可重写此方法来关闭环境亮度调节功能
     * @return true 表示启用，false 表示禁用
     */
    protected open fun isEnvironmentBrightnessEnabled(): Boolean = true

    private fun registerBrightnessObserver() {
        val bright = SettingUtils.getInt("bright_enhance", 1)
        val sysMax = getSystemMaxBrightness()
        // Same gate as applyBrightnessEnhancement, so the observer exists only when enhancement is
        // on.
        if (bright != 2 || sysMax != 255) {
            return
        }
        val handler = Handler(Looper.getMainLooper())
        brightnessObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                // On an outside brightness change with the master switch on, brightness is
                // adjusted from the environment; otherwise the window override is released so
                // system brightness applies, returning early if it is already released.
                if (isEnvironmentBrightnessEnabled() && !selfChange) {
                    BrightnessManager.adjustBrightnessByEnvironment(this@WeiGuanFontScaleActivity)
                } else {
                    if (window.attributes.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                        return
                    }
                    window.attributes = window.attributes.apply {
                        screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                    }
                }
            }
        }
        // Watches only the exact screen brightness URI, not its descendants, and delivers on the
        // main looper.
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
            false,
            brightnessObserver!!
        )
    }

    private fun unregisterBrightnessObserver() {
        brightnessObserver?.let {
            contentResolver.unregisterContentObserver(it)
            // Cleared so a second call does nothing.
            brightnessObserver = null
        }
    }

    /**
     * 环境亮度调节，由 onResume 调用；没有光感传感器时跳过
     */
    private fun applyEnvironmentBrightness() {
        // 功能总开关检查
        if (!isEnvironmentBrightnessEnabled()) {
            return
        }

        // Gates run in order: master switch, this flag (default false), then a light sensor; any
        // failure leaves brightness unchanged.
        val systemBrightnessExp = SettingUtils.getBoolean("system_brightness_exp", false)
        if (!systemBrightnessExp) {
            Log.d("BrightnessEnhance", "systemBrightnessExp is false, skip environment brightness adjustment")
            return
        }

        val sensorManager = BrightnessManager
        if (!sensorManager.isLightSensorAvailable()) {
            Log.d("BrightnessEnhance", "Light sensor not available, skip environment brightness adjustment")
            return
        }

        // 执行环境亮度调节
        BrightnessManager.sampleOnceAndAdjust(this)
    }
    /**
     * Writes the target density and font scale into the given resources' configuration and display
     * metrics in place. For example, target 480 dpi with scale 1.16 gives density 3.0 and
     * scaledDensity 3.48.
     */
    fun applyFontScaleDensity(resources: Resources) {
        val configuration: Configuration = resources.configuration
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        // Returns early when both already match, so repeated getResources calls do no work.
        if (configuration.densityDpi == targetDensityDpi && configuration.fontScale == fontScale) return
        configuration.densityDpi = targetDensityDpi
        configuration.fontScale = fontScale
        // Local copy read back from the configuration, equal to the field just written.
        val fontScale = configuration.fontScale
        displayMetrics.densityDpi = targetDensityDpi
        displayMetrics.density = targetDensityDpi / 160f
        displayMetrics.scaledDensity = displayMetrics.density * fontScale
    }

    override fun attachBaseContext(newBase: Context) {
        val densityDpi = newBase.resources.configuration.densityDpi
        val fontConfig: Configuration = newBase.resources.configuration
        val shouldFollowSystem = SettingUtils.getBoolean("font_follow_system", true)
        val isLargeFontSelected = SettingUtils.getBoolean("font_size_large", false)
        // With font_follow_system on (the default), large font follows a system scale above 1;
        // otherwise the font_size_large setting decides.
        val useLargeFont = if (shouldFollowSystem) {
            fontConfig.fontScale > 1f
        } else {
            isLargeFontSelected
        }
        // Capped at the device's stable density, so a display-size increase is not carried over;
        // current 500 with stable 440 gives 440.
        val safeDensity = minOf(densityDpi, DisplayMetrics.DENSITY_DEVICE_STABLE)
        val targetConfig = Configuration()
        if (useLargeFont) {
            targetConfig.fontScale = 1.16f
            // For example, a safe density of 440 times 1.16 gives 510.4, truncated to 510.
            targetConfig.densityDpi = (safeDensity * 1.16f).toInt()
            // The chosen mode is also passed to AppHelper: disabled with large font, enabled
            // otherwise.
            AppHelper.setEnabled(false)
        } else {
            targetConfig.fontScale = 1f
            targetConfig.densityDpi = safeDensity
            AppHelper.setEnabled(true)
        }

        // Fields are set before the base context is attached, so any getResources call from then
        // on applies the same targets.
        fontScale = targetConfig.fontScale
        targetDensityDpi = targetConfig.densityDpi
        super.attachBaseContext(newBase.createConfigurationContext(targetConfig))
    }

    override fun getResources(): Resources {
        val res: Resources = super.getResources()
        // Zero means attachBaseContext has not chosen targets yet, so resources are returned
        // untouched.
        if (targetDensityDpi == 0) return res
        applyFontScaleDensity(res)
        return res
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Overwrites the incoming density and scale so the system's new values do not reach super.
        newConfig.densityDpi = targetDensityDpi
        newConfig.fontScale = fontScale
        val res: Resources = super.getResources()
        applyFontScaleDensity(res)
        super.onConfigurationChanged(newConfig)
        // After super has handled the change, this compares night bits and fires hooks only on a
        // real change.
        handleUiModeChange(newConfig)
    }

    /**
     * 统一处理 UI 模式变化（深色/浅色模式切换）
     */
    private fun handleUiModeChange(configuration: Configuration) {
        // Masking keeps only the night bits, so other uiMode changes do not fire hooks.
        val newUiMode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (newUiMode != uiMode) {
            uiMode = newUiMode
            // The global theme hook runs first, then the subclass callback.
            ThemeChangeHooks.themeChangeListener?.invoke()
            onThemeChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyBrightnessEnhancement()
        runCatching {
            // A failed registration does not stop onCreate.
            registerBrightnessObserver()
        }
        // Seeds the baseline, so the first onResume check does not report a change.
        uiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        startOrientationCollection()

    }

    /**
     * 启动屏幕方向流收集
     */
    private fun startOrientationCollection() {
        val flowSource = OrientationFlowSource.obtain(this)
        // Collected in lifecycleScope, so collection stops when the activity is destroyed.
        lifecycleScope.launch { flowSource.orientationFlow(this@WeiGuanFontScaleActivity).collect(OrientationCollector(this@WeiGuanFontScaleActivity, this)) }
    }

    private class OrientationCollector(
        private val activity: WeiGuanFontScaleActivity,
        private val scope: CoroutineScope
    ) : FlowCollector<StateSnapshot> {

        override suspend fun emit(value: StateSnapshot) {
            collectOrientation(value)
        }

        private suspend fun collectOrientation(snapshot: StateSnapshot) {
            // Uses the first OrientationState in the snapshot, or null when there is none.
            val orientationCallback = snapshot.states()
                .filterIsInstance<OrientationState>()
                .firstOrNull()

            val isLandscapeMode = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && orientationCallback?.orientation == OrientationState.OrientationType.LANDSCAPE
            val isPortraitMode = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                    && orientationCallback?.orientation == OrientationState.OrientationType.PORTRAIT

            // Nothing to do when the reported orientation matches the current configuration.
            if ((isLandscapeMode || isPortraitMode)) {
                return
            }

            // A reported orientation that disagrees with the configuration marks the screen square
            // and opens the main deep link; if it is already square, nothing happens.
            if (orientationCallback != null) {
                // 屏幕旋转或切换模式，执行正常逻辑
                if (!AppHelper.isSquareScreen()) {
                    AppHelper.setSquareScreen(true)
                    runCatching {
                        activity.startActivity(Intent("android.intent.action.VIEW").apply {
                            data = Uri.parse("duohua://Main")
                        })
                    }
                }
            } else {
                // 监听不到旋转情况，判断是不是折叠屏设备，宽高比不为1的逻辑：
                if (AppHelper.isSquareScreen()) {
                    // On a non-tablet, a full display ratio outside 0.75..1.25 clears the square
                    // flag. For example, 1080x2400 gives 0.45, which clears it and opens the main
                    // deep link, while 1800x2000 gives 0.9 and keeps it.
                    if (!DeviceUtils.isTablet() && (Resources.getSystem().displayMetrics.widthPixels.toFloat() / Resources.getSystem().displayMetrics.heightPixels.toFloat()).toDouble() !in 0.75..1.25) {
                        AppHelper.setSquareScreen(false)
                        runCatching {
                            activity.startActivity(Intent("android.intent.action.VIEW").apply {
                                data = Uri.parse("duohua://Main")
                            })
                        }
                    }
                }
            }
        }
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        active = false
        runCatching {
            // A failed unregister does not interrupt destruction.
            unregisterBrightnessObserver()
        }
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        active = false
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        active = true
        val configuration = resources.configuration
        // Rechecks night bits on every resume; hooks fire only when they differ from the stored
        // value.
        handleUiModeChange(configuration)
        applyEnvironmentBrightness() // 环境亮度调节
    }
}
