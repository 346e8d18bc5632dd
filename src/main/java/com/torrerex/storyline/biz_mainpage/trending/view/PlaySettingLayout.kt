/*
 * Builds the player's settings sheet as a ConstraintLayout that inflates its own binding and sends
 * most tappable rows and switches through one shared click listener. Hosts supply the player,
 * clarity list and detail mode through bindPlayer, the top bar and controller bindings through
 * bindTopBar, and the view models through bindViewModel; results go back out through the nullable
 * callbacks set by the setOn... methods. Speed and clarity options are restyled by first resetting
 * every option to unselected and then highlighting one, and both styles depend on the isDarkMode
 * flag that applyDarkTheme stores before it restyles. Initial state is read from settings during
 * init and the theme is applied again after binding, while a self-reposting download-info task and
 * a sleep-timer coroutine run until the view is detached.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import payOneId.BaseDialog
import app.common.res.ColorRes
import app.downloadcache.VideoDownloadCache
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.VideoClarity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.download.viewmodel.OfflineCachingViewModel
import com.torrerex.storyline.biz_mainpage.trending.viewmodel.VideoDetailModel
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.attach.VideoDisplayMode
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3DownloadManager
import com.torrerex.storyline.webview.WebActivity
import app.device.AppHelper
import app.res.Color2 as Colors
import app.res.DrawableRes2 as DrawableRes
import app.res.Strings as StringRes
import app.config.RemoteConfigManager
import danmaku.DanmakuPrefs
import app.binding.MediaTopBarBinding
import app.binding.PlayControllerBinding
import com.torrerex.storyline.biz_mainpage.databinding.PlaySettingLayoutBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import app.res2.Dimens
import res.R.drawable as Drawables
import res.R.id as IdRes
import res.R.layout as LayoutRes
import app.res2.RawRes
import app.permission.OverlayPermissionHelper
import app.series.ClarityHelper
import app.series.PlaySpeedManager
import config.RemoteConfig
import trending.view.DisplayModeSetting
import trending.view.showHDRScreen
import app.autooff.SleepTimer
import kotlin.math.max

/**
 * The JvmOverloads constructor lets the view be inflated from XML. Kotlin runs property
 * initializers and init blocks in source order, so binding, rootLayout, ratioViews, both scopes,
 * updateInfoTask and mOnClickListener all exist before the init block below calls
 * setupClickListeners.
 */
class PlaySettingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,

    ) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null until bindPlayer runs. Every speed and clarity call goes through ?., so a tap before
     * binding still changes the UI and the stored speed or clarity, but the playback itself does
     * not change.
     */
    private var player: Player? = null
    private var topBarBinding: MediaTopBarBinding? = null
    private var detailBinding: PlayControllerBinding? = null
    /**
     * Read by the clear-screen and PiP branches. init runs before bindViewModel can set it, so the
     * clear-mode read in setupClickListeners always sees null there, and bindViewModel syncs the
     * switch again.
     */
    internal var videoDetailModel: VideoDetailModel? = null
    internal var offlineCachingViewModel: OfflineCachingViewModel? = null
    /**
     * Source list for rebuildClarityOptions and updateClaritySelection; while it is null both
     * return without touching the clarity row.
     */
    private var clarityList: List<VideoClarity>? = null
    /**
     * Kept from bindPlayer and passed to the TrackPlayCleanExpose block launched there.
     */
    internal var initialPlayOrder: Int? = null
    /**
     * Called after most actions with false. Only the feedback row passes true. The danmaku switch,
     * download and not-interested branches do not call it.
     */
    private var onSwitchListener: ((Boolean) -> Unit)? = null
    private var onHdrListener: ((Boolean) -> Unit)? = null
    private var onClarityListener: (() -> Unit)? = null
    private var onDanmakuSwitchListener: ((Boolean) -> Unit)? = null // true=开启, false=关闭
    private var onDisplayModeChangeListener: ((VideoDisplayMode) -> Unit)? = null
    private var onDownloadListener: (() -> Unit)? = null
    /**
     * The open listener is called here before the timing-close, display-mode and danmaku-setting
     * dialogs are shown. The close listener is never called in this class; it is only handed to
     * those dialogs.
     */
    private var onNewDialogOpenListener: (() -> Unit)? = null
    private var onNewDialogCloseListener: (() -> Unit)? = null
    /**
     * Launches the tracking blocks. Main.immediate starts a block at once, without a dispatch,
     * when the caller is already on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main.immediate)
    /**
     * Runs only the sleep-timer countdown. onDetachedFromWindow cancels it, which ends that loop.
     */
    private var scope: CoroutineScope? = MainScope()
    private var onTimingCloseListener: (() -> Unit)? = null
    private var onNotInterestedListener: (() -> Unit)? = null
    /**
     * Starts as false, so anything styled before the first applyDarkTheme call uses the light
     * colors. setSelectStyle, styleRatioUnselected, createClarityItem and the HDR dialog all read
     * it.
     */
    private var isDarkMode: Boolean = false

    /**
     * View.inflate with this as the root attaches the layout's views to this ConstraintLayout and
     * returns this, which bind then scans for the generated view references.
     */
    val binding = PlaySettingLayoutBinding.bind(
        View.inflate(
            context, LayoutRes.play_setting_layout, this
        )
    )

    /**
     * The !! makes construction throw if the inflated layout has no view with this id.
     * applyDarkTheme swaps this view's background for each theme.
     */
    private val rootLayout: ConstraintLayout = findViewById<ConstraintLayout>(IdRes.root)!!

    /**
     * Holds the seven speed options from 0.75x to 3x. It is used for text sizing and ripples.
     * setRatioTextWidth divides the scroll width by 7 to match this count, so adding an option
     * means editing this list, resetRatioStyles, both speed-to-view mappings and that divisor.
     */
    private val ratioViews = listOf(
        binding.tvRatio075,
        binding.tvRatio1,
        binding.tvRatio11,
        binding.tvRatio125,
        binding.tvRatio15,
        binding.tvRatio2,
        binding.tvRatio3
    )

    /**
     * Cancelling scope ends the sleep-timer loop. removeCallbacks drops any pending
     * updateInfoTask, whose run() would otherwise keep posting itself every 100 ms.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope?.cancel()
        removeCallbacks(updateInfoTask)
    }

    companion object {

        /**
         * 创建设置面板中倍速、清晰度区域的圆角背景
         */
        private fun createRoundedDrawable(color: Int, density: Float): GradientDrawable {
            // Radius is 23 dp converted to pixels; for example, density 3 gives 69 px.
            return GradientDrawable().apply {
                setColor(color)
                cornerRadius = 23 * density
            }
        }
    }

    // 每 100ms 刷新一次下载信息
    private val updateInfoTask = object : Runnable {
        // When no offlineCachingViewModel is bound the text is set to null, which shows an empty
        // label. Only bindPlayer with isDetail true starts this task.
        override fun run() {

            binding.tvDownloadInfo.text = offlineCachingViewModel?.getDownloadInfoString()

            // Reposts itself on this view's handler, so the loop has no end condition of its own
            // and stops only through removeCallbacks on detach.
            postDelayed(this, 100)
        }
    }

    /**
     * Measures the label "0.75x" in bold with the first view's paint and compares it to that
     * view's inner width less 2 px; every view then gets 11 dp if it doesn't fit, 13 dp otherwise.
     * Example: inner width 40 px, text 39 px gives 39 > 38, so all shrink to 11 dp.
     */
    fun adjustRatioTextSize(views: List<TextView>) {
        val reference = views.firstOrNull() ?: return
        val availableWidth = reference.width - reference.paddingLeft - reference.paddingRight
        // A width of zero or less means layout hasn't happened yet, so the sizes stay as they are;
        // setupClickListeners therefore calls this through post.
        if (availableWidth <= 0) return

        // Copying the paint keeps the fake-bold flag off the view's own paint while still
        // measuring the wider bold form that setSelectStyle uses.
        val paint = Paint(reference.paint).apply { isFakeBoldText = true }
        val textWidth = paint.measureText("0.75x")
        val shouldShrink = textWidth > availableWidth - 2

        views.forEach {
            val targetSize = if (shouldShrink) 11f else 13f
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, targetSize)
        }
    }

    /**
     * Stores the flag first, because setSelectStyle and styleRatioUnselected, reached through the
     * final highlightRatio and updateClaritySelection calls, read it. It then recolors row
     * backgrounds, dividers, switches, texts and icons. It can be called any number of times; each
     * call builds new drawables.
     */
    fun applyDarkTheme(isDarkMode: Boolean) {
        this.isDarkMode = isDarkMode
        val density = context.resources.displayMetrics.density
        val textPrimaryColor = if (isDarkMode) Color.WHITE else Color.BLACK
        val textSecondaryColor =
            if (isDarkMode) Color.argb(0x80, 0xFF, 0xFF, 0xFF) else Color.argb(0x99, 0x00, 0x00, 0x00)
        val dividerColor =
            if (isDarkMode) Color.argb(0x0D, 0xFF, 0xFF, 0xFF) else Color.argb(
                0x0D,
                0x00,
                0x00,
                0x00
            )
        val strokeColor =
            if (isDarkMode) Color.argb(0x0D, 0xFF, 0xFF, 0xFF) else Color.argb(
                0x0A,
                0x00,
                0x00,
                0x00
            )
        val baseFillColor =
            if (isDarkMode) Color.argb(0x0D, 0xFF, 0xFF, 0xFF) else Color.WHITE

        val backgroundRes =
            if (isDarkMode) DrawableRes.bg_up_rounded_corner_24_play_setting_dark else DrawableRes.bg_up_rounded_corner_24_play_setting
        rootLayout.setBackgroundResource(backgroundRes)

        // A 12 dp radius. GradientDrawable cornerRadii takes x/y pairs in the order top-left,
        // top-right, bottom-right, bottom-left, so defaultBg rounds only the top corners and
        // bottomBg only the bottom ones.
        val radius = 12 * density

        val defaultBg = GradientDrawable().apply {
            setColor(baseFillColor)
            cornerRadii = floatArrayOf(
                radius, radius, radius, radius, 0f, 0f, 0f, 0f
            )
        }
        val bottomBg = GradientDrawable().apply {
            setColor(baseFillColor)
            cornerRadii = floatArrayOf(
                0f, 0f, 0f, 0f, radius, radius, radius, radius
            )
        }

        val singleBg = GradientDrawable().apply {
            setColor(baseFillColor)
            cornerRadius = radius
        }

        // The speed row gets rounded top corners and the timing-close row rounded bottom corners.
        // The rows set with a flat color get square corners. Feedback and not-interested share one
        // fully rounded drawable.
        binding.layoutPlaySpeed.background = defaultBg
        binding.layoutPlayClarity.setBackgroundColor(baseFillColor)
        binding.layoutDanmaku.setBackgroundColor(baseFillColor)
        binding.layoutDanmakuSettingItem.setBackgroundColor(baseFillColor)
        binding.layoutHdr.setBackgroundColor(baseFillColor)
        binding.layoutPip.setBackgroundColor(baseFillColor)
        binding.layoutClearScreen.setBackgroundColor(baseFillColor)
        binding.layoutPlayback.setBackgroundColor(baseFillColor)
        binding.layoutDownload.setBackgroundColor(baseFillColor)
        binding.layoutTimingClose.background = bottomBg
        binding.layoutFeedback.background = singleBg
        binding.notInterested.background = singleBg

        // The display-mode row takes the bottom-rounded shape only when the clear-screen row is
        // hidden, and bindPlayer hides that row whenever isDetail is false. When the row is
        // visible it gets a plain fill with square corners.
        val displayModeBg = if (binding.layoutClearScreen.isVisible) {
            GradientDrawable().apply { setColor(baseFillColor) }
        } else {
            bottomBg
        }

        binding.layoutDisplayMode.background = displayModeBg

        // Each of the two rows gets its own rounded drawable rather than one shared instance.
        val ratioScrollBg = createRoundedDrawable(strokeColor, density)
        binding.scrollPlayRatioSetting.background = ratioScrollBg

        val claritySettingBg = createRoundedDrawable(strokeColor, density)
        binding.layoutPlayClaritySetting.background = claritySettingBg

        // Reloads the ripple foregrounds so the press overlay matches the theme.
        applyRippleToAll(isDarkMode)

        listOf(
            binding.danmakuSwitch,
            binding.hdrSwitch,
            binding.pipSwitch,
            binding.clearScreenSwitch,
            binding.playbackSwitch
        ).forEach {
            // Each custom switch gets the same theme flag.
            it.darkMode = isDarkMode
        }

        listOf(
            binding.text0,
            binding.text1,
            binding.text2,
            binding.text3,
            binding.text4,
            binding.text5,
            binding.text6,
            binding.text7,
            binding.text8,
            binding.text9,
            binding.text10,
            binding.text11,
            binding.text12
        ).forEach { it.setTextColor(textPrimaryColor) }

        binding.tvDisplayMode.setTextColor(textSecondaryColor)
        binding.tvDownloadInfo.setTextColor(textSecondaryColor)
        // 定时关闭进行中时保留高亮颜色
        if (!SleepTimer.isTiming()) {
            // A running timer keeps the red highlight set in setupClickListeners; otherwise the
            // label takes the secondary color.
            binding.tvAutoOff.setTextColor(textSecondaryColor)
        }

        if (isDarkMode) {
            binding.shareTopLine.setImageResource(DrawableRes.share_top_line_dark)
        } else {
            binding.shareTopLine.setImageResource(DrawableRes.share_top_line)
        }

        listOf(
            binding.icon0,
            binding.icon1,
            binding.icon2,
            binding.icon3,
            binding.icon4,
            binding.icon5,
            binding.icon6,
            binding.icon7,
            binding.icon8,
            binding.icon9,
            binding.icon10,
            binding.icon11,
            binding.icon12,
            binding.icon13
        ).forEach { imageView ->
            if (isDarkMode) {
                // SRC_IN replaces the color of every non-transparent icon pixel with the
                // translucent white. The light branch clears the filter to bring back the
                // drawable's own colors.
                imageView.setColorFilter(
                    Color.argb(0x99, 0xFF, 0xFF, 0xFF), PorterDuff.Mode.SRC_IN
                )
            } else {
                imageView.clearColorFilter()
            }
        }

        listOf(
            binding.layoutPlayClarity,
            binding.layoutDanmaku,
            binding.layoutDanmakuSettingItem,
            binding.layoutHdr,
            binding.layoutDisplayMode,
            binding.layoutPip,
            binding.layoutClearScreen,
            binding.layoutPlayback,
            binding.layoutDownload,
            binding.layoutTimingClose
        ).forEach { layout ->
            layout.children.forEach { child ->
                if (child.javaClass.name == View::class.java.name) {
                    // Only children whose class is exactly android.view.View count as dividers;
                    // subclasses such as TextView or ImageView fail the name check and are left
                    // alone.
                    child.setBackgroundColor(dividerColor)
                }
            }
        }

        // Selected and unselected option colors depend on isDarkMode, so the current speed and
        // clarity are restyled after the flag changes.
        highlightRatio(PlaySpeedManager.getSpeed())
        updateClaritySelection()
    }

    /**
     * Sets the press effect as the view's foreground so it draws over whatever background the
     * theme code set. Each call loads a new drawable.
     */
    fun applyRipple(view: View, isDark: Boolean) {
        view.foreground = view.resources.getDrawable(
            if (isDark) Drawables.play_setting_press_ripple_dark
            else Drawables.play_setting_press_ripple_light
        )
    }

    /**
     * Clarity items get the ripple here and again in createClarityItem, because
     * rebuildClarityOptions creates new children after a theme was applied.
     */
    fun applyRippleToAll(isDark: Boolean) {
        ratioViews.forEach { applyRipple(it, isDark) }
        binding.layoutPlayClaritySetting.children.forEach { applyRipple(it, isDark) }
        listOf(
            binding.layoutPlaySpeed,
            binding.layoutDanmakuSettingItem,
            binding.layoutDisplayMode,
            binding.layoutDownload,
            binding.layoutTimingClose,
            binding.layoutFeedback,
            binding.notInterested,
            binding.danmakuSwitch,
            binding.hdrSwitch,
            binding.pipSwitch,
            binding.clearScreenSwitch,
            binding.playbackSwitch
        ).forEach { applyRipple(it, isDark) }
    }

    /**
     * Dispatches on the clicked view's id; an id with no branch does nothing. Clarity items are
     * not routed here; they carry their own listener from createClarityItem.
     */
    private val mOnClickListener = OnClickListener { v: View? ->


        when (v?.id) {
            // Every speed branch follows the same order: set the player rate, reset and highlight
            // the options, update the top-bar label, store the speed in PlaySpeedManager, show a
            // toast, call onSwitchListener(false) and launch a tracking block.
            binding.tvRatio075.id -> {
                val speed = 0.75f
                player?.setPlayRatio(speed)
                resetRatioStyles()
                setSelectStyle(binding.tvRatio075)
                topBarBinding?.speedText?.text = "0.75x"
                PlaySpeedManager.setSpeed(speed)
                CustomToastUtil.showTop(context, StringRes.play_speed_switch_to_0_75x, 0)
                onSwitchListener?.invoke(false)
                uiScope.launch(block = PlaySpeed075ClickTrack())
            }

            binding.tvRatio1.id -> {
                val speed = 1.0f
                player?.setPlayRatio(speed)
                resetRatioStyles()
                setSelectStyle(binding.tvRatio1)
                topBarBinding?.speedText?.text = "1.0x"
                PlaySpeedManager.setSpeed(speed)
                CustomToastUtil.showTop(context, StringRes.play_speed_switch_to_1x, 0)
                onSwitchListener?.invoke(false)
                uiScope.launch(block = PlaySpeed1ClickTrack())
            }

            binding.tvRatio11.id -> {
                val speed = 1.1f
                player?.setPlayRatio(speed)
                resetRatioStyles()
                setSelectStyle(binding.tvRatio11)
                topBarBinding?.speedText?.text = "1.1x"
                PlaySpeedManager.setSpeed(speed)
                CustomToastUtil.showTop(context, StringRes.play_speed_switch_to_1_1x, 0)
                onSwitchListener?.invoke(false)
                uiScope.launch(block = TrackSpeedPopupClick())
            }

            binding.tvRatio125.id -> {
                val speed = 1.25f
                player?.setPlayRatio(speed)
                resetRatioStyles()
                setSelectStyle(binding.tvRatio125)
                topBarBinding?.speedText?.text = "1.25x"
                PlaySpeedManager.setSpeed(speed)
                CustomToastUtil.showTop(context, StringRes.play_speed_switch_to_1_25x, 0)
                onSwitchListener?.invoke(false)
                uiScope.launch(block = PlaySpeed125ClickTrack())
            }

            binding.tvRatio15.id -> {
                val speed = 1.5f
                player?.setPlayRatio(speed)
                resetRatioStyles()
                setSelectStyle(binding.tvRatio15)
                topBarBinding?.speedText?.text = "1.5x"
                PlaySpeedManager.setSpeed(speed)
                CustomToastUtil.showTop(context, StringRes.play_speed_switch_to_1_5x, 0)
                onSwitchListener?.invoke(false)
                uiScope.launch(block = PlaySpeedClickTrack())
            }

            binding.tvRatio2.id -> {
                val speed = 2.0f
                player?.setPlayRatio(speed)
                resetRatioStyles()
                setSelectStyle(binding.tvRatio2)
                topBarBinding?.speedText?.text = "2.0x"
                PlaySpeedManager.setSpeed(speed)
                CustomToastUtil.showTop(context, StringRes.play_speed_switch_to_2x, 0)
                onSwitchListener?.invoke(false)
                uiScope.launch(block = PlaySpeed2ClickTrack())
            }

            binding.tvRatio3.id -> {
                val speed = 3.0f
                player?.setPlayRatio(speed)
                resetRatioStyles()
                setSelectStyle(binding.tvRatio3)
                topBarBinding?.speedText?.text = "3.0x"
                PlaySpeedManager.setSpeed(speed)
                CustomToastUtil.showTop(context, StringRes.play_speed_switch_to_3x, 0)
                onSwitchListener?.invoke(false)
                uiScope.launch(block = PlaySpeedExposeTrack())
            }

            // selected holds the state before the tap, so turning clear mode on (selected false)
            // picks the clear_screen_on animation. Setting progress to 1 jumps straight to its
            // last frame.
            binding.clearScreenSwitch.id -> {
                val selected = binding.clearScreenSwitch.isSelected
                val newSelected = !selected
                binding.clearScreenSwitch.isSelected = newSelected
                if (videoDetailModel != null) {
                    videoDetailModel?.setClearMode(newSelected)
                }

                if (newSelected) {
                    CustomToastUtil.showTop(context, StringRes.play_screen_clear, 0)
                }


                detailBinding?.ivFullScreen?.apply {
                    if (!selected) setAnimation(RawRes.clear_screen_on) else setAnimation(
                        RawRes.clear_screen_off
                    )
                    progress = 1f
                }

                onSwitchListener?.invoke(false)
                if (newSelected) {
                    // Which tracking block runs depends on the new state.
                    uiScope.launch(block = CleanCacheClickTrack(this@PlaySettingLayout))
                } else {
                    uiScope.launch(block = CleanCacheOffClickTrack(this@PlaySettingLayout))
                }
            }

            // onSwitchListener fires first on both paths. Without overlay permission, the switch
            // is not toggled here: the explanation dialog runs, and only on grant does it set
            // waitPermission and request the permission through a callback object that gets this
            // layout. With permission already granted, togglePipMode runs directly.
            binding.pipSwitch.id -> {
                onSwitchListener?.invoke(false)
                if (!Settings.canDrawOverlays(context)) {
                    OverlayPermissionHelper.showOverlayPermissionDialog(context) { granted ->
                        if (granted) {
                            videoDetailModel?.waitPermission = true
                            PermissionUtils.requestDrawOverlays(
                                FloatWindowPermissionCallback(this@PlaySettingLayout)
                            )
                        }
                    }
                } else {
                    togglePipMode()
                }
            }

            binding.hdrSwitch.id -> {
                // When HDR is stored as on, tapping turns it off at once without a dialog. Only
                // turning it on goes through the confirmation sheet below.
                if (SettingUtils.Setting.isHdrMode()) {
                    toggleHdrMode()
                    return@OnClickListener
                }
                // The dialog can be dismissed by a tap outside or the back key.
                val dialog = BaseDialog(context)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setCancelable(true)


                val composeView = ComposeView(context).apply {

                    setContent {
                        // remember keyed on this layout keeps one HdrToggleAction instance across
                        // recompositions of the sheet.
                        showHDRScreen(
                            dialog,
                            remember(this@PlaySettingLayout) { HdrToggleAction(this@PlaySettingLayout) },
                            isDarkMode
                        )
                    }
                }

                dialog.setContentView(
                    composeView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )

                // A transparent window background lets the Compose content draw its own shape. The
                // window is full width, wraps its height, sits at the bottom and dims what is
                // behind it: 0.5 in dark mode, 0.3 in light.
                dialog.window?.apply {
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    // The window's current params are changed and then assigned back; the
                    // assignment is what makes the window apply the new width and height.
                    attributes.run {

                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        attributes = this
                    }

                    setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                    setFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    )
                    if (isDarkMode) {
                        setDimAmount(0.5f)
                    } else {
                        setDimAmount(0.3f)
                    }
                }

                dialog.show()
            }

            binding.layoutFeedback.id -> {
                // Chooses between the staging and production feedback pages with
                // RetrofitClient.isStaging().
                WebActivity.start(
                    context,
                    if (RetrofitClient.isStaging()) {
                        "https://staging-api.app.example/h5/feedback"
                    } else {
                        "https://h5.app.example/h5/feedback"
                    },
                    "用户反馈"
                )
                // Only this branch passes true to onSwitchListener.
                onSwitchListener?.invoke(true)
            }


            // Reads is_playback_mode, flips the switch to the opposite of the stored value and
            // writes the negated value back, so the switch and storage move together. The toast
            // uses the application context.
            binding.playbackSwitch.id -> {
                val enable =
                    SettingUtils.getBoolean("is_playback_mode", false)

                if (enable) {
                    binding.playbackSwitch.setSelected(false)
                    CustomToastUtil.showTop(Utils.getApp(), "已关闭后台听视频")
                } else {

                    binding.playbackSwitch.setSelected(true)
                    CustomToastUtil.showTop(Utils.getApp(), "已打开后台听视频")
                }
                SettingUtils.put("is_playback_mode", !enable)
                onSwitchListener?.invoke(false)

            }


            // The open listener fires before SleepTimer.show, which receives the timing-close and
            // dialog-close callbacks. The theme flag comes from RemoteConfigManager rather than
            // from this view's isDarkMode.
            binding.layoutTimingClose.id -> {
                onNewDialogOpenListener?.invoke()
                SleepTimer.show(
                    context,
                    onTimingCloseListener,
                    onNewDialogCloseListener,
                    RemoteConfigManager.isHomeDarkMode
                )
                onSwitchListener?.invoke(false)
            }

            binding.layoutDisplayMode.id -> {
                onNewDialogOpenListener?.invoke()
                // The mode callback runs when a mode is chosen. It updates the label, shows a
                // toast (restoring the original ratio for DEFAULT, switching to full screen for
                // any other mode), tells the host and tracks the choice.
                DisplayModeSetting.showSetting(
                    context,
                    { mode ->
                        updateDisplayModeText(mode)
                        CustomToastUtil.showTop(
                            context,
                            if (mode == VideoDisplayMode.DEFAULT) "已恢复原比例" else "已切换全屏"
                        )
                        onDisplayModeChangeListener?.invoke(mode)
                        uiScope.launch(block = DisplayModeClickTrack(mode))
                    },
                    onNewDialogCloseListener,
                    RemoteConfigManager.isHomeDarkMode
                )
                onSwitchListener?.invoke(false)
                // This tracking block launches as soon as the dialog opens, apart from any mode
                // choice.
                uiScope.launch(block = DisplayModeExposeTrack())


            }

            binding.layoutDownload.id -> {
                // The key passed to singleClick comes from the offline view model's hashCode; with
                // no view model bound, toString on the null result gives the string "null".
                AppHelper.singleClick(offlineCachingViewModel?.hashCode().toString()) {
                    onDownloadListener?.invoke()
                }
            }

            binding.danmakuSwitch.id -> {
                val currentSelected = binding.danmakuSwitch.isSelected
                val newSelected = !currentSelected
                // The switch flips first; the stored flag and the settings entry then follow the
                // new state.
                binding.danmakuSwitch.isSelected = newSelected
                // 持久化弹幕开关状态
                DanmakuPrefs.setLocalSwitch(newSelected)
                // 如果关闭弹幕开关，同时隐藏弹幕设置按钮
                binding.layoutDanmakuSettingItem.visibility =
                    if (newSelected && !SettingUtils.Setting.isTeenagerMode()) View.VISIBLE else View.GONE

                // Only the off message tells the user that a long press on the video can turn
                // danmaku back on.
                val msg = if (newSelected) {
                    "弹幕已开启"
                } else {
                    "弹幕已关闭，长按视频可选择开启"
                }
                CustomToastUtil.showTop(context, msg)

                // The host gets the new state after the preference has been written. This branch
                // does not call onSwitchListener.
                onDanmakuSwitchListener?.invoke(newSelected)
            }

            binding.layoutDanmakuSettingItem.id -> {
                onNewDialogOpenListener?.invoke()
                DanmakuPrefs.showDanmakuSetting(context, onNewDialogCloseListener)
                onSwitchListener?.invoke(false)
            }
            binding.notInterested.id -> {
                onNotInterestedListener?.invoke()
            }

        }
    }

    /**
     * Runs after every property above is initialized, so the listener and bindings are ready.
     */
    init {
        setupClickListeners()
    }

    /**
     * Besides attaching listeners, this sets the starting state of every option from settings,
     * PlaySpeedManager, DanmakuPrefs and SleepTimer, then applies the remote-config theme. It runs
     * during construction, before any bind call, so later bindPlayer and bindViewModel calls
     * update the parts that depend on them.
     */
    fun setupClickListeners() {
        // 播放倍速点击监听
        binding.tvRatio075.setOnClickListener(mOnClickListener)
        binding.tvRatio1.setOnClickListener(mOnClickListener)
        binding.tvRatio11.setOnClickListener(mOnClickListener)
        binding.tvRatio125.setOnClickListener(mOnClickListener)
        binding.tvRatio15.setOnClickListener(mOnClickListener)
        binding.tvRatio2.setOnClickListener(mOnClickListener)
        binding.tvRatio3.setOnClickListener(mOnClickListener)

        // 清屏开关点击监听
        binding.clearScreenSwitch.setOnClickListener(mOnClickListener)

        // 画中画开关点击监听
        binding.pipSwitch.setOnClickListener(mOnClickListener)
        binding.hdrSwitch.setOnClickListener(mOnClickListener)


        binding.playbackSwitch.setOnClickListener(mOnClickListener)

        binding.layoutTimingClose.setOnClickListener(mOnClickListener)
        binding.layoutDownload.setOnClickListener(mOnClickListener)
        // 弹幕开关点击监听
        binding.danmakuSwitch.setOnClickListener(mOnClickListener)
        // 弹幕设置项与画面模式点击监听
        binding.layoutDanmakuSettingItem.setOnClickListener(mOnClickListener)
        binding.layoutDisplayMode.setOnClickListener(mOnClickListener)
        binding.notInterested.setOnClickListener(mOnClickListener)
        binding.layoutFeedback.setOnClickListener(mOnClickListener)
        // Posting defers measurement until after layout, when the options have a real width.
        binding.tvRatio075.post { adjustRatioTextSize(ratioViews) }
        resetRatioStyles()
        // 读取上次保存的倍速并在面板上高亮
        val savedSpeed = PlaySpeedManager.getSpeed()
        // Float equality against the seven values; any other stored speed highlights 1.1x.
        // Example: a stored 1.75f matches no branch and 1.1x is selected.
        val targetView = when (savedSpeed) {
            0.75f -> binding.tvRatio075
            1.0f -> binding.tvRatio1
            1.1f -> binding.tvRatio11
            1.25f -> binding.tvRatio125
            1.5f -> binding.tvRatio15
            2.0f -> binding.tvRatio2
            3.0f -> binding.tvRatio3
            else -> binding.tvRatio11 // 默认回退为 1.1x
        }
        setSelectStyle(targetView)
        scrollToRatio(targetView)

        // videoDetailModel is always null at this point during init, so this evaluates to false.
        val isClear = videoDetailModel?.isClearMode?.value == true
        binding.clearScreenSwitch.isSelected = isClear

        // The switch shows on only while overlay permission is still held and is_pip_mode is true.
        // If the permission is revoked, the switch shows off but the stored flag is left as it
        // was.
        val isPip =
            Settings.canDrawOverlays(context) && SettingUtils.getBoolean("is_pip_mode", false)
        binding.pipSwitch.isSelected = isPip

        binding.hdrSwitch.isSelected = SettingUtils.Setting.isHdrMode()
        val isBackgroundPlay =
            SettingUtils.getBoolean("is_playback_mode", false)

        binding.layoutPlayback.isSelected = isBackgroundPlay
        // 初始化弹幕开关（从持久化中读取）
        binding.danmakuSwitch.isSelected = DanmakuPrefs.getLocalSwitch()
        // 初始化弹幕设置入口显示（开关开 + 弹幕可用 + 未处于青少年模式）
        val isNarrow = DanmakuPrefs.isDanmakuEnabled
        val isTeen = SettingUtils.Setting.isTeenagerMode()
        // The danmaku row needs danmaku enabled and teen mode off; its settings entry also needs
        // the switch on. bindPlayer recomputes both and also requires isDetail.
        binding.layoutDanmaku.visibility =
            if (!isTeen && isNarrow) View.VISIBLE else View.GONE
        binding.layoutDanmakuSettingItem.visibility =
            if (!isTeen && binding.danmakuSwitch.isSelected && isNarrow) View.VISIBLE else View.GONE

        // 从持久化中读取画面模式并更新显示
        restoreDisplayMode()


        // While a timer runs, the label turns red and the loop below refreshes it once a second.
        // When the timer finishes, the loop exits and the default color and final status are
        // restored.
        if (SleepTimer.isTiming()) {
            binding.tvAutoOff.setTextColor(resources.getColor(Colors.color_0xFFFF002B))
            scope?.launch {
                while (SleepTimer.isTiming()) {
                    binding.tvAutoOff.text = SleepTimer.status
                    // When scope is cancelled on detach, this throws CancellationException and the
                    // loop stops before touching the views again; delay would also stop it.
                    coroutineContext.ensureActive()
                    delay(1000)
                }

                // 定时关闭结束后恢复默认样式
                binding.tvAutoOff.setTextColor(resources.getColor(Colors.color_0x99000000))
                binding.tvAutoOff.text = SleepTimer.status

            }
        } else {
            binding.tvAutoOff.setTextColor(resources.getColor(Colors.color_0x99000000))
            binding.tvAutoOff.text = SleepTimer.status
        }

        // 应用当前主题（根据 Remote Config 决定）
        applyDarkTheme(RemoteConfigManager.isHomeDarkMode)
    }

    /**
     * Dark mode builds a new 24 dp rounded translucent-white background on each call; light mode
     * uses a drawable resource. Both make the text bold, and styleRatioUnselected undoes each of
     * these.
     */
    private fun setSelectStyle(view: TextView) {
        if (isDarkMode) {
            val selectedBg = GradientDrawable().apply {
                setColor(
                    resources.getColor(ColorRes.white_14_transparent)
                )
                cornerRadius = 24 * context.resources.displayMetrics.density
            }
            view.background = selectedBg
            view.setTextColor(context.resources.getColor(ColorRes.c_white))
        } else {
            view.background =
                context.resources.getDrawable(DrawableRes.bg_rounded_corner_24_play_setting_ratio)
            view.setTextColor(context.resources.getColor(ColorRes.c_black))
        }
        view.setTypeface(null, Typeface.BOLD)
    }


    /**
     * Resets all seven speed options so that exactly one is highlighted after the following
     * setSelectStyle.
     */
    fun resetRatioStyles() {
        styleRatioUnselected(binding.tvRatio075)
        styleRatioUnselected(binding.tvRatio1)
        styleRatioUnselected(binding.tvRatio11)
        styleRatioUnselected(binding.tvRatio125)
        styleRatioUnselected(binding.tvRatio15)
        styleRatioUnselected(binding.tvRatio2)
        styleRatioUnselected(binding.tvRatio3)
    }

    /**
     * Also used for clarity items in updateClaritySelection. It clears the background, sets the
     * dimmed color and the normal weight. On tablet layouts it also posts a width change, because
     * the scroll view's width is known only after layout.
     */
    fun styleRatioUnselected(view: TextView) {
        val textColor = if (isDarkMode) {
            context.resources.getColor(ColorRes.white_50_transparent)
        } else {
            context.resources.getColor(ColorRes.c_black_60)
        }
        view.background = null
        view.setTextColor(textColor)
        view.setTypeface(null, Typeface.NORMAL)
        if (AppHelper.isTabletLayout()) {
            binding.scrollPlayRatioSetting.post { setRatioTextWidth(view) }
        }
    }

    private fun setRatioTextWidth(view: TextView) {
        val lp = view.layoutParams as ViewGroup.LayoutParams
        // Gives each option an equal share of the scroll width, with integer truncation. Example:
        // 700 px / 7 gives 100 px per option.
        lp.width = (binding.scrollPlayRatioSetting.width / 7f).toInt()
        view.layoutParams = lp
    }

    /**
     * Posted so the scroll view and the option have positions from layout before the scroll offset
     * is computed.
     */
    fun scrollToRatio(view: TextView) {
        binding.scrollPlayRatioSetting.post {
            scrollRatioIntoView(view)
        }
    }

    private fun scrollRatioIntoView(view: TextView) {
        val scrollView = binding.scrollPlayRatioSetting
        val content = scrollView.getChildAt(0) ?: return

        // The furthest scroll is the content width minus the viewport, floored at 0. Example:
        // content 900 px in a 600 px viewport gives 300; an option at left 450 px with 12 px
        // padding gives 438, clamped to 300.
        val maxScroll = max(content.width - scrollView.width, 0)
        val targetX = (view.left - content.paddingLeft)
            .coerceAtLeast(0)
            .coerceAtMost(maxScroll)

        scrollView.smoothScrollTo(targetX, 0)
    }

    /**
     * Uses the same speed-to-view mapping and 1.1x fallback as setupClickListeners. applyDarkTheme
     * calls it with the stored speed.
     */
    fun highlightRatio(speed: Float) {
        resetRatioStyles()
        val targetView = when (speed) {
            0.75f -> binding.tvRatio075
            1.0f -> binding.tvRatio1
            1.1f -> binding.tvRatio11
            1.25f -> binding.tvRatio125
            1.5f -> binding.tvRatio15
            2.0f -> binding.tvRatio2
            3.0f -> binding.tvRatio3
            else -> binding.tvRatio11
        }
        setSelectStyle(targetView)
        scrollToRatio(targetView)
    }

    /**
     * The isDetail flag shows or hides the detail-only rows. The not-interested row appears only
     * outside detail mode and only when the remote feedback list has entries. The method ends by
     * rebuilding the clarity options and applying the theme again, so it can be called whenever
     * the player or clarity list changes.
     */
    fun bindPlayer(
        player: Player?,
        clarityList: List<VideoClarity>?,
        isDetail: Boolean,
        showHDR: Boolean,
        initialPlayOrder: Int? = null
    ) {
        this.player = player
        this.clarityList = clarityList
        this.initialPlayOrder = initialPlayOrder
        binding.layoutClearScreen.isVisible = isDetail
        binding.layoutPip.isVisible = isDetail
        binding.layoutFeedback.isVisible = isDetail
        binding.layoutPlayback.isVisible = isDetail
        binding.layoutTimingClose.isVisible = isDetail
        binding.notInterested.isVisible =
            !isDetail && !RemoteConfigManager.playPressFeedbackList.isNullOrEmpty()
        // 弹幕设置入口显示条件：开关开 + 弹幕可用 + 未处于青少年模式
        val isNarrow = DanmakuPrefs.isDanmakuEnabled
        val isTeen = SettingUtils.Setting.isTeenagerMode()
        binding.layoutDanmaku.isVisible = isDetail && !isTeen && isNarrow
        binding.layoutDanmakuSettingItem.isVisible =
            isDetail && !isTeen && isNarrow && binding.danmakuSwitch.isSelected
        // The HDR row needs the caller's showHDR, the hdr_switch remote flag and device support,
        // all three.
        binding.layoutHdr.isVisible =
            showHDR && RemoteConfig.getBoolean("hdr_switch", false) && !AppHelper.isHdrUnsupported()
        // When the row is hidden but HDR is stored as on, the stored flag is turned off, so HDR
        // does not stay on while its switch cannot be reached.
        if (!binding.layoutHdr.isVisible && SettingUtils.contains("is_hdr_mode_new") && SettingUtils.Setting.isHdrMode()) {
            SettingUtils.put("is_hdr_mode_new", false)
        }
        binding.layoutDownload.isVisible = isDetail
        // The applyDarkTheme call at the end of this method replaces this background with its own.
        if (isDetail) {
            binding.layoutDisplayMode.setBackgroundColor(resources.getColor(ColorRes.white))
        } else {
            binding.layoutDisplayMode.background =
                resources.getDrawable(
                    DrawableRes.bg_rounded_corner_bottom_12_white
                )
        }
        if (isDetail) {
            // Starts the 100 ms download-info refresh loop that onDetachedFromWindow removes.
            post(updateInfoTask)
        }
        rebuildClarityOptions()
        if (isDetail) {
            uiScope.launch(block = TrackPlayCleanExpose(initialPlayOrder))
        }
        // 绑定后再次应用主题
        applyDarkTheme(RemoteConfigManager.isHomeDarkMode)
    }

    /**
     * speedText and ivFullScreen come from these bindings; until this is called, the speed and
     * clear-screen branches skip those updates.
     */
    fun bindTopBar(mediaPageTopBarBinding: MediaTopBarBinding, playDetailBinding: PlayControllerBinding) {
        this.detailBinding = playDetailBinding
        this.topBarBinding = mediaPageTopBarBinding
    }

    /**
     * The offline view model feeds the download-info text and the downloaded-episode check in
     * updateClaritySelection.
     */
    fun bindViewModel(
        viewModel: VideoDetailModel,
        offlineViewModel: OfflineCachingViewModel?
    ) {
        this.videoDetailModel = viewModel
        this.offlineCachingViewModel = offlineViewModel
        // Syncs the clear-screen switch with the model, since the read during init had no model to
        // read from.
        binding.clearScreenSwitch.isSelected = viewModel?.isClearMode?.value == true
    }

    /**
     * Clears any previous items and adds new ones in reverse list order, so the last entry comes
     * first; for example [a, b, c] gives children c, b, a. A null clarityList leaves the old items
     * in place.
     */
    fun rebuildClarityOptions() {
        val list = clarityList ?: return
        binding.layoutPlayClaritySetting.removeAllViews()

        val context = binding.layoutPlayClaritySetting.context
        list.reversed().forEach { clarity ->
            val item = createClarityItem(context, clarity)
            binding.layoutPlayClaritySetting.addView(item)
        }
        updateClaritySelection()
    }

    /**
     * Each item gets an equal weighted share of the row (width 0, weight 1), a 29 dp height and a
     * 4 dp start margin. The clarity is stored in the tag, where both the click handler and
     * updateClaritySelection read it.
     */
    fun createClarityItem(context: Context, clarity: VideoClarity?): TextView {
        val textColor = if (isDarkMode) {
            0x99FFFFFF.toInt()
        } else {
            context.resources.getColor(ColorRes.c_black_60)
        }

        return TextView(context).apply {
            text = clarity?.name
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            maxLines = 1
            gravity = Gravity.CENTER
            setTextColor(textColor)
            layoutParams = LinearLayout.LayoutParams(
                0, (29 * context.resources.displayMetrics.density).toInt()
            ).apply {
                weight = 1f
                marginStart =
                    context.resources.getDimensionPixelSize(Dimens.dp_4)
            }
            tag = clarity
            applyRipple(this, isDarkMode)
            // With no network the tap only shows a toast. Otherwise it saves the clarity name,
            // notifies the host, switches the player to the clarity's URL and restyles the
            // selection from the player's new URI.
            setOnClickListener {
                if (!NetworkUtils.isConnected()) {
                    CustomToastUtil.showTop(context, "当前无网络", 0)
                    return@setOnClickListener
                }

                // An item whose tag is null does nothing.
                val data = (tag ?: return@setOnClickListener) as VideoClarity
                ClarityHelper.saveClarity(data.name)
                onClarityListener?.invoke()
                player?.setResolution(data.url)
                updateClaritySelection()
                CustomToastUtil.showTop(context, "已切换到清晰度${data.name}", 0)
            }
        }
    }

    /**
     * Unstyles every child, then highlights the first one whose clarity matches. It matches by URL
     * when a URL is available, and by the saved default clarity name when none is. If nothing
     * matches, nothing stays highlighted. An empty list returns before any restyling.
     */
    fun updateClaritySelection() {
        val list = clarityList ?: return
        if (list.isEmpty()) return
        val childCount = binding.layoutPlayClaritySetting.childCount
        for (i in 0 until childCount) {
            val child = binding.layoutPlayClaritySetting.getChildAt(i)
            child as TextView
            styleRatioUnselected(child)
        }
        // Starts from the URI the player is currently using; the check below may replace it.
        var url = player?.uri?.toString()

        // 已登录且当前集已离线下载完成时，按第一条清晰度的地址匹配
        val entity = offlineCachingViewModel?.videoList
            ?.firstOrNull {
                // Finds the offline entry whose playOrder equals the view model's current play
                // order.
                it.playOrder == offlineCachingViewModel
                    ?.currentPlayOrder
                    ?.intValue
            }
        // For a logged-in user whose current episode has finished downloading, the URL becomes
        // that of the first clarity in the list, which is the last item shown after the reversal
        // in rebuildClarityOptions.
        if (entity != null && AccountManager.isLoginWithBlock()) {
            val videoId = VideoDownloadCache.episodeKey(entity)
            if (Media3DownloadManager.isDownloadCompleted(videoId)) {
                url = clarityList?.firstOrNull()?.url
            }
        }

        if (!url.isNullOrEmpty()) {

            // Child index and list index cover the same range because rebuildClarityOptions adds
            // exactly one child per entry; a missing child is skipped.
            for (index in list.indices) {
                val child = binding.layoutPlayClaritySetting.getChildAt(index) ?: continue
                val tag = child.tag as? VideoClarity

                if (tag?.url == url) {
                    setSelectStyle(child as TextView)
                    break
                }
            }
        } else {
            // 没有播放地址时按保存的清晰度名称选中
            for (index in list.indices) {
                // Used when the player has no URI yet, for example before playback starts.
                val child = binding.layoutPlayClaritySetting.getChildAt(index) ?: continue
                val tag = child.tag as? VideoClarity
                if (tag?.name == ClarityHelper.getDefaultClarity()) {
                    setSelectStyle(child as TextView)
                    break
                }
            }
        }
    }


    fun setOnClarityListener(onClarityListener: () -> Unit) {
        this.onClarityListener = onClarityListener
    }


    fun setOnHdrListener(onHdrListener: (Boolean) -> Unit) {
        this.onHdrListener = onHdrListener
    }

    /**
     * Flips the PiP switch, shows the matching toast and writes is_pip_mode. Its internal
     * visibility lets code elsewhere in the module call it.
     */
    internal fun togglePipMode() {
        val newState = !binding.pipSwitch.isSelected
        binding.pipSwitch.isSelected = newState
        if (newState) {
            CustomToastUtil.showTop(context, "退出后台时启动小窗播放")
        } else {
            CustomToastUtil.showTop(context, "已关闭小窗播放")
        }
        SettingUtils.put("is_pip_mode", newState)
    }

    internal fun toggleHdrMode() {
        // The new state comes from the stored flag rather than the switch, so the switch and
        // storage line up again even if they had drifted apart. The host is told after the write.
        val newState = !SettingUtils.Setting.isHdrMode()
        binding.hdrSwitch.isSelected = newState
        SettingUtils.put("is_hdr_mode_new", newState)
        onHdrListener?.invoke(newState)
    }

    // 弹幕开关监听
    fun setOnDanmakuSwitchListener(onDanmakuSwitchListener: (Boolean) -> Unit) {
        this.onDanmakuSwitchListener = onDanmakuSwitchListener
    }


    /**
     * Several branches call this with false after acting; only the feedback row passes true.
     */
    fun setOnSwitchListener(onSwitchListener: (Boolean) -> Unit) {
        this.onSwitchListener = onSwitchListener
    }

    fun setOnTimingCloseListener(onTimingCloseListener: () -> Unit) {
        this.onTimingCloseListener = onTimingCloseListener
    }

    fun setOnDisplayModeChangeListener(listener: (VideoDisplayMode) -> Unit) {
        this.onDisplayModeChangeListener = listener
    }

    fun setOnDownloadListener(onDownloadListener: () -> Unit) {
        this.onDownloadListener = onDownloadListener
    }

    /**
     * The open listener is called here before a secondary dialog is shown. The close listener is
     * passed to that dialog to call.
     */
    fun setOnNewDialogOpenListener(onNewDialogOpenListener: () -> Unit) {
        this.onNewDialogOpenListener = onNewDialogOpenListener
    }

    fun setOnNewDialogCloseListener(onNewDialogCloseListener: () -> Unit) {
        this.onNewDialogCloseListener = onNewDialogCloseListener
    }

    fun setOnNotInterestedListener(listener: () -> Unit) {
        this.onNotInterestedListener = listener
    }

    fun hideShareTopLine() {
        binding.shareTopLine.visibility = View.GONE
    }

    /**
     * 更新画面模式显示文本：默认模式显示“默认”，否则为“全屏”
     */
    fun updateDisplayModeText(mode: VideoDisplayMode) {
        // Every mode other than DEFAULT gets the full-screen label.
        val text = if (mode == VideoDisplayMode.DEFAULT) "默认" else "全屏"
        binding.tvDisplayMode.text = text
    }

    /** 恢复持久化的画面模式并更新显示 */
    fun restoreDisplayMode() {
        // Tablet layouts always use the "default" key. On other devices the stored
        // video_display_mode is used, with the remote videoSizeType as the fallback. Only the
        // label is updated; onDisplayModeChangeListener is not called.
        val mode = if (AppHelper.isTabletLayout())
            VideoDisplayMode.fromKey("default")
        else VideoDisplayMode.fromKey(
            SettingUtils.getString(
                "video_display_mode",
                RemoteConfigManager.videoSizeType
            )
        )
        updateDisplayModeText(mode)
    }
}
