/*
 * Shows a bottom-sheet dialog that hosts a Compose input screen for sending a danmaku at the
 * current playback progress, or for turning danmaku off. Sending trims the text and checks it, the
 * network and the view model's permission. It then adds the danmaku, dismisses the sheet and
 * reports an analytics event on a separate scope. A nested listener measures the soft keyboard's
 * height, either from window insets or from the visible display frame. That height is saved to
 * settings, fed to the screen as state, and dismisses the sheet when the keyboard hides while no
 * panel is showing. The singleton holds one dialog at a time, and its dismiss listener clears that
 * reference.
 */
package danmaku

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.res.Style
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import danmaku.ui.DanmakuInputScreen
import kotlin.math.abs
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 弹幕输入管理器
 */
object DanmakuInputManager {

    // 埋点上报使用的协程作用域
    private val mainScope = MainScope()

    private var composeInputContent: ((Any?) -> Unit)? = null
    /**
     * Holds the sheet that is currently shown, and is null once its dismiss listener has run;
     * isShowing and dismiss() read only this field.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * 显示弹幕输入框
     * @param context 必须是 Activity 实例，否则不显示
     * @param viewModel ViewModel 实例，由外部传入函数调用主动传进来
     * @param progress 实时弹幕当前播放进度
     */
    fun showInputSheet(
        context: Context,
        viewModel: DanmakuViewModel,
        progress: Long,
        percent: Int,
        track: MutableMap<String, Any?>?,
        onLoginRequired: () -> Unit
    ) {
        // Non-Activity contexts return silently, before the login check, so onLoginRequired is not
        // called for them.
        val activity = context as? Activity ?: return
        // Signed out, the bullet needs the login first
        if (!AccountManager.isLoginWithBlock()) return onLoginRequired()

        // These mutable states are shared between DanmakuInputScreen, which reads and writes them,
        // and the keyboard listener below, which writes them.
        val inputText = mutableStateOf("")
        val isPanelShowing = mutableStateOf(false)
        val isKeyboardVisible = mutableStateOf(false)
        val minHeightDiff = ConvertUtils.dp2px(10f)
        // A stored value of 0 means no keyboard height has been recorded yet, so keyboardHeight
        // starts at 330dp converted to pixels.
        val savedHeight = SettingUtils.getInt("soft_input_height", 0)
        // Local var captured by the keyboard callback, so each sheet compares new heights against
        // the last value it saved itself.
        var lastSavedHeight = savedHeight
        val keyboardHeight =
            mutableStateOf(if (savedHeight == 0) ConvertUtils.dp2px(330f) else savedHeight)
        var softInputListener: SoftInputListener? = null

        val contentView =
            ComposeView(activity).apply {
                setContent {
                    val scope = rememberCoroutineScope()
                    // Keyed on every captured value, so the send lambda is rebuilt only if one of
                    // them changes between recompositions.
                    val onSend = remember<(String) -> Unit>(scope, activity, viewModel, progress, track, percent) {
                        { text ->
                            scope.launch {
                                // Newlines are removed after trimming, so "  a\nb " becomes "ab",
                                // and input made only of spaces and newlines becomes empty and
                                // triggers the toast.
                                val trimmedText = text.trim().replace("\n", "")
                                if (trimmedText.isEmpty()) {
                                    CustomToastUtil.showTop(context, "请输入内容")
                                    return@launch
                                }

                                if (!NetworkUtils.isConnected()) {
                                    CustomToastUtil.showTop(context, "当前无网络")
                                    return@launch
                                }

                                // When canSendDanmaku returns false, nothing further happens here:
                                // the sheet stays open and no event is sent.
                                if (viewModel.canSendDanmaku(context)) {
                                    viewModel.addDanmaku(context, trimmedText, progress)
                                    // Dismissing via the singleton closes whichever sheet is
                                    // stored in bottomSheetDialog at this moment.
                                    dismiss()

                                    // Tracking runs on mainScope rather than the composition
                                    // scope, which is cancelled once the dismissed ComposeView
                                    // leaves composition.
                                    mainScope.launch {
                                        val ps = OneTrackAnalytics.lastPageInfo()
                                        val itemChapter = track?.get("item_chapter")
                                        val eventProps = mutableMapOf<String, Any?>(
                                            "page" to "detail",
                                            "bullet_content" to trimmedText,
                                            "from_page" to ps?.get("from_page"),
                                            "item_chapter" to itemChapter,
                                            "item_percent" to percent,
                                        ).also {
                                            // Entries from track are added last, so any key it
                                            // shares with the defaults above, such as "page",
                                            // replaces the default value.
                                            if (track != null) it += track
                                        }
                                        OneTrackAnalytics.track("bullet_send", eventProps)
                                    }
                                }
                            }
                        }
                    }
                    // Writes the local switch off before dismissing, and reports bullet_turn_off
                    // with the same page properties as a send, minus the content.
                    val onTurnOffRequest = remember<() -> Unit>(activity, track, percent) {
                        {
                            DanmakuPrefs.setLocalSwitch(false)
                            CustomToastUtil.showTop(context, "弹幕已关闭，长按视频可选择开启")
                            dismiss()

                            mainScope.launch {
                                val ps = OneTrackAnalytics.lastPageInfo()
                                val itemChapter = track?.get("item_chapter")
                                val eventProps = mutableMapOf<String, Any?>(
                                    "page" to "detail",
                                    "from_page" to ps?.get("from_page"),
                                    "item_chapter" to itemChapter,
                                    "item_percent" to percent,
                                ).also {
                                    if (track != null) it += track
                                }
                                OneTrackAnalytics.track("bullet_turn_off", eventProps)
                            }
                        }
                    }
                    DanmakuInputScreen(
                        onSend,
                        inputText,
                        isPanelShowing,
                        isKeyboardVisible,
                        keyboardHeight,
                        track,
                        onTurnOffRequest
                    )
                }
            }

        // 显示 BottomSheetDialog
        val dialog = BottomSheetDialog(activity, Style.BottomSheetDialog)
        bottomSheetDialog = dialog
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet fills the width and takes the
        // content's height.
        dialog.setContentView(contentView, ViewGroup.LayoutParams(-1, -2))

        // Starting expanded with dragging disabled keeps the sheet fully open, so it cannot be
        // dragged partly closed by the user.
        bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog?.behavior?.isDraggable = false

        // 关闭背景变暗
        bottomSheetDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        bottomSheetDialog?.window?.let { w ->
            val listener = SoftInputListener(w) { height, isVisible ->
                isKeyboardVisible.value = isVisible
                // Example: with 10dp at density 3 (30px), a saved 800px and a new 815px give diff
                // 15, so nothing is saved; 900px gives 100 and is stored.
                val diff = abs(height - lastSavedHeight)
                // 键盘高度变化超过阈值时记录新高度
                if (isVisible && lastSavedHeight != height && diff >= minHeightDiff) {
                    SettingUtils.put("soft_input_height", height)
                    lastSavedHeight = height
                    keyboardHeight.value = height
                }
                // 键盘收起且未切换到面板时关闭输入框
                if (!isVisible && !isPanelShowing.value) {
                    dismiss()
                }
                // Reappearing keyboard clears the panel flag, so the next time the keyboard hides,
                // the sheet dismisses.
                if (isVisible && isPanelShowing.value) {
                    isPanelShowing.value = false
                }
            }
            // Kept in a local so the dismiss listener can stop this sheet's listener.
            softInputListener = listener
            (activity as LifecycleOwner).lifecycle.addObserver(listener)
            // Listening starts before the soft-input mode is set and before the dialog is shown,
            // so the first keyboard layout is caught.
            listener.start()
            // On API 30+ the window neither resizes nor pans and the inset listener reports the
            // IME height; older versions pan the window instead.
            w.setSoftInputMode(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            )
        }
        bottomSheetDialog?.show()

        // Stopping the listener and clearing the fields here makes isShowing false and lets a
        // later call create a fresh sheet.
        bottomSheetDialog?.setOnDismissListener {
            softInputListener?.stop()
            bottomSheetDialog = null
            composeInputContent = null
        }
    }

    /**
     * 获取导航栏高度
     */
    fun getNavigationBarHeight(context: Context): Int {
        val resources: Resources = context.resources
        val resourceId =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is absent, so devices without it report a
        // navigation bar height of 0.
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    val isShowing: Boolean
        get() = bottomSheetDialog?.isShowing == true

    fun dismiss() {
        bottomSheetDialog?.dismiss()
    }

    // 内置软键盘高度监听器
    internal class SoftInputListener(
        private val window: Window,
        private val onHeightChanged: (height: Int, isVisible: Boolean) -> Unit
    ) : DefaultLifecycleObserver {
        /**
         * Starts at 0, so a hidden keyboard (height 0) produces no callback until the height first
         * changes.
         */
        private var lastHeight = 0
        private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

        fun start() {
            val decorView = window.decorView

            // 利用新的 WindowInsets API (Android R / API 30+) 精确监听
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Replaces any inset listener already on the decor view; stop() removes it by
                // setting null.
                ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
                    val imeInset = insets.getInsets(WindowInsetsCompat.Type.ime())
                    val imeVisible =
                        insets.isVisible(WindowInsetsCompat.Type.ime())
                    val navHeight =
                        insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                    // Example: an IME bottom inset of 1000 with a 120 navigation bar gives 880; a
                    // hidden keyboard's inset of 0 clamps to 0.
                    val realKeyboardHeight = (imeInset.bottom - navHeight).coerceAtLeast(0)
                    // Negative results are clamped to 0. The callback runs only when the height
                    // changes, so a visibility change at the same height is not reported.
                    if (realKeyboardHeight != lastHeight && realKeyboardHeight >= 0) {
                        lastHeight = realKeyboardHeight
                        onHeightChanged.invoke(realKeyboardHeight, imeVisible)
                    }
                    // Insets are returned unconsumed, so other views still receive them.
                    insets
                }
            } else {
                // One Rect is reused by every layout pass to avoid allocation.
                val rect = Rect()

                layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                    decorView.getWindowVisibleDisplayFrame(rect)
                    val screenHeight = decorView.rootView.height
                    // Example: a 2400px root view with a 1400px visible frame gives 1000, and
                    // subtracting a 130px navigation bar leaves 870.
                    val keypadHeight = screenHeight - rect.height()
                    val context = window.context
                    val navHeight = getNavigationBarHeight(context)
                    var realKeypadHeight = keypadHeight - navHeight
                    realKeypadHeight = realKeypadHeight.coerceAtLeast(0)

                    // Heights under 15% of the screen count as no keyboard; on a 2400px screen,
                    // anything below 360px becomes 0.
                    if (realKeypadHeight < screenHeight * 0.15f) {
                        realKeypadHeight = 0
                    }

                    // Visibility here is derived purely from height, unlike the inset branch,
                    // which asks the insets.
                    val imeVisible = realKeypadHeight > 0
                    // Every global layout pass runs this, but the callback fires only when the
                    // filtered height differs from the last one.
                    if (realKeypadHeight != lastHeight) {
                        lastHeight = realKeypadHeight
                        onHeightChanged.invoke(realKeypadHeight, imeVisible)
                    }
                }
                // Only this branch sets layoutListener, so on API 30+ stop() skips the removal and
                // only clears the inset listener.
                decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            }
        }

        /**
         * Repeat calls remove nothing more, since layoutListener is nulled and the inset listener
         * is just set to null again.
         */
        fun stop() {
            layoutListener?.let { listener ->
                window.decorView.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
                layoutListener = null
            }
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView, null)
        }

        /**
         * Stops listening when the Activity is destroyed, even if the dialog's dismiss listener
         * never ran.
         */
        override fun onDestroy(owner: LifecycleOwner) {
            stop()
        }
    }
}
