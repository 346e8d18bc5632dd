/*
 * Runs one comment input bottom sheet at a time for an Activity, keeps per-target drafts of text,
 * emoji and picture paths in MMKV, and sends comments through CommentRepository.
 * showInputDialogWithDefaults stores the target ids in shared fields, reads the drafts back,
 * builds a Compose screen for the current orientation, and starts a KeyboardHeightObserver whose
 * reports drive computeStickyOffset. Closing the dialog in any way reaches onDialogDismissed,
 * which restores the system bars and clears the per-dialog state. Sending goes sendAction →
 * sendComment → PlayDetailLoader.load, which reads the ids stored by the last show or
 * openCommentInput call.
 */
package app.comment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.foreground.AppForegroundState
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.res.Color2
import app.res.Style
import app.storyline.EmojiRepository
import comment.ui.CommentInputScreen
import comment.ui.LandscapeCommentInputScreen
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.util.AccountManager
import login.LoginSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.catch

object CommentInputManager {

    /**
     * Set only by showInputDialogWithDefaults and openCommentInput; a null value is turned into ""
     * when it becomes part of a draft key or a load argument.
     */
    internal var reviewId: String? = null
        private set
    internal var replyTo: String? = null
        private set
    /**
     * Set by each show or direct send and cleared in onDialogDismissed, so it holds the callback
     * for the current dialog only.
     */
    internal var onSuccess: ((String, String, List<String>, List<String>) -> Unit)? = null
        private set
    internal var navBarColor: Int = 0
        private set
    var commentCount: Int = 0
        private set
    var replyCount: Int = 0
        private set
    var extras: Map<String, String>? = null
        private set

    /**
     * Non-null from the moment a dialog is built until its dismiss listener runs; isDialogShowing
     * and dismissInput go through it.
     */
    private var dialog: BottomSheetDialog? = null
    /**
     * Read by isInputting; load refuses to send while it is true and sets it true just before a
     * request, and within this object only setInputShown changes it.
     */
    private var inputShown = false
    private var fullScreen = false
    internal val isFullScreen: Boolean get() = fullScreen
    /**
     * Smallest keyboard height change worth saving; for example, at a density of 3 this is 30 px,
     * so a move from 790 to 800 px is ignored.
     */
    private val minHeightChangePx = ConvertUtils.dp2px(10f)
    /**
     * Handed to both Compose screens as their send callback; a null text becomes "" before
     * sendComment checks it.
     */
    private val sendAction: (String?, SnapshotStateList<String>, Boolean, Context) -> Unit = { text, listImage, isQuote, ctx ->
        sendComment(text.orEmpty(), listImage, isQuote, ctx)
    }

    /**
     * Runs on the main dispatcher; draft writes switch to Dispatchers.IO inside it.
     */
    private val scope = MainScope()
    private val eventHolder = CommentRepository()
    /**
     * Target ids shared by the default arguments of the submit functions, the draft queries and
     * load; each show or openCommentInput call overwrites them.
     */
    private var oneId: String = ""
    private var episodeId: String = ""

    // 内部存储实现
    internal val mmkv by lazy { MMKV.mmkvWithID("comment_content_db", MMKV.SINGLE_PROCESS_MODE) }

    /**
     * Passed with every sent comment; changed only through setEpisode.
     */
    private var episodeUrl: String = ""
    private var episodeTitle: String = ""


    private fun sendComment(text: String, listImage: SnapshotStateList<String>, isQuote: Boolean, ctx: Context) {
        // Returns without sending when there is nothing to post, e.g. text "   " with an empty
        // image list.
        if (text.trim().isBlank() && listImage.isEmpty()) return

        scope.launch {
            // load extends CoroutineScope and is a member of PlayDetailLoader, so it needs both
            // the loader from with and the scope from launch as receivers.
            with(PlayDetailLoader(ctx, isQuote, listImage, text)) { load() }
        }
    }

    /**
     *  处理键盘高度与显示状态的变化
     */
    private fun computeStickyOffset(
        isKeyboardVisibleState: MutableState<Boolean>,
        lastHeight: Ref.IntRef,
        isHorizontal: Boolean,
        keyboardHeightState: MutableIntState,
        inputShownState: MutableState<Boolean>,
        emojiShowState: MutableState<Boolean>,
        imageSheetShownState: MutableState<Boolean>,
        height: Int,
        visible: Boolean
    ) {
        // The visibility flag is updated on every report, even when the height change is too small
        // to store.
        isKeyboardVisibleState.value = visible
        // lastHeight starts as the saved setting, so the first report is compared with the height
        // from an earlier session.
        val diff = abs(height - lastHeight.element)
        Log.i("CommentInputManager", "height $height visible $visible threshold $minHeightChangePx diff$diff")
        // A height is saved only while the keyboard is visible and moved by at least
        // minHeightChangePx, so hidden reports (height 0) never overwrite the stored value.
        if (visible && lastHeight.element != height && diff >= minHeightChangePx) {
            SettingUtils.put(
                if (isHorizontal) "soft_input_land_height" else "soft_input_height",
                height
            )
            lastHeight.element = height
            keyboardHeightState.intValue = height
        }
        // 键盘隐藏且其它面板都未展开时关闭弹窗
        if (!visible && !inputShownState.value && !emojiShowState.value && !imageSheetShownState.value) {
            // Closes the sheet when the keyboard drops and neither a pending keyboard request nor
            // the emoji or image panel keeps it open.
            dismissInput()
        }
        // inputShownState starts true when focus was requested, so a hidden report before the
        // keyboard first appears does not close the dialog; once the keyboard is seen the flag is
        // cleared and a later hide does close it.
        if (visible && inputShownState.value) {
            inputShownState.value = false
        }
    }

    /**
     *  弹窗显示时触发
     */
    private fun onDialogShown(isHorizontal: Boolean, d: DialogInterface) {
        // Any other DialogInterface is ignored.
        val bsd = d as? BottomSheetDialog ?: return
        // 设置点击 touchOutside 区域消失
        bsd.window?.decorView?.findViewById<View>(com.google.android.material.R.id.touch_outside)?.setOnClickListener { v ->
            onTouchOutsideClick(bsd, v)
        }
        // 横屏下显示底部导航栏
        if (isHorizontal) {
            // In landscape, hideSystemBars has already hidden all system bars; on Android 11 and
            // later the navigation bar is shown again here with light appearance off, while below
            // that both bar types stay hidden.
            bsd.window?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsControllerCompat(it, it.decorView).apply {
                        isAppearanceLightNavigationBars = false
                        show(WindowInsetsCompat.Type.navigationBars())
                    }
                }
            }
        }
        // 标记弹窗打开状态
        AppForegroundState.setForeground(true)
    }

    /**
     *  模拟 touchOutside的点击，用于隐藏键盘（如果有），并消失弹窗
     */
    private fun onTouchOutsideClick(dialog: BottomSheetDialog, v: View) {
        // The keyboard is hidden before dismissing so it does not stay up over the Activity.
        dialog.window?.let {
            WindowCompat.getInsetsController(it, it.decorView)
                .hide(WindowInsetsCompat.Type.ime())
        }
        dialog.dismiss()
    }

    /**
     * Runs from the dismiss listener for every way the sheet closes: back key, touch outside,
     * dismissInput or computeStickyOffset.
     */
    private fun onDialogDismissed(
        window: Window?,
        keyboardHeightObserver: Ref.ObjectRef<KeyboardHeightObserver?>,
        isHorizontal: Boolean,
        activity: Context,
        navBarColor: Int,
        isDarkNavBar: Boolean,
        dialog: DialogInterface?,
    ) {
        // Reverses hideSystemBars, which only landscape dialogs apply.
        if (window != null && isHorizontal) {
            showSystemBars(window)
        }
        // Removes the inset or layout listener; the observer also calls stop on the Activity's
        // onDestroy.
        keyboardHeightObserver.element?.stop()
        // 竖屏时恢复原来的导航栏样式
        if (!isHorizontal) {
            // navBarColor and isDarkNavBar are the values captured before the dialog recolored the
            // bar.
            if (activity is PlayDetailActivity) {
                activity.applyNavBarStyle(navBarColor, isDarkNavBar)
            } else {
                BarUtils.setNavBarColor(activity as Activity, navBarColor)
                BarUtils.setNavBarLightMode(activity, isDarkNavBar)
            }
        }

        // Cleared last so isDialogShowing reports false and the next show starts with no callback
        // or full-screen flag.
        this.dialog = null
        this.onSuccess = null
        this.fullScreen = false
        AppForegroundState.setForeground(false)
    }

    /**
     * Emoji and picture drafts are kept mutually exclusive: storing one kind always clears the
     * other.
     */
    private fun onPathsSelected(paths: List<String>, isEmoji: Boolean) {
        if (isEmoji) {
            // 存储emoji
            submitEmojis(emojiList = paths)
            // 存储空的图片路径
            submitPictures(picSet = emptySet<String>())
        } else {
            // 存储图片路径
            submitPictures(picSet = paths.toSet())
            // 存储空的emoji
            submitEmojis(emojiList = emptyList<String>())
        }
    }

    /**
     * Each of these three runs its task on Dispatchers.IO; the draft queries pass the current
     * reviewId, or "", as the directory argument.
     */
    suspend fun saveText(oneId: String, episodeId: String, directory: String): String =
        withContext(Dispatchers.IO, LoadStringTask(oneId, episodeId, directory))

    suspend fun saveEmojis(oneId: String, episodeId: String, directory: String): List<String> =
        withContext(Dispatchers.IO, LoadEmojiListTask(oneId, episodeId, directory))

    suspend fun savePictures(oneId: String, episodeId: String, directory: String): Set<String> =
        withContext(Dispatchers.IO, LoadPictureListTask(oneId, episodeId, directory))


    /**
     * 获取虚拟导航栏高度
     */
    private fun getNavigationBarHeight(context: Context): Int {
        // Returns 0 when the platform defines no navigation_bar_height dimension.
        var result = 0
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /** True while a comment is being sent. */
    fun isInputting(): Boolean = inputShown

    /**
     * Only writer of inputShown; load calls it with true, and any reset to false has to come
     * through here.
     */
    fun setInputShown(shown: Boolean) {
        inputShown = shown
    }

    /**
     * False both when no dialog exists and when one exists but is not showing.
     */
    fun isDialogShowing(): Boolean {
        return dialog?.isShowing == true
    }

    /**
     * 保存文本
     */
    fun submitText(
        oneId: String = CommentInputManager.oneId,
        episodeId: String = CommentInputManager.episodeId,
        reviewId: String = CommentInputManager.reviewId ?: "",
        text: String
    ) {
        // Writes off the main thread; with no ids given it uses the fields stored by the last show
        // or direct send, and reviewId null maps to "", giving keys like "a_b_".
        scope.launch(Dispatchers.IO) {
            saveTextPreference(text, oneId, episodeId, reviewId)
        }
    }

    /**
     *  保存emoji列表
     */
    fun submitEmojis(
        oneId: String = CommentInputManager.oneId,
        episodeId: String = CommentInputManager.episodeId,
        reviewId: String = CommentInputManager.reviewId ?: "",
        emojiList: List<String>
    ) {
        // Same key rule as submitText, plus an "_emoji" suffix.
        scope.launch(Dispatchers.IO) {
            saveEmojiPreference(emojiList, oneId, episodeId, reviewId)
        }
    }

    /**
     *  保存图片路径集合
     */
    fun submitPictures(
        oneId: String = CommentInputManager.oneId,
        episodeId: String = CommentInputManager.episodeId,
        reviewId: String = CommentInputManager.reviewId ?: "",
        picSet: Set<String>
    ) {
        // Same key rule as submitText, plus a "_picture" suffix.
        scope.launch(Dispatchers.IO) {
            savePicturePreference(picSet, oneId, episodeId, reviewId)
        }
    }

    /**
     * Needs an Activity that is also a LifecycleOwner, because the keyboard observer is attached
     * to its lifecycle further down.
     */
    fun showInputDialogWithDefaults(
        context: Context,
        oneId: String,
        episodeId: String,
        reviewId: String? = null,
        hint: String? = null,
        replyTo: String? = null,
        navBarColor: Int = 0,
        commentCount: Int = 0,
        replyCount: Int = 0,
        extras: Map<String, String>? = null,
        inputText: MutableState<String>,
        needFoucsed: Boolean = false,
        fullScreen: Boolean = false,
        isQuote: Boolean = false,
        onSuccess: ((String, String, List<String>, List<String>) -> Unit),
    ) {
        // A non-Activity context returns here before any shared field is changed.
        if (context !is Activity) {
            return
        }

        // These fields are set before the drafts are read so the queries below use the new
        // target's keys.
        this.oneId = oneId
        this.episodeId = episodeId
        this.reviewId = reviewId
        this.replyTo = replyTo
        this.navBarColor = navBarColor
        this.commentCount = commentCount
        this.replyCount = replyCount
        this.extras = extras
        this.onSuccess = onSuccess
        this.fullScreen = fullScreen

        // 判断当前是竖屏还是横屏
        val isHorizontal = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // 保存原始导航栏颜色
        val originalNavBarColor = BarUtils.getNavBarColor(context)
        // Captured before the dialog recolors the bar so onDialogDismissed can put both values
        // back.
        val originalNavBarLightNavBars = BarUtils.isNavBarLightMode(context)

        // 状态管理
        val inputShownState = mutableStateOf(needFoucsed)
        // All these states are shared between the Compose screen and computeStickyOffset, which
        // reads the panel flags to decide whether a hidden keyboard closes the sheet.
        val isKeyboardVisibleState = mutableStateOf(false)
        val emojiShowState = mutableStateOf(false)
        val imageSheetShownState = mutableStateOf(false)
        val lastHeight = Ref.IntRef()
        // The key is picked by isQuote, the same flag later passed to computeStickyOffset as
        // isHorizontal, so the read here and the write there use the same setting.
        val spName = if (isQuote) "soft_input_land_height" else "soft_input_height"
        lastHeight.element = SettingUtils.getInt(spName, 0)
        // With no saved height the panel starts at 355 dp, e.g. 1065 px at density 3.
        val keyboardHeightState = mutableIntStateOf(if (lastHeight.element == 0) ConvertUtils.dp2px(355f) else lastHeight.element)
        val keyboardHeightObserver = Ref.ObjectRef<KeyboardHeightObserver?>()

        // 初始化数据
        inputText.value = runBlocking { queryDefaultSession() }
        // The drafts are loaded with runBlocking, so the caller waits until the IO reads finish
        // before the dialog is built.
        val list: List<String> = runBlocking { queryEmojiList() }
        // The picture draft is read only when there is no emoji draft, so an emoji draft always
        // takes precedence.
        val tempImageList = if (list.isEmpty()) {
            runBlocking { queryPictureList() }.toList()
        } else {
            emptyList()
        }
        // Tells the screen which kind imageList holds; an empty list counts as pictures.
        val containOnlyEmoji = list.isNotEmpty()
        val imageList = if (containOnlyEmoji) {
            list
        } else {
            tempImageList
        }

        // 预加载表情资源
        EmojiRepository.refresh()
        //  实例化ComposeView 并填充内容
        val composeView = ComposeView(context).apply {
            setContent {
                // 输入文本变化时触发
                LaunchedEffect(inputText.value) {
                    // The effect restarts on every text change and saves the draft; submitText
                    // trims it and removes the key when the text is blank.
                    applyStateValue(inputText)
                }
                // The landscape screen gets no emoji or image states, so those flags stay false
                // and only inputShownState can keep it open when the keyboard hides.
                if (isHorizontal) {
                    LandscapeCommentInputScreen(
                        sendAction,
                        hint,
                        inputText,
                        inputShownState,
                        isKeyboardVisibleState,
                        keyboardHeightState,
                    )
                } else {
                    CommentInputScreen(
                        sendAction,
                        hint,
                        inputText,
                        inputShownState,
                        isKeyboardVisibleState,
                        keyboardHeightState,
                        emojiShowState,
                        imageSheetShownState,
                        imageList,
                        containOnlyEmoji,
                        isQuote,
                    ) { paths, isEmoji ->
                        onPathsSelected(paths, isEmoji)
                    }
                }
            }
        }

        // 创建BottomSheetDialog
        dialog = BottomSheetDialog(context, Style.BottomSheetDialog)
        // Replaces any earlier dialog reference without dismissing it.
        dialog?.apply {
            // 设置内容视图
            setContentView(composeView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            // Transparent background with no dimming leaves the Compose content to draw the
            // visible sheet.
            window?.apply {
                // 设置透明背景
                setBackgroundDrawableResource(android.R.color.transparent)
                // 去掉背景变暗
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

                if (isHorizontal) {
                    // 横屏下隐藏系统栏
                    hideSystemBars(this)
                } else {
                    // 竖屏下设置导航栏颜色
                    val targetColor = context.getColor(if (isQuote) Color2.color_262626 else Color2.color_0xFFF5F5F5)
                    // PlayDetailActivity styles its navigation bar through its own method; other
                    // Activities go through BarUtils.
                    if (context is PlayDetailActivity) {
                        context.applyNavBarStyle(targetColor, !isQuote)
                    } else {
                        BarUtils.setNavBarColor(context, targetColor)
                        BarUtils.setNavBarLightMode(context, !isQuote)
                    }

                }
            }
            // 设置Behavior属性
            behavior.apply {
                // 展开
                state = BottomSheetBehavior.STATE_EXPANDED
                // Fully expanded and not draggable, so the sheet can only close through dismiss
                // paths that reach onDialogDismissed.
                isDraggable = false
            }

            // 获得Window对象
            if(window != null){
                // 初始化键盘监听
                keyboardHeightObserver.element = KeyboardHeightObserver(window!!) { height, visible ->
                    computeStickyOffset(
                        isKeyboardVisibleState,
                        lastHeight,
                        isQuote,
                        keyboardHeightState,
                        inputShownState,
                        emojiShowState,
                        imageSheetShownState,
                        height,
                        visible
                    )
                }
                (context as LifecycleOwner).lifecycle.addObserver(keyboardHeightObserver.element!!)
                // The observer is started right away; its lifecycle callbacks only act on destroy.
                keyboardHeightObserver.element?.start()

                // On Android 11 and later the window is not resized because keyboard height comes
                // from insets; earlier versions pan, and the observer measures the visible frame
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                } else {
                    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
            }

            // 点击外部不直接取消，由 touch_outside 的点击处理
            setCanceledOnTouchOutside(false)
            // 支持返回键取消
            setCancelable(true)
            // 弹窗显示后的处理
            setOnShowListener { d ->
                onDialogShown(isHorizontal, d)
            }
            // The dismiss listener is attached after show.
            show()

            // 弹窗关闭后恢复状态
            setOnDismissListener { d ->
                onDialogDismissed(
                    window,
                    keyboardHeightObserver,
                    isHorizontal,
                    context,
                    originalNavBarColor,
                    originalNavBarLightNavBars,
                    d
                )
            }
        }
    }

    /**
     * 不打开弹框，直接发布评论
     */
    fun openCommentInput(oneId: String, episodeId: String, text: String, context: Context, onSuccess: ((String, String, List<String>, List<String>) -> Unit)) {
        // A direct send skips the dialog, so reply-related fields are reset to keep the comment
        // from being treated as a reply to an earlier target.
        this.oneId = oneId
        this.episodeId = episodeId
        reviewId = null
        replyTo = null
        navBarColor = 0
        // 提交文本
        sendAction(
            text,
            mutableStateListOf(),
            false,
            context
        )
        // sendComment only launches on MainScope, so when this runs on the main thread load has
        // not started yet and the callback is already set when sending begins.
        this.onSuccess = onSuccess
    }

    /**
     * 保存当前的剧情地址
     */
    fun setEpisode(episodeUrl: String, episodeTitle: String) {
        // Kept until the next call and sent with every later comment.
        this.episodeUrl = episodeUrl
        this.episodeTitle = episodeTitle
    }

    /**
     * Closing still goes through the dismiss listener, so the cleanup in onDialogDismissed runs
     * here as well.
     */
    fun dismissInput() {
        val isHorizontal = Utils.getApp().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Orientation is read from the application resources rather than from the dialog's
        // Activity.
        if (isHorizontal) {
            // 关闭键盘
            dialog?.window?.let {
                WindowCompat.getInsetsController(it, it.decorView)
                    .hide(WindowInsetsCompat.Type.ime())
            }
        }
        // Has no effect when no dialog exists.
        dialog?.dismiss()
    }


    /**
     * Content draws behind the bars, which a swipe can bring back for a moment.
     */
    private fun hideSystemBars(window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.apply {
            hide(WindowInsetsCompat.Type.systemBars()) // 隐藏状态栏和导航栏
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE // 滑动时临时显示系统栏
        }
    }

    /**
     * Restores normal window fitting before showing the bars again.
     */
    private fun showSystemBars(window: Window) {
        // 恢复系统栏显示
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.show(WindowInsetsCompat.Type.systemBars())
    }

    // 键盘高度管理类
    class KeyboardHeightObserver(
        private val window: Window,
        private val onHeightChanged: (height: Int, visible: Boolean) -> Unit
    ) :  DefaultLifecycleObserver {
        /**
         * Last reported height; the callback fires only when the new value differs, so the first
         * report must be non-zero.
         */
        private var lastHeight = 0
        private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
        }

        /**
         * stop is safe to call twice, so dismissal and Activity destruction can both reach it.
         */
        override fun onDestroy(owner: LifecycleOwner) {
            stop()
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
        }

        /**
         * Installs one of two listeners depending on API level; stop removes both kinds, so it
         * works whichever was installed.
         */
        fun start() {
            val rootView = window.decorView

            // The navigation bar inset is subtracted, e.g. an IME bottom of 900 px with a 126 px
            // bar reports 774 px.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ 使用 WindowInsets
                ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
                    // 获取键盘高度
                    val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime())
                    // Visibility is taken from the platform flag, not from the height.
                    val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())

                    // 获取导航栏高度
                    val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

                    // 计算实际的键盘高度（减去导航栏）
                    var keyboardHeight = (imeHeight.bottom - navBarHeight).coerceAtLeast(0)
                    // Negative values count as 0. A callback fires only on a change, so repeated
                    // inset passes with the same height are not reported.
                    if (keyboardHeight != lastHeight && keyboardHeight >= 0) {
                        // The insets are returned unchanged below, so the listener does not
                        // consume them for other views.
                        lastHeight = keyboardHeight
                        onHeightChanged(keyboardHeight, imeVisible)
                    }

                    insets
                }
            } else {
                // Android 10及以下 使用传统方法
                val r = Rect()
                // Computes keyboard height as root height minus visible frame minus navigation
                // bar, e.g. 2400 − 1500 − 120 = 780 px.
                val listener = ViewTreeObserver.OnGlobalLayoutListener {
                    rootView.getWindowVisibleDisplayFrame(r)

                    val screenHeight = rootView.rootView.height
                    val visibleHeight = r.height()
                    // Heights under 15% of the screen become 0, e.g. 300 px on a 2400 px screen
                    // (limit 360), so bar-sized gaps are not reported as a keyboard.
                    val keyboardHeight = screenHeight - visibleHeight - CommentInputManager.getNavigationBarHeight(window.context)

                    // 过滤掉小于屏幕15%的高度
                    val actualKeyboardHeight = keyboardHeight.coerceAtLeast(0)
                        .takeIf { it >= screenHeight * 0.15f } ?: 0
                    Log.i("CommentInputManager", "keyboardHeight $actualKeyboardHeight screenHeight $screenHeight visibleHeight$visibleHeight")
                    // Below Android 11 visibility is derived from the filtered height alone.
                    val isVisible = actualKeyboardHeight > 0

                    if (actualKeyboardHeight != lastHeight) {
                        lastHeight = actualKeyboardHeight
                        onHeightChanged(actualKeyboardHeight, isVisible)
                    }
                }

                // Kept so stop can remove this exact listener.
                layoutListener = listener
                rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
            }
        }

        fun stop() {
            if (layoutListener != null) {
                window.decorView.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
                layoutListener = null
            }

            // 清理 WindowInsets 监听
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView, null)
        }
    }

    // ---- drafts and sending ----

    private suspend fun saveTextPreference(text: String, oneId: String, episodeId: String, reviewId: String?) {
        // Text is stored trimmed; a blank draft deletes the key so no empty draft is restored.
        if (text.trim().isNotBlank()) {
            mmkv.encode(
                "${oneId}_${episodeId}_${reviewId}",
                text.trim()
            )
        } else {
            mmkv.remove(
                "${oneId}_${episodeId}_${reviewId}"
            )
        }
    }

    private suspend fun saveEmojiPreference(emojis: List<String>, oneId: String, episodeId: String, reviewId: String?) {
        // The list is joined with commas, so each path is expected not to contain a comma itself.
        if (emojis.isNotEmpty()) {
            mmkv.encode(
                "${oneId}_${episodeId}_${reviewId}_emoji",
                emojis.joinToString(",")
            )
        } else {
            mmkv.remove(
                "${oneId}_${episodeId}_${reviewId}_emoji"
            )
        }
    }

    private suspend fun savePicturePreference(pictures: Set<String>, oneId: String, episodeId: String, reviewId: String?) {
        // The set is stored as an MMKV string set; an empty set removes the key.
        if (pictures.isNotEmpty()) {
            mmkv.encode(
                "${oneId}_${episodeId}_${reviewId}_picture",
                pictures
            )
        } else {
            mmkv.remove(
                "${oneId}_${episodeId}_${reviewId}_picture"
            )
        }
    }

    /**
     * 使用当前的oneId、episodeId和reviewId（为空时取""）调用saveText，并返回其结果。
     */
    private suspend fun queryDefaultSession(): String {
        // Copies the shared fields so one consistent target is used for the whole read.
        val oneId = oneId
        val episodeId = episodeId
        val reviewId = reviewId ?: ""
        return saveText(oneId, episodeId, reviewId)
    }

    /**
     * Both queries use the same key rule as the submit functions, reviewId null mapping to "".
     */
    private suspend fun queryEmojiList(): List<String> = saveEmojis(oneId, episodeId, reviewId ?: "")

    private suspend fun queryPictureList(): Set<String> = savePictures(oneId, episodeId, reviewId ?: "")

    /**
     * Expects the state to hold a String; any other value throws a ClassCastException.
     */
    private suspend fun applyStateValue(mutableState: MutableState<*>) {
        val text = mutableState.value as String

        submitText(text = text)
    }

    /**
     * Built once per send; isPic decides whether localUris are passed through fetchPairs or sent
     * as they are.
     */
    class PlayDetailLoader(
        val context: Context,
        val isPic: Boolean,
        val localUris: SnapshotStateList<String>,
        val text: String
    ) {

        /**
         * Each check below ends the send without calling the repository.
         */
        suspend fun CoroutineScope.load() {

            val isPlayLandscape =
                Utils.getApp().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

            // A send already in progress blocks a new one.
            if (isInputting()) {
                return
            }

            // A landscape play screen turns back to portrait before login is started.
            if (!AccountManager.isLogin()) {
                // Orientation is switched only when the play screen is a PlayDetailActivity in
                // landscape, and login starts after it.
                if (isPlayLandscape) (context as? PlayDetailActivity)?.switchOrientation()
                AccountManager.login(context, loginSource = LoginSource.COMMENT)
                return
            }

            // Without a connection a toast is shown and nothing is sent.
            if (!NetworkUtils.isConnected()) {
                CustomToastUtil.showTop(context, "网络异常，请稍后再试")
                return
            }

            // A missing user info gives user id 0.
            val userId = AccountManager.getUserInfo()?.userId ?: 0L

            // supervisorScope keeps one failed child from cancelling the others; fetchPairs also
            // catches each failure itself.
            val urls = if (!isPic) {
                supervisorScope {
                    fetchPairs(pictures = localUris, userId = userId)
                }
            } else emptyList()

            // Exactly one of urls and uris can be non-empty, decided by isPic.
            val uris = if (isPic) localUris.toList() else emptyList()

            // Set just before the request, so any load that starts afterwards returns at the
            // isInputting check.
            setInputShown(true)

            // Only the last path segment of each entry is sent, e.g. "dir/sub/a.jpg" becomes
            // "a.jpg"; errors go to SendErrorHandler and values to CommentSendCollector.
            eventHolder.sendComment(
                oneId,
                episodeId,
                reviewId,
                text.trim(),
                episodeUrl,
                episodeTitle,
                urls.map { it.split("/").last() },
                uris.map { it.split("/").last() }
            ).catch(SendErrorHandler(isPlayLandscape, context)).collect(
                CommentSendCollector(
                    text,
                    urls,
                    uris,
                    isPlayLandscape,
                    context,
                    this@load
                )
            )
        }

        /**
         * 以最多5个并发任务处理本地路径列表，依次等待结果，丢弃失败或为空的结果，
         * 排序后返回各结果中非空的第二项。
         */
        private suspend fun CoroutineScope.fetchPairs(
            pictures: List<String>,
            userId: Long
        ): List<String> {

            // Caps concurrent FetchPairTask runs at five while still using the IO pool.
            val dispatcher = Dispatchers.IO.limitedParallelism(5)

            // Index passed to each task; the awaited results are sorted with PairFirstComparator
            // afterwards.
            return pictures.mapIndexed { index, pic ->
                async(dispatcher) {
                    // Wraps both a thrown exception and a failed Result, so one bad path drops
                    // only its own entry.
                    runCatching {
                        FetchPairTask(index, userId, pic).invoke(this).getOrThrow()
                    }
                }
            }.map { it.await().getOrNull() }.filterNotNull()
                .sortedWith(PairFirstComparator())
                .mapNotNull { it.second }
        }
    }
}
