package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.pm.ActivityInfo
import android.util.Log
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import app.comment.CommentInputManager
import app.comment.PictureInPictureHelper
import app.config.RemoteConfigManager
import app.telranix.CampaignWidgetManager
import detail.DetailPresenter
import app.telranix.VideoDetailAdapter
import app.device.AppHelper
import dialog.CouponDialogManager
import dialog.SettlementDialogManager
import app.foreground.AppForegroundState
import app.res.DrawableRes2
import app.res.Strings
import share.ShareDialogManager
import app.series.PlaySpeedManager
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.VibrateUtil
import com.torrerex.storyline.base_data.main.entity.TopicInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.biz_video.effect.SelfColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DetailViewHolder(view: View, adapter: VideoDetailAdapter) : PlayerCardHolder(view) {

    companion object {
        private const val TAG = "VideoDetailCard"
    }

    val controllerView: PlayDetailControllerView

    private var detailViewModel: VideoDetailAdapter

    var horizontalController: PlayDetailHorizontalControllerView? = null

    private var animating = false

    private var isAnimating = false

    private var danmakuViewModel: DanmakuViewModel? = null

    private var progressJob: Job? = null

    private var detailPresenter: DetailPresenter? = null

    private var lottieView: LottieAnimationView? = null

    private var isCollected = false

    private var isLiked = false

    private var episodeList: List<Any>? = null

    private var isPlayingVisible = false

    private var isPreparing = false

    private var isLockedState = false

    private var isAdPlaying = false

    private var isDetached = false

    var episode: ShortVideoEpisodeVOEntity? = null

    private var topicInfo: TopicInfo? = null

    private var animFrame = 0

    private var isFirstFrameShown = false

    private var isInteracting = false

    private lateinit var mPlaySpeedTipLayout: PlaySpeedTipLayout

    private var composeView: ComposeView? = null

    private var isSpeedLocked = false

    private var isInSpeedTipArea = false

    private var speedTipContainer: FrameLayout? = null

    private var isPaused = false

    private var retryCount = 0

    private var hasReportedPlay = false

    private var targetWidth = 0
    private var targetHeight = 0

    private var sizeJob: Job? = null

    private val selfColor = SelfColor().apply {
        selfContrast = 1.15f  // 提高 15% 的对比度
        selfSaturation = 1.10f  // 提高 10% 的饱和度
        selfSharpness = 0.10f  // 很微小的锐化
        // The offset is 1.0 only in HDR mode, otherwise 0.
        selfOffset = if (SettingUtils.Setting.isHdrMode()) 1.0f else 0f
    }

    private var selectedState = mutableStateOf(false)

    private var textState = mutableStateOf("")

    private var subTextState = mutableStateOf("")

    private var isFirstBind = true

    private var scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    private var titleText = ""

    private var subtitleText = ""

    private var descText = ""

    private var extraText = ""

    private val cachedFlag by lazy { resolveCachedFlag() }

    // 上一次生效的屏幕角度
    private var selectedIndex = -1

    private val orientationListener = object : OrientationEventListener(Utils.getApp()) {
        override fun onOrientationChanged(orientation: Int) {
            if (AppHelper.isRotationDisabled()) return
            if (detailViewModel.isPopupShowing()) return
            if (orientation == ORIENTATION_UNKNOWN) return
            if (PictureInPictureHelper.getInstance(itemView.context).isActive()) return
            if (CommentInputManager.isInputting()) return
            // Once in landscape, sensor changes are ignored here.
            if (isLandscapeState()) return
            if (CouponDialogManager.isShowing()) return
            if (ShareDialogManager.isShowing()) return
            // An expanded panel blocks rotation just like an open dialog does.
            detailViewModel.getCurrentPanel()?.takeIf { it.isExpanded() }?.let { return }
            if (detailViewModel.isPreviewing()) return
            if (isAdPlaying) return
            if (AppForegroundState.isInBackground()) return
            if (isReadyForVote) return
            if (SettlementDialogManager.isShowing()) return
            if (CampaignWidgetManager.isWebViewOpen()) return
            // 屏幕感应角度判断
            val angle = when (orientation) {
                in 315..360, in 0..45 -> 0
                in 46..135 -> 90
                in 136..225 -> 180
                in 226..315 -> 270
                else -> return
            }
            // Sensor events repeat many times at the same angle; this keeps one orientation
            // request per angle change.
            if (angle == selectedIndex) return
            if (AppHelper.isOrientationLocked()) return
            // Rotation goes on only when isControlsLocked is true or the episode's payStatus is 2;
            // any other state leaves the screen as it is.
            if (!isControlsLocked && episode?.payStatus != 2) {
                return
            }
            // The angle is recorded only after every gate has passed, so a blocked angle is seen
            // again as new on the next sensor event. It is recorded even when the video is not
            // portrait, so later events at the same angle return early.
            selectedIndex = angle
            // 竖屏视频才允许全屏旋转
            if (isPortraitVideo) {
                // Angle 90 maps to reverse landscape and 270 to landscape.
                when (angle) {
                    90 -> {
                        // 横屏逻辑
                        detailViewModel.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        horizontalController?.onLandscape()
                    }
                    270 -> {
                        // 横屏逻辑
                        detailViewModel.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        horizontalController?.onLandscape()
                    }
                    else -> {
                        // 竖屏逻辑 - 关闭已打开的弹窗
                        detailViewModel.requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        // Going back to portrait dismisses any open landscape dialog and stops
                        // there.
                        horizontalController?.let { controller ->
                            val curDialog = controller.curDialog
                            if (curDialog != null) {
                                curDialog.dismiss()
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    // 播放进度实时更新 Runnable（100ms 间隔）
    private val positionRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isPlayingVisible) return
            onPlayPositionTick()

            val statePlay = getCurrentPlayer()
            if (isPreparing
                || statePlay?.isPlaying != true
            ) {
                // While preparing or paused, the loop checks again every second instead of every
                // 100 ms. It keeps itself alive until isPlayingVisible turns false.
                ThreadUtils.runOnUiThreadDelayed(this, 1000)
                return
            }
            val duration = getCurrentPlayer()?.duration
            val position = getCurrentPlayer()?.currentPosition ?: 0L
            // playLength is in seconds. For example, 60 gives 60000 ms. A null length gives 0 and
            // skips the end-of-drama tip and the progress action.
            val playLengthMs = (episode?.playLength ?: 0) * 1000
            if (playLengthMs > 0 && position > 0) {
                val remainingMs = playLengthMs - position
                // With 60000 ms and position 57500, 2500 ms remain. That falls inside 1..3000, so
                // the next-drama tip replaces the title and episode info.
                val shouldShowNext = isLockedState
                        && remainingMs in 1..3000L
                val result: VideoDetailResult? =
                    detailViewModel.getPageViewModel().recommendDramaDetailResult.value
                if (result?.recommendSeriesDramaExp != true && shouldShowNext) {
                    controllerView.binding.episodeInfoLayout.visibility = View.GONE
                    controllerView.binding.titleLayout.visibility = View.GONE
                    controllerView.binding.tvNextTip.text = "即将播放下一部短剧"
                    controllerView.binding.tvNextTip.visibility = View.VISIBLE
                } else {
                    controllerView.binding.episodeInfoLayout.visibility = View.VISIBLE
                    controllerView.binding.titleLayout.visibility = View.VISIBLE
                    controllerView.binding.tvNextTip.visibility = View.GONE
                }
            }
            // A remote ratio of 0 or less falls back to 0.8. For a 60000 ms episode, the action
            // fires from 48000 ms on.
            val lastWindowThreshold = (RemoteConfigManager.getPlayProgressRatio().takeIf { it > 0f }?.toFloat()) ?: 0.8f
            if (RemoteConfigManager.isPlayProgressActionEnabled()
                && isLockedState
                && playLengthMs > 0
                && position >= (playLengthMs * lastWindowThreshold).toLong()
            ) controllerView.onPlayProgressReached()
            val playOrder = episode?.playOrder ?: 0

            controllerView.setDuration(duration)
            controllerView.updateProgress(position)
            horizontalController?.setDuration(duration)
            horizontalController?.updateProgress(position)
            if (!isPkVoteVisible) {
                controllerView.updatePlayPosition(playOrder, position)
            }
            horizontalController?.updatePlayPosition(playOrder, position)
            onPlayPositionChanged(position)
            val shareGuide = RemoteConfigManager.getCompletionShareGuide()
            val specialLastEpisodeCount = shareGuide?.lastEpisodes
            val specialPlayDuration = shareGuide?.playDurationMs
            if (specialLastEpisodeCount != null && specialPlayDuration != null) {
                val totalCount = episode?.totalEpisodeCount ?: 0
                // With 80 episodes and lastEpisodes 3, the guide applies from playOrder 78 onward,
                // so to episodes 78, 79 and 80.
                val isLastEpisode =
                    totalCount > 0 && playOrder >= totalCount - specialLastEpisodeCount + 1

                // The guide shows only once per controller, because it checks isShareGuideShown
                // first.
                if (isLastEpisode && position >= specialPlayDuration && !controllerView.isShareGuideShown()) {
                    controllerView.showShareGuide()
                }
            }
            // The start tip stays visible for the first 5 s of playback but never while an ad
            // plays.
            if (position < 5_000 && !isAdPlaying) {
                controllerView.binding.startTipView.visibility = View.VISIBLE
                horizontalController?.binding?.startTipView?.visibility = View.VISIBLE
            } else {
                controllerView.binding.startTipView.visibility = View.GONE
                horizontalController?.binding?.startTipView?.visibility = View.GONE
            }
            // This sets the 100 ms cadence while playback is active.
            ThreadUtils.runOnUiThreadDelayed(this, 100)
        }
    }

    // 长按前的播放倍速
    private var scrollOffset = 1f

    private var controlVisibility = View.GONE

    private val cardListener = object : GestureListener {
        override fun onLongPressMove(
            region: Int,
            offset: Float,
            x: Float,
            y: Float,
            isUp: Boolean,
            isCancelled: Boolean
        ) {
            if (region == 1 || region == 2) {
                val wasInTipArea = isInSpeedTipArea
                isInSpeedTipArea = checkInSpeedTipArea(x, y)
                // Vibrates only on the move into the area, not on every move event inside it.
                if (isInSpeedTipArea && !wasInTipArea) {
                    VibrateUtil.vibrateLight(itemView.context)
                }
                val speedEnabled = PlaySpeedManager.isLocked()
                val curSpeed = PlaySpeedManager.getSavedSpeed()
                // Shows "1" rather than "1.0" for normal speed.
                val speedText = if (curSpeed == 1f) "1" else curSpeed.toString()
                val tipText = if (isInSpeedTipArea) {
                    if (speedEnabled) "松手恢复${speedText}倍速" else "松手锁定2倍速"
                } else {
                    if (speedEnabled) "滑动到此处 恢复${speedText}倍速" else "滑动到此处 锁定2倍速"
                }
                val tipContainer = speedTipContainer
                if (tipContainer != null && tipContainer.visibility == View.VISIBLE) {
                    mPlaySpeedTipLayout.binding.tvSpeedTip.text = tipText
                    mPlaySpeedTipLayout.binding.ivSpeedIcon.setImageResource(
                        if (isInSpeedTipArea) {
                            if (speedEnabled) DrawableRes2.play_speed_unlock else DrawableRes2.play_speed_lock
                        } else {
                            DrawableRes2.play_speed_down_lock
                        }
                    )
                }
                // On release inside the tip area the lock is toggled. If it was locked, it unlocks
                // and returns to the manager's speed. Otherwise it locks at 2x. A release outside
                // the area returns to the manager's current speed.
                if (isUp && !isCancelled) {
                    if (isInSpeedTipArea) {
                        if (PlaySpeedManager.isLocked()) {
                            isSpeedLocked = false
                            ThreadUtils.runOnUiThread {
                                PlaySpeedManager.unlock()
                                val speed = PlaySpeedManager.getPlaySpeed()
                                getCurrentPlayer()?.setPlaySpeed(speed)
                                detailViewModel.getSpeedCallback().invoke(speed, true)
                                val savedSpeed = PlaySpeedManager.getSavedSpeed()
                                val savedText = if (savedSpeed == 1f) "1" else savedSpeed.toString()
                                CustomToastUtil.showTop(itemView.context, "已恢复${savedText}倍速", 0)
                            }
                            return
                        }
                        isSpeedLocked = true
                        ThreadUtils.runOnUiThread {
                            PlaySpeedManager.lock()
                            getCurrentPlayer()?.setPlaySpeed(2f)
                            detailViewModel.getSpeedCallback().invoke(2f, true)
                            CustomToastUtil.showTop(itemView.context, Strings.play_lock_2x_speed, 0)
                        }
                        return
                    }
                    ThreadUtils.runOnUiThread {
                        val speed = PlaySpeedManager.getPlaySpeed()
                        getCurrentPlayer()?.setPlaySpeed(speed)
                        detailViewModel.getSpeedCallback().invoke(speed, true)
                    }
                }
            }
        }

        override fun onScale(region: Int) {
            Log.d(TAG, "onScale: ")
        }

        override fun onLongPressSlideUpdate(region: Int, offset: Float, isUp: Boolean, isCancelled: Boolean) {
            Log.d(TAG, "onLongPressSlideUpdate: ")
        }

        override fun onLongPress(region: Int, e: MotionEvent) {
            Log.d(TAG, "onLongPress: region=$region, isSpeedLocked=$isSpeedLocked")
            isInSpeedTipArea = false
            when (region) {
                // Region 3 hands the long press to the side action and skips the 2x speed-up.
                3 -> {
                    detailViewModel.getSideLongPressAction().invoke()
                    return
                }
                else -> {}
            }
            // The speed before the press is saved so it can be restored later.
            scrollOffset = getCurrentPlayer()?.playSpeed ?: 1f
            getCurrentPlayer()?.let {
                it.setPlaySpeed(2f)
                // A long press on a paused video also starts it, since the 2x preview needs
                // playback.
                if (!it.isPlaying) it.play()
            }
            isInteracting = true
            // This saves the controls' visibility before they are hidden for the press.
            controlVisibility = controllerView.binding.controlsLayout.visibility
            VibrateUtil.vibrateLight(itemView.context)  // 震动反馈：长按进入倍速
            setControlsVisible(false)
            val speedEnabled = PlaySpeedManager.isLocked()
            val curSpeed = PlaySpeedManager.getSavedSpeed()
            val speedText = if (curSpeed == 1f) "1" else curSpeed.toString()
            showSpeedTip(
                if (speedEnabled) "滑动到此处 恢复${speedText}倍速" else "滑动到此处 锁定2倍速"
            )
            detailViewModel.getSpeedCallback().invoke(2f, false)
            // isLongPress is set 100 ms after the press, on a background dispatcher.
            scope.launch { delay(100); isLongPress = true }
        }

        override fun onTouchStart(region: Int) {
            Log.d(TAG, "onTouchStart: ")
        }

        override fun onTap(region: Int, x: Float, y: Float) {
            Log.d(TAG, "onTap: ")
            handleClick()
        }

        override fun onTouchMove(event: GestureListener.ScrollEvent) {
            Log.d(TAG, "onTouchMove: ")
        }

        override fun onTouchUp(region: Int) {
            Log.d(TAG, "onTouchUp: region=$region, isInSpeedTipArea=$isInSpeedTipArea")
            if (isInteracting) {
                isInteracting = false
                // A release inside the tip area keeps whatever speed the move handler set when it
                // locked or unlocked. Restoring here would undo that, so this check relies on
                // isInSpeedTipArea still holding the last move's value until it is reset below.
                if (!isInSpeedTipArea) {
                    ThreadUtils.runOnUiThread {
                        val speed = PlaySpeedManager.getPlaySpeed()
                        getCurrentPlayer()?.setPlaySpeed(speed)
                        detailViewModel.getSpeedCallback().invoke(speed, true)
                    }
                }
                hidePlaySpeedTip()
                setControlsVisible(true)
                isInSpeedTipArea = false
            }
        }

        override fun onDoubleTap(region: Int, e: MotionEvent?) {
            Log.d(TAG, "onDoubleTap: ")
            // Double-tap collect is off in teenager mode and while an ad shows.
            if (SettingUtils.Setting.isTeenagerMode()) return
            if (isAdShown) return
            episode?.let { toggleCollect(it, true) }
        }
    }

    init {
        // The controller and detailViewModel must be set before initViews, which may use both.
        controllerView = PlayDetailControllerView(view.context).apply {
            setAdapter(adapter)
        }
        detailViewModel = adapter
        initViews()

        // Teenager mode hides the social and recommend entries. Like, collect, share and comment
        // keep their space with INVISIBLE, while recommend and more collapse with GONE.
        if (SettingUtils.Setting.isTeenagerMode()) {
            controllerView.binding.ivLike.visibility = View.INVISIBLE
            controllerView.binding.ivCollect.visibility = View.INVISIBLE
            controllerView.binding.ivShare.visibility = View.INVISIBLE
            controllerView.binding.ivComment.visibility = View.INVISIBLE
            controllerView.binding.recommendLayout.visibility = View.GONE
            controllerView.binding.ivMore.visibility = View.GONE
        }
    }

    private val halfHeight: Int
        get() {
            // This is 40% of the item height, for example 2000 px gives 800.
            val rootHeight = (itemView.height * 0.4f).toInt()
            // Before layout the height is 0, so it falls back to 40% of the screen height.
            return rootHeight.takeIf { it > 0 }
                ?: (itemView.resources.displayMetrics.heightPixels * 0.4f).toInt()
        }
}
