/*
 * Holds the danmaku preferences: the on/off switch, opacity, speed, line count and font size. Each
 * value is stored through SettingUtils under its own key and mirrored into a Compose MutableState,
 * so screens can observe it. Each setter writes the store first and then the state. A setting
 * dialog records the current values when it opens, and on dismiss it sends one analytics event
 * listing only the values that changed. The display mode and the enabled flag live only in memory
 * and are never stored.
 */
package danmaku

import android.content.Context
import android.view.WindowManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.ComposeView
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.SettingUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mmkv.MMKV
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.res.Style
import unnamed.DanmakuSettingScreen

/**
 * 弹幕独立配置类
 * 职责：存储弹幕功能的所有偏好设置（开关、外观、显示模式等）
 */
object DanmakuPrefs {

    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance: DanmakuPrefs get() = this

    /**
     * The MMKV store is not opened until the first getSettingsDb call.
     */
    private val settingsDbLazy: Lazy<MMKV> = lazy { createSettingsDb() }

    // 本地开关状态
    private val switchState = mutableStateOf(getLocalSwitch())

    // 配置项状态（Compose State）
    private val opacityState = mutableStateOf(getOpacity())
    /**
     * Each state is seeded once, from its stored value, when the object initialises.
     */
    private val speedState = mutableStateOf(getSpeed())
    private val linesState = mutableStateOf(getLines())
    private val fontSizeState = mutableStateOf(getFontSize())

    // 弹幕启用状态
    private var danmakuEnabled: Boolean? = null

    // 显示模式，默认为 1
    private var displayMode: Int = 1

    // 开关变化监听
    private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    // 弹窗状态
    private var dialogShowing = false

    // ---- 修改记录用 ----
    private var savedOpacity: Float = 1f
    /**
     * The baselines start equal to the getter defaults, so a reportChanges before any dialog opens
     * compares against the defaults.
     */
    private var savedSpeed: Int = 3
    private var savedLines: Int = 2
    private var savedFontSize: Int = 3
    /**
     * Analytics calls are launched on the main dispatcher.
     */
    private val mainScope = MainScope()

    private fun createSettingsDb(): MMKV {
        return MMKV.mmkvWithID(
            "danmu_setting_db",
            MMKV.SINGLE_PROCESS_MODE
        )
    }

    // ===== 本地开关 =====

    fun getLocalSwitch(): Boolean {
        // Returns true when the key has never been written.
        return SettingUtils.getBoolean("danmaku_local_switch", true)
    }

    /**
     * The order is persist, update the Compose state, then notify listeners synchronously on the
     * caller's thread.
     */
    fun setLocalSwitch(enabled: Boolean) {
        SettingUtils.put("danmaku_local_switch", enabled)
        switchState.value = enabled
        listeners.forEach { it(enabled) }
    }

    fun getSwitchState(): MutableState<Boolean> = switchState

    /**
     * Duplicates are kept, so a listener added twice is called twice per change.
     */
    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }

    /**
     * Emits the current value on collection, then each distinct later change to switchState.
     */
    fun switchFlow(): Flow<Boolean> = snapshotFlow { switchState.value }

    // ===== 弹幕启用状态 =====

    val isDanmakuEnabled: Boolean
        get() = danmakuEnabled == true

    /**
     * Null is allowed, and isDanmakuEnabled reads it as false.
     */
    fun setDanmakuEnabled(enabled: Boolean?) {
        danmakuEnabled = enabled
    }

    // ===== 显示模式 =====

    val isFullDisplay: Boolean
        get() = displayMode == 3

    val isPartialDisplay: Boolean
        get() = displayMode == 2

    val isExpandedMode: Boolean
        get() = displayMode > 1

    /**
     * The mode is not checked. 2 is partial and 3 is full, and any value above 1, including 4,
     * counts as expanded.
     */
    fun setDisplayMode(mode: Int) {
        displayMode = mode
    }

    // ===== 配置项读取／写入 =====

    fun getOpacity(): Float = SettingUtils.getFloat("danmaku_opacity", 1f)

    fun setOpacity(opacity: Float) {
        SettingUtils.put("danmaku_opacity", opacity)
        opacityState.value = opacity
    }

    fun getOpacityState(): MutableState<Float> = opacityState

    fun getSpeed(): Int = SettingUtils.getInt("danmaku_speed", 3)

    fun setSpeed(speed: Int) {
        SettingUtils.put("danmaku_speed", speed)
        speedState.value = speed
    }

    fun getSpeedState(): MutableState<Int> = speedState

    fun getLines(): Int = SettingUtils.getInt("danmaku_lines", 2)

    fun setLines(lines: Int) {
        SettingUtils.put("danmaku_lines", lines)
        linesState.value = lines
    }

    fun getLinesState(): MutableState<Int> = linesState

    fun getFontSize(): Int = SettingUtils.getInt("danmaku_font_size", 3)

    fun setFontSize(size: Int) {
        SettingUtils.put("danmaku_font_size", size)
        fontSizeState.value = size
    }

    fun getFontSizeState(): MutableState<Int> = fontSizeState

    // ===== 存储与默认值 =====

    fun getSettingsDb(): MMKV = settingsDbLazy.value

    /**
     * Reads the store on each access rather than the states. For example, a stored speed of 4
     * makes this true.
     */
    val hasCustomSettings: Boolean
        get() {
            return getOpacity() != 1f ||
                    getSpeed() != 3 ||
                    getLines() != 2 ||
                    getFontSize() != 3 ||
                    !getLocalSwitch()
        }

    /**
     * The final setLocalSwitch notifies listeners even when the switch was already on.
     */
    fun resetToDefaults() {
        setOpacity(1f)
        setSpeed(3)
        setLines(2)
        setFontSize(3)
        setLocalSwitch(true)
    }

    // ---- 埋点报告 ----

    fun reportChanges() {
        // Holds only the keys whose values differ from the dialog-open baseline.
        val changed = mutableMapOf<String, Any>()

        // The float comparison is exact. A stored 0.756 reports as 76.
        if (getOpacity() != savedOpacity) changed["opacity"] = (getOpacity() * 100).roundToInt()
        // Speed is shifted to a zero-based index, so the default 3 maps to index 2, the third
        // label. Any speed above 4 falls into the else label.
        if (getSpeed() != savedSpeed) changed["movement_speed"] = speedLabel(getSpeed() - 1)
        if (getLines() != savedLines) changed["display_area"] = getLines()
        if (getFontSize() != savedFontSize) changed["font_size"] = fontSizeLabel(getFontSize() - 1)

        // Nothing is tracked when no value changed.
        if (changed.isNotEmpty()) {
            mainScope.launch {
                OneTrackAnalytics.track("danmaku_setting_change", changed)
            }
        }
    }

    // 枚举值转可读文本
    fun speedLabel(value: Int) = when (value) { 0 -> "慢"; 1 -> "较慢"; 2 -> "适中"; 3 -> "较快"; else -> "快" }
    /**
     * Uses the same index mapping as speedLabel, applied to the font size minus one.
     */
    fun fontSizeLabel(value: Int) = when (value) { 0 -> "小"; 1 -> "较小"; 2 -> "适中"; 3 -> "较大"; else -> "大" }

    // ---- 弹幕设置弹窗管理 ----

    val isDialogShowing: Boolean
        get() = dialogShowing

    /**
     * A second call while a dialog is open is ignored, and onClose is not kept.
     */
    fun showDanmakuSetting(context: Context, onClose: (() -> Unit)?) {
        if (dialogShowing) return

        // 记录打开弹窗前的配置，关闭时对比上报
        savedOpacity = getOpacity()
        savedSpeed = getSpeed()
        savedLines = getLines()
        savedFontSize = getFontSize()

        val dialog = BottomSheetDialog(context, Style.BottomSheetDialog)

        val composeView = ComposeView(context).apply {
            setContent {
                // The close callback dismisses the dialog, which triggers the dismiss listener
                // below.
                DanmakuSettingScreen({ dialog.dismiss() })
            }
        }
        dialog.setContentView(composeView)

        // After this the content view and behaviour must already be set.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // When hidden, the sheet skips the collapsed state and goes straight from expanded to
        // hidden.
        dialog.behavior.skipCollapsed = true
        // Removes the dim, so content behind the sheet stays fully visible.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // Clears the guard before reporting and the callback, so onClose can open the dialog
        // again.
        dialog.setOnDismissListener {
            dialogShowing = false
            reportChanges()
            onClose?.invoke()
        }

        dialog.show()
        // Set after show, so showDanmakuSetting blocks any further opens from here until dismiss.
        dialogShowing = true
    }
}
