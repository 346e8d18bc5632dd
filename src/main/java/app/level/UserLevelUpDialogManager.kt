/*
 * Shows a full-screen level-up animation over the last resumed activity by adding a ComposeView to
 * its content view. Lifecycle callbacks record that activity and remove the overlay when its
 * activity stops, is destroyed or is replaced. A background listener retries showing. All work
 * runs on the main thread through runOnMainThread. Showing calls moveToForeground and dismiss
 * calls moveToBackground, and dialogShown keeps these calls paired. When isLoginWithBlock() is
 * false, the dialog is limited to once per seven days using an MMKV timestamp keyed by device id.
 */
package app.level

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.config.RemoteConfigManager
import app.foreground.AppForegroundState
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.level.LevelUpAnimationScreen
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

/**
 * 用户识别id升级弹窗管理
 */
object UserLevelUpDialogManager {

    /**
     * Weak references keep this singleton from holding on to activities after they are gone.
     */
    private var lastActivity: WeakReference<Activity>? = null
    private var dialogActivity: WeakReference<Activity>? = null
    /**
     * Non-null while an overlay is attached or being attached, which is how tryShow avoids adding
     * a second one.
     */
    private var composeView: ComposeView? = null
    /**
     * Makes sure moveToBackground runs only once for each moveToForeground.
     */
    private var dialogShown = false
    private val mainHandler = Handler(Looper.getMainLooper())

    private const val FREQUENCY_SP_NAME = "user_level_up_dialog_frequency"
    private const val FREQUENCY_GUEST_KEY_PREFIX = "guest_last_shown_"
 
    private val frequencyStore by lazy {
        MMKV.mmkvWithID(FREQUENCY_SP_NAME, MMKV.SINGLE_PROCESS_MODE)
    }

    init {
        // The listener's thread is not known here, so the retry is routed to the main thread.
        AppForegroundState.addBackgroundListener {
            runOnMainThread(::tryShow)
        }
    }

    // ========== Entry Points ==========

    /**
     * 检查是否满足展示条件，满足则尝试展示，否则关闭弹窗。
     */
    fun onResumeCheck() = runOnMainThread {
        if (shouldShow()) {
            tryShow()
        } else {
            dismiss(resetState = false)
        }
    }

    /**
     * 记录当前 Activity，并尝试在其上展示弹窗。
     */
    fun onActivityResumed(activity: Activity) = runOnMainThread {
        lastActivity = WeakReference(activity)
        // If a different activity resumes, the old overlay is removed. Because this sets
        // composeView to null, tryShow can attach a new one.
        if (dialogActivity?.get() != activity) {
            dismiss(resetState = false)
        }
        tryShow()
    }

    /**
     * Activity 停止时清理引用，并关闭其上的弹窗。
     */
    fun onActivityStopped(activity: Activity) = runOnMainThread {
        if (lastActivity?.get() === activity) {
            lastActivity = null
        }
        if (dialogActivity?.get() === activity) {
            dismiss(resetState = false)
        }
    }

    /**
     * Activity 销毁时清理引用，并关闭其上的弹窗。
     */
    fun onActivityDestroyed(activity: Activity) = runOnMainThread {
        if (lastActivity?.get() === activity) {
            lastActivity = null
        }
        if (dialogActivity?.get() === activity) {
            dismiss(resetState = false)
        }
    }

    // ========== Internal ==========

    fun runOnMainThread(action: () -> Unit) {
        // Runs the action right away on the main thread and otherwise posts it, so calls made from
        // the main thread finish before returning.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post(action)
        }
    }

    fun shouldShow(): Boolean {
        if (!RemoteConfigManager.isShowIdentifyLevel()) return false
        // A value of 0 or 1 means there is nothing to show. dismiss(true) sets it to 0 so the
        // dialog does not come back after the user closes it.
        if (RemoteConfigManager.identifyLevelUpState.intValue <= 1) return false

        // 游客特殊限制
        if (AccountManager.isLoginWithBlock()) {
            return true
        } else {
            return !isGuestShownRecently()
        }
    }

    fun tryShow() {
        if (!shouldShow()) return
        if (composeView != null) return
        // Stops while the foreground flag is set, and this manager sets that flag itself while
        // showing.
        if (AppForegroundState.foreground) return

        val activity = lastActivity?.get() ?: return
        if (activity !is WeiGuanFontScaleActivity) return
        if (!activity.allowFontScale()) return
        if (activity.isFinishing || activity.isDestroyed) return

        val contentView = activity.findViewById<ViewGroup>(android.R.id.content) ?: return

        // The level is read once, so later changes do not update a screen that is already shown.
        val identifyLevelState = RemoteConfigManager.identifyLevelUpState.intValue
        val view = ComposeView(activity).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {


               LevelUpAnimationScreen(
                   level = identifyLevelState,
                   isUnlocked = true
               ) {
                   runOnMainThread {
                       dismiss(resetState = true)
                   }
               }
            }
        }

        // State is set before addView so that the failure path's dismiss can undo moveToForeground
        // through dialogShown.
        dialogActivity = WeakReference(activity)
        composeView = view
        dialogShown = true
        AppForegroundState.moveToForeground()

        runCatching {
            contentView.addView(
                view,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }.onSuccess {
            // The timestamp is written only after the view was actually added.
            recordShown()
        }.onFailure {
            dismiss(resetState = false)
        }
    }

    fun dismiss(resetState: Boolean) {

        if (resetState) RemoteConfigManager.identifyLevelUpState.intValue = 0

        val view = composeView
        // The fields are cleared first, so a repeated dismiss finds a null view and a false
        // dialogShown and does nothing.
        composeView = null
        dialogActivity = null

        view?.let {
            it.disposeComposition()
            (it.parent as? ViewGroup)?.removeView(it)
        }

        if (dialogShown) {
            dialogShown = false
            AppForegroundState.moveToBackground()
        }
    }

    /**
     * 记录弹窗展示
     */
    fun recordShown() {

        //游客模式需要记录本地，有效期7d
        if (AccountManager.isLoginWithBlock().not()) {
            frequencyStore.encode(buildGuestKey(), System.currentTimeMillis())
        }
    }

    fun buildGuestKey(): String {
        return FREQUENCY_GUEST_KEY_PREFIX + IdUtils.getDeviceId()
    }

    fun isGuestShownRecently(): Boolean {
        val key = buildGuestKey()
        val lastTimestamp = frequencyStore.decodeLong(key, 0L)
        // A missing key reads as 0, which means the dialog was never shown.
        if (lastTimestamp <= 0L) {
            return false
        }

        val now = System.currentTimeMillis()
        // A timestamp later than the current clock counts as recent.
        if (lastTimestamp > now) {
            return true
        }
        // The window is 604,800,000 ms. A dialog shown three days ago is 259,200,000 ms old, so it
        // still counts as recent.
        return now - lastTimestamp < 7 * 24 * 60 * 60 * 1000L
    }
}
