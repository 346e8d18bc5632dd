/*
 * Keeps a draggable floating overlay window on screen that hosts the player view owned by
 * PipManager. start() saves the application context and the translucent-page flag, then starts the
 * service. onCreate registers the screen-state receiver and inflates the layout, and each start
 * command runs initPip. initPip adds the window, moves the player view into it, binds the touch,
 * click and PipManager callbacks, starts a one-second progress timer and plays. The controls hide
 * themselves three seconds after each show, a released drag slides the window to the nearer side,
 * and onDestroy tears all of this down and reports how long the window was up.
 */
package com.torrerex.storyline.biz_mainpage.trending.pip

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Outline
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailTranslucentActivity
import com.torrerex.storyline.biz_video.attach.PipAttachMode
import commonres.R as CommonR
import mainpageres.R
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import kotlin.concurrent.timer
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 画中画服务
 * 用于在后台显示浮动窗口，显示视频播放画面
 * 
 * 功能特性：
 * - 支持拖动窗口到屏幕边缘自动吸附
 * - 点击打开播放详情页面
 * - 屏幕关闭时自动暂停播放
 * - 进度定时更新
 * 
 * 使用方法：
 * 1. 调用 PipService.start(activity, showTranslucentPlayDetail) 启动画中画
 * 2. 调用 PipService.stop(context) 停止画中画
 * 3. 调用 PipService.isRunning() 检查服务是否运行中
 */
class PipService : Service() {

    /**
     * These two fields live on the companion, so they are shared by every instance and outlive the
     * service; onDestroy and the close button clear the flag as well as stop().
     */
    companion object {
        /** 服务是否正在运行 */
        private var isServiceRunning = false
        
        /** 应用上下文（用于启动Activity） */
        private var appContext: Context? = null

        /**
         * 启动画中画服务
         * @param context 上下文
         * @param showTranslucentPlayDetail 是否使用半透明播放详情Activity
         */
        fun start(context: Activity, showTranslucentPlayDetail:Boolean) {
            // 如果服务已经在运行，不重复启动
            if (isServiceRunning) return
            // The application context is kept, not the activity, because onCreate registers the
            // receiver on it and the open button launches pages from it after the activity may be
            // gone.
            appContext = context.applicationContext
            // The flag is set before startService so a second start() during startup returns early
            // instead of starting again.
            isServiceRunning = true
            PipManager.setEnabled(showTranslucentPlayDetail)
            val intent = Intent(context, PipService::class.java)
            // startService can throw, for example when the app is not allowed to start a service
            // at that moment; the catch below rolls both fields back so a later start() can try
            // again.
            val result = runCatching { context.startService(intent) }
            if (result.isFailure) {
                isServiceRunning = false
                appContext = null
            }
        }

        /**
         * 停止画中画服务
         * @param context 上下文
         */
        fun stop(context: Context) {
            // Clearing the flag before stopService makes repeated stop() calls no-ops; onDestroy
            // clears it again for stops that come from inside the service.
            if (!isServiceRunning) return
            isServiceRunning = false
            val intent = Intent(context, PipService::class.java)
            context.stopService(intent)
        }

        /**
         * 检查服务是否正在运行
         * @return true 服务正在运行
         */
        fun isRunning(): Boolean = isServiceRunning
    }

    // ==================== 广播接收器 ====================

    private val screenStateReceiver = ScreenStateReceiver()

    /**
     * 屏幕状态变化广播接收器
     * 监听屏幕开关事件，暂停播放
     */
    inner class ScreenStateReceiver : BroadcastReceiver() {
        // The receiver is registered without a handler, so this runs on the main thread and may
        // touch the views directly.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let { action ->
                when (action) {
                    Intent.ACTION_SCREEN_OFF -> {
                        LogUtils.iTag("PIP", "ACTION_SCREEN_OFF")
                        // 屏幕关闭时暂停播放
                        PipManager.player?.pause()
                        // The icon is set here by hand because pausing through the player does not
                        // refresh the controls on its own.
                        playPauseButton?.setImageResource(CommonR.drawable.ic_pip_play)
                    }

                    Intent.ACTION_SCREEN_ON -> {
                        LogUtils.iTag("PIP", "ACTION_SCREEN_ON")
                        // 屏幕打开时保持暂停
                        PipManager.player?.pause()
                        // Turning the screen back on does not resume playback; the user has to
                        // press play.
                        playPauseButton?.setImageResource(CommonR.drawable.ic_pip_play)
                        // 显示控制栏
                        ThreadUtils.runOnUiThread(showRunnable)
                    }
                }
            }
        }
    }

    // ==================== 窗口管理器 ====================

    private var windowManager: WindowManager? = null

    // ==================== 视图 ====================

    private var rootView: View? = null
    /**
     * All the view fields below stay null until onCreate inflates the layout, so every use of them
     * goes through a safe call.
     */
    private var videoContainer: FrameLayout? = null
    private var dragView: View? = null
    private var closeButton: AppCompatImageView? = null
    private var openButton: AppCompatImageView? = null
    private var playPauseButton: AppCompatImageView? = null
    private var progressBar: ProgressBar? = null
    private var loadingView: LottieAnimationView? = null

    // ==================== 布局参数 ====================

    private var layoutParams: WindowManager.LayoutParams? = null

    // ==================== 触摸处理 ====================

    /** 上一次触摸的X坐标 */
    private var lastRawX = 0f
    /** 上一次触摸的Y坐标 */
    private var lastRawY = 0f

    // ==================== 状态 ====================

    /** 加载状态 */
    private var isLoading = false
    
    /** 是否正在显示控制栏 */
    private var isPipVisible = false
    
    /** 服务开始时间（开机后经过的毫秒数） */
    private var trackStartTime: Long = 0
    
    /** 进度更新定时器 */
    private var progressTimer: Timer? = null

    // ==================== 屏幕尺寸（懒加载缓存） ====================

    /** 屏幕宽度 */
    private val screenWidth: Int by lazy {
        // The value is read once per service instance on first use, from the system display
        // metrics rather than this service's resources, and is not read again after a rotation.
        Resources.getSystem().displayMetrics.widthPixels
    }

    /** 屏幕高度 */
    private val screenHeight: Int by lazy {
        Resources.getSystem().displayMetrics.heightPixels
    }

    // ==================== 生命周期方法 ====================

    /**
     * 服务创建时调用
     * 初始化窗口和UI组件
     */
    override fun onCreate() {
        super.onCreate()

        // 注册屏幕状态广播接收器
        try {
            // Both actions are needed: SCREEN_OFF pauses playback, and SCREEN_ON shows the
            // controls again with the play icon.
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_SCREEN_ON)
            }
            // The receiver is registered on the application context saved in start(), not on the service. If
            // start() was never called this is skipped, and no screen events arrive.
            appContext?.let { ctx ->
                ContextCompat.registerReceiver(
                    ctx,
                    screenStateReceiver,
                    filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
            }
        } catch (_: Throwable) {
            // 静默处理注册失败
        }

        // 初始化窗口管理器
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // 加载布局
        rootView = LayoutInflater.from(baseContext).inflate(
            R.layout.layout_pip_view,
            null
        )
        // The layout is inflated with no parent, so its root size is ignored; the window size
        // comes from createLayoutParams.
        videoContainer = rootView?.findViewById(R.id.video_container)

        dragView = rootView?.findViewById(R.id.view_drag)
        closeButton = rootView?.findViewById(R.id.iv_close)
        openButton = rootView?.findViewById(R.id.iv_open)
        playPauseButton = rootView?.findViewById(R.id.iv_play_or_pause)
        progressBar = rootView?.findViewById(R.id.pb_progress)
        loadingView = rootView?.findViewById(R.id.lottie_bottom_loading)

        // 显示控制栏
        ThreadUtils.runOnUiThread(showRunnable)
        
        // 记录开始时间
        trackStartTime = SystemClock.elapsedRealtime()
    }

    /**
     * 服务销毁时调用
     * 清理资源和状态
     */
    override fun onDestroy() {
        // Everything below also runs when the service stops itself, either through the close
        // button or because attachPlayerView found no view.
        super.onDestroy()
        isServiceRunning = false
        
        // 注销屏幕状态广播接收器
        try {
            // This must run before appContext is cleared below, because the receiver was
            // registered on that same context.
            appContext?.unregisterReceiver(screenStateReceiver)
        } catch (_: Throwable) {
        }

        // 停止进度定时器
        progressTimer?.cancel()

        // 从窗口中移除视图
        try {
            // removeView throws if the view was never added, for example when the service is
            // destroyed before onStartCommand ran; the catch ignores that.
            rootView?.also { root ->
                windowManager?.removeView(root)
            }
        } catch (_: Throwable) {
        }

        // 清理状态
        appContext = null
        // The reset happens after the view has been removed from the window.
        PipManager.reset()
        
        // 上报画中画使用时长
        CoroutineScope(Dispatchers.Main.immediate).launch {
            // trackStartTime is set in onCreate from elapsedRealtime, so the reported duration is
            // in milliseconds and includes time spent asleep.
            if(trackStartTime > 0){
                OneTrackAnalytics.track("app_duration", mapOf("duration" to SystemClock.elapsedRealtime() - trackStartTime))
            }
        }
    }

    /**
     * 服务启动命令
     * @param intent 启动意图
     * @param flags 标志
     * @param startId 启动ID
     * @return 服务重启策略
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // initPip runs on each start command; start() refuses to start again while the flag is
        // set, so a live instance normally gets this call only once.
        initPip()
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 绑定服务
     * @return null（不支持绑定）
     */
    override fun onBind(intent: Intent): IBinder? = null

    // ==================== 初始化方法 ====================

    /**
     * 初始化画中画
     * 创建布局参数、添加播放器视图、绑定监听器
     */
    private fun initPip() {
        // 创建布局参数
        createLayoutParams()
        
        // 添加播放器视图到容器
        attachPlayerView()
        
        // 绑定事件监听
        bindListeners()
        
        // 开始播放
        val playerViewHolder = PipManager
        // Playback starts only after the window, the player view and the listeners are in place.
        playerViewHolder.player?.play()
    }

    /**
     * 创建窗口布局参数
     * 计算窗口大小、位置等
     */
    private fun createLayoutParams() {
        // From Android O on, only the application overlay type may draw over other apps; older
        // versions use the phone type.
        val windowType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }

        // 计算默认窗口尺寸
        val screenMinimumLength = min(screenWidth, screenHeight)
        // This value is computed but never read below.
        val screenMaximumLength = max(screenWidth, screenHeight)

        val pipPlayer = PipManager
        val videoWidth = pipPlayer.width
        val videoHeight = pipPlayer.height

        // The window is portrait only when the video is narrower than it is tall; square videos
        // get the wide layout. On a 1080×2400 screen at density 3, a portrait video gets 540 px
        // width, while any other video gets 1080 − 96 = 984 px.
        val defaultWidth =
            if (videoWidth < videoHeight)
                (screenMinimumLength * 0.5f).toInt()
            else
                screenMinimumLength - ConvertUtils.dp2px(32f)

        // With the widths above, the heights become 540 × 16/9 = 960 px for portrait and 984 ×
        // 9/16 = 553 px (truncated) for landscape.
        val defaultHeight =
            if (videoWidth < videoHeight)
                (defaultWidth * (16f / 9f)).toInt()
            else
                (defaultWidth * (9f / 16f)).toInt()

        // 基础参数
        val basicParams = WindowManager.LayoutParams(
            defaultWidth,
            defaultHeight,
            windowType,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or 
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // Only horizontal gravity is given, so x counts from the left edge, and with no
            // vertical gravity the window is centred vertically with y as an offset.
            gravity = Gravity.START
        }

        // 设置默认位置
        basicParams.x = ConvertUtils.dp2px(16f)
        // A y of 0 therefore starts the window in the vertical middle, 16 dp in from the left.
        basicParams.y = 0

        // 添加视图到窗口
        windowManager?.addView(rootView, basicParams)
        // This object is kept and changed in place by the drag handler and by resizePip, then
        // passed back to updateViewLayout.
        layoutParams = basicParams

        // 应用圆角和裁剪
        rootView?.apply {
            clipToOutline = true
            // The provider holds fixed sizes, so resizePip has to replace it whenever the window
            // size changes.
            outlineProvider = RoundedOutlineProvider(defaultWidth, defaultHeight)
        }
    }

    /**
     * 添加播放器视图到容器
     * 根据窗口和视频尺寸设置视图参数
     */
    private fun attachPlayerView() {
        // This needs the window params, so it does nothing until createLayoutParams has run.
        val liteParams = layoutParams ?: return
        
        // 获取播放器视图
        val playerViewHolder = PipManager
        // With no player view there is nothing to show, so the service stops itself, which sends
        // it through onDestroy.
        val playerView = playerViewHolder.view ?: run {
            stopSelf()
            return
        }

        // 计算视图尺寸
        val size = IntArray(2)
        // The array is filled in by PipAttachMode from the window size and the video size; its two
        // entries are then used as the child's width and height.
        PipAttachMode().getSize(
            size,
            liteParams.width,
            liteParams.height,
            playerViewHolder.width,
            playerViewHolder.height
        )

        // 从原父视图中移除
        val parent = playerView.parent
        (parent as? ViewGroup)?.removeView(playerView)

        // 清空容器并添加新视图
        videoContainer?.let {
            // A view can have only one parent, so the view is first detached from its old parent
            // and any earlier child of the container is cleared before it is added.
            if (it.childCount != 0) {
                it.removeAllViews()
            }
            val params = FrameLayout.LayoutParams(size[0], size[1]).apply {
                gravity = Gravity.CENTER
            }
            // Centring the child means any size smaller than the window leaves equal margins on
            // both sides.
            it.addView(playerView, params)
        }

        // 设置监听器
        playerViewHolder.setListener(object : PipManager.PipListener {
            // A listener is registered on every call, including the calls made by the callbacks
            // below and by resizePip's end listener.
            override fun onPipReady() {
                attachPlayerView()
            }

            // Dismissal goes through the close button's click handler, so it follows the same
            // stop-and-notify path as a tap on close.
            override fun onPipDismissed() {
                closeButton?.performClick()
            }

            override fun onPipExpanded() {
                // 窗口大小变化时重新计算视图尺寸
                resizePip()
                // The view is sized for the current window now, and again when the resize
                // animation ends.
                attachPlayerView()
            }

            // The loader-or-progress choice follows this flag; PositionRunnable also skips
            // progress updates while it is true.
            override fun onPlayingChanged(isPlaying: Boolean) {
                isLoading = isPlaying
                updateLoadingState()
            }
        })
    }

    /**
     * 绑定事件监听器
     * 包括触摸拖动、点击、进度更新等
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindListeners() {
        // 拖动视图触摸监听（处理窗口拖动和边缘吸附）
        dragView?.setOnTouchListener { view, motionEvent ->
            when (motionEvent.actionMasked) {
                // Raw screen coordinates are used because the window moves under the finger, so
                // coordinates relative to the view would drift.
                MotionEvent.ACTION_DOWN -> {
                    // 记录触摸起始位置
                    lastRawX = motionEvent.rawX
                    lastRawY = motionEvent.rawY
                }
                // Each move adds only the distance since the last event, and the last position is
                // updated afterwards, so the steps add up to the full drag.
                MotionEvent.ACTION_MOVE -> {
                    // 计算移动偏移量
                    val dx = motionEvent.rawX - lastRawX
                    val dy = motionEvent.rawY - lastRawY
                    
                    // 更新窗口位置
                    layoutParams?.let { liteParams ->
                        liteParams.x += dx.toInt()
                        liteParams.y += dy.toInt()
                        windowManager?.updateViewLayout(rootView, liteParams)
                    }
                    
                    // 更新触摸位置
                    lastRawX = motionEvent.rawX
                    lastRawY = motionEvent.rawY
                }
                // A cancelled gesture snaps the window to a side just as a normal release does.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // 触摸结束，处理边缘吸附
                    layoutParams?.apply {
                        val liteParams = this
                        val padding = ConvertUtils.dp2px(16f)
                        // The window goes to whichever half holds its centre. With screen width
                        // 1080, width 540 and a 48 px padding, x = 300 gives a centre of 570 ≥
                        // 540, so finalX = 1080 − 540 − 48 = 492; x = 200 gives a centre of 470,
                        // so finalX = 48.
                        val finalX = if (x + width / 2 >= screenWidth / 2) {
                            // 吸附到右侧
                            screenWidth - width - padding
                        } else {
                            // 吸附到左侧
                            padding
                        }

                        // 使用动画平滑移动到边缘
                        val animator = ValueAnimator()
                        // Only x is animated; y keeps wherever the drag left it.
                        animator.setIntValues(x, finalX)
                        animator.duration = 100L
                        animator.addUpdateListener { va ->
                            try {
                                x = va.animatedValue as Int
                                // The service may remove the window while the animation runs, and
                                // updating a detached view throws, hence this check and the catch.
                                if (rootView?.isAttachedToWindow == true) {
                                    windowManager?.updateViewLayout(rootView, liteParams)
                                }
                            } catch (_: Throwable) {
                            }
                        }
                        animator.start()
                    }
                    
                    // 显示控制栏
                    ThreadUtils.runOnUiThread(showRunnable)
                }
            }
            // Returning true consumes every touch on the drag view, so it never receives clicks of
            // its own.
            true
        }

        // 关闭按钮点击监听
        closeButton?.setOnClickListener {
            // The flag is cleared here because this path does not go through stop().
            isServiceRunning = false
            stopSelf()
            // The close event is posted after stopSelf is requested, so listeners hear of the
            // close as the service is going down.
            EventBus.getDefault().post(EventPipClose())
        }

        // 打开按钮点击监听（打开播放详情页）
        openButton?.setOnClickListener {
            val playerViewHolder = PipManager
            val player = playerViewHolder.player
            // The current position is posted before the page opens, so the page can continue from
            // it; with no player, 0 is sent.
            EventBus.getDefault().post(EventPipUpdatePosition(player?.currentPosition ?: 0L))
            // 根据配置启动不同的播放详情页
            appContext?.also { ctx ->
                if (playerViewHolder.isEnabled()) {
                    // The choice of page follows the flag that start() passed to
                    // PipManager.setEnabled.
                    PlayDetailTranslucentActivity.launch(ctx)
                } else {
                    PlayDetailActivity.start(ctx)
                }
            }
        }

        // 播放/暂停按钮点击监听
        playPauseButton?.setOnClickListener {
            val openPlayer = PipManager.player
            if (openPlayer != null) {
                // The button acts on the player's current state, not on its own icon, so the icon
                // is corrected on every tap.
                if (openPlayer.isPlaying()) {
                    openPlayer.pause()
                    playPauseButton?.setImageResource(CommonR.drawable.ic_pip_play)
                } else {
                    openPlayer.play()
                    playPauseButton?.setImageResource(CommonR.drawable.ic_pip_pause)
                }
            }
        }

        // 启动进度更新定时器
        progressTimer = timer("Video-Pip-Position", false, 0, 1000) {
            // The timer runs on its own non-daemon thread with no initial delay and fires once a
            // second; this hands each tick to the UI thread, and onDestroy cancels it.
            ThreadUtils.runOnUiThread(PositionRunnable(this@PipService))
        }
    }

    // ==================== 显示/隐藏控制 ====================

    /**
     * 显示画中画控制栏的任务
     * 控制栏显示3秒后自动隐藏
     */
    private val showRunnable: Runnable = Runnable {
        // Removing the pending hide means a new show restarts the three-second countdown instead
        // of being cut short by an older one.
        ThreadUtils.getMainHandler().removeCallbacks(hideRunnable)
        isPipVisible = true
        closeButton?.visibility = View.VISIBLE
        openButton?.visibility = View.VISIBLE
        playPauseButton?.visibility = View.VISIBLE
        // isPipVisible has just been set to true, so this call decides between the loader and the
        // progress bar.
        updateLoadingState()
        
        // 更新播放/暂停按钮图标
        val openPlayer = PipManager.player
        if (openPlayer != null && openPlayer.isPlaying()) {
            playPauseButton?.setImageResource(CommonR.drawable.ic_pip_pause)
        } else {
            playPauseButton?.setImageResource(CommonR.drawable.ic_pip_play)
        }

        // 3秒后自动隐藏
        ThreadUtils.runOnUiThreadDelayed(
            hideRunnable,
            3000
        )
    }

    /**
     * 隐藏画中画控制栏的任务
     */
    private val hideRunnable: Runnable = Runnable {
        // The flag is cleared first, so updateLoadingState leaves both the loader and the progress
        // bar hidden until the next show.
        isPipVisible = false
        closeButton?.visibility = View.GONE
        openButton?.visibility = View.GONE
        playPauseButton?.visibility = View.GONE
        // The progress bar and the loader are hidden along with the buttons.
        progressBar?.visibility = View.GONE
        loadingView?.visibility = View.GONE
        loadingView?.cancelAnimation()
    }

    // ==================== 辅助方法 ====================

    /**
     * 重新计算并调整画中画窗口大小
     * 根据视频横竖屏调整窗口大小
     */
    private fun resizePip() {
        // The target size uses the same rule as createLayoutParams, so a change in the video's
        // orientation switches between the portrait and landscape window.
        val liteParams = layoutParams ?: return
        val screenMinimumLength = min(screenWidth, screenHeight)

        val pipPlayer = PipManager
        val videoWidth = pipPlayer.width
        val videoHeight = pipPlayer.height

        // 计算目标窗口尺寸
        val targetWidth =
            if (videoWidth < videoHeight)
                (screenMinimumLength * 0.5f).toInt()
            else
                screenMinimumLength - ConvertUtils.dp2px(32f)

        val targetHeight =
            if (videoWidth < videoHeight)
                (targetWidth * (16f / 9f)).toInt()
            else
                (targetWidth * (9f / 16f)).toInt()

        // The start size is captured before the animation, because the listener writes the
        // in-place params that these values would otherwise read.
        val startWidth = liteParams.width
        val startHeight = liteParams.height

        // 如果尺寸没有变化，不需要处理
        if (startWidth == targetWidth && liteParams.height == targetHeight) return

        // 使用动画平滑调整窗口大小
        val animator = ValueAnimator()
        // Each frame places the size at a fraction of the way between start and target. From
        // 540×960 to 984×553, the halfway frame gives 540 + 222 = 762 wide and 960 − 203 = 757
        // high (−203.5 truncated toward zero).
        animator.setFloatValues(0f, 1f)
        animator.duration = 200L
        animator.addUpdateListener { va ->
            try {
                val f = (va.animatedValue as Float)
                liteParams.width = startWidth + ((targetWidth - startWidth) * f).toInt()
                liteParams.height = startHeight + ((targetHeight - startHeight) * f).toInt()
                if (rootView?.isAttachedToWindow == true) {
                    windowManager?.updateViewLayout(rootView, liteParams)
                }
            } catch (_: Throwable) {
            }
        }
        // Once the window has reached its final size, the player view is sized again to fit it.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                attachPlayerView()
            }
        })
        // The outline jumps to the target size at once while the window itself is still animating
        // toward it.
        animator.start()

        // 更新圆角轮廓
        rootView?.outlineProvider = RoundedOutlineProvider(targetWidth, targetHeight)
    }

    /**
     * 更新加载状态显示
     * 加载中显示加载动画，否则显示进度条
     */
    private fun updateLoadingState() {
        // When the controls are hidden this does nothing, so neither the loader nor the progress
        // bar appears.
        if (isPipVisible) {
            if(isLoading){
                // 视频正在加载
                loadingView?.setVisibility(View.VISIBLE)
                // Starting the loader only when it is not already animating stops repeated calls
                // from restarting it.
                if(loadingView?.isAnimating != true){
                    loadingView?.playAnimation()
                }
                progressBar?.setVisibility(View.GONE)
            }
            else{
                // 视频未在加载
                loadingView?.setVisibility(View.GONE)
                loadingView?.cancelAnimation()
                progressBar?.setVisibility(View.VISIBLE)
            }            
        }
    }

    // ==================== 内部类 ====================

    /**
     * 圆角轮廓提供者
     * 用于为窗口设置圆角效果
     */
    private class RoundedOutlineProvider(
        private val width: Int,
        private val height: Int
    ) : ViewOutlineProvider() {
        /**
         * The rounded rectangle uses the stored size rather than the view's size, with a 16 dp
         * corner radius.
         */
        override fun getOutline(view: View?, outline: Outline?) {
            outline?.setRoundRect(0, 0, width, height, ConvertUtils.dp2px(16f).toFloat())
        }
    }

    /**
     * 位置更新Runnable
     * 非加载状态下按播放进度更新进度条
     */
    private class PositionRunnable(private val service: PipService) : Runnable {
        /**
         * This class is nested inside PipService, so it can read the service's private fields
         * through the reference it holds.
         */
        override fun run() {
            if (service.isLoading) {
                return
            }
            val player = PipManager.player ?: return
            val duration = player.duration
            // The duration check keeps the division away from zero. The progress is a percentage:
            // a position of 30000 ms in a 120000 ms video gives 30000 × 100 / 120000 = 25.
            if (duration > 0) {
                service.progressBar?.progress = (player.currentPosition * 100 / duration).toInt()
            }
        }
    }
}
