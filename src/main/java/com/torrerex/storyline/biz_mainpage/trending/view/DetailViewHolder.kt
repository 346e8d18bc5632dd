/*
 * Drives one episode card on the play detail page. It builds the portrait controller, plus a
 * landscape controller for cards that isPortraitVideo accepts, and binds the episode's text,
 * buttons, payment view, topic vote cards and a Compose danmaku overlay. The adapter, held as
 * detailViewModel, calls bindEpisodeData, then resume or selectCard when the card becomes the
 * playing one, and unselect or onPlayComplete when it stops. onSurfaceReady installs the prepared,
 * info, error and completion listeners and binds the data source, and while the card is selected
 * positionRunnable polls the player to move both controllers' progress, hints and topic cards.
 * State shared with the other cards goes through the adapter (currentHolder, attachedHolders,
 * preventAutoNext, clear mode), and coroutines launched on scope are cancelled when releasePlayer
 * replaces it.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.autooff.SleepTimer
import app.collect.CollectAndHistoryManager
import app.comment.CommentInputManager
import app.comment.PictureInPictureHelper
import app.common.res.ColorRes
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.device.fadeIn
import app.device.fadeOut
import app.device.guardedAction
import app.downloadcache.VideoDownloadCache
import app.effects.VoteState
import app.foreground.AppForegroundState
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import app.res.Style
import app.res2.Dimens
import app.res2.RawRes
import app.series.ClarityHelper
import app.series.PlaySpeedManager
import app.telranix.ActivityLifecycleObserver
import app.telranix.AutoPlayBlocker
import app.telranix.CampaignWidgetManager
import com.torrerex.storyline.biz_mainpage.trending.IOnSeekListener
import app.telranix.VideoDetailAdapter
import brimelin.BrimeLinManager
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torrerex.dependencies.Constant
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.dependencies.utils.VibrateUtil
import com.torrerex.storyline.base_data.main.entity.TopicInfo
import com.torrerex.storyline.base_data.main.entity.TopicOption
import com.torrerex.storyline.base_data.video.entity.PlayHistory
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.R
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.biz_mainpage.trending.GestureView
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.loginAfterDelay
import com.torrerex.storyline.biz_mainpage.trending.detail.DramaDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.syncPlayback
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.postRefresh
import com.torrerex.storyline.biz_mainpage.trending.pip.PipManager
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.attach.DefaultAttachMode
import com.torrerex.storyline.biz_video.effect.SelfColor
import com.torrerex.storyline.biz_video.ktx.awaitPlaying
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerFactory
import com.torrerex.storyline.biz_video.surface.IRender
import comment.CommentDialogHelper
import comment.CommentReporter
import config.RemoteConfig
import danmaku.DanmakuPrefs
import danmaku.FeatureGate
import danmaku.ui.InteractiveDanmakuOverlay
import detail.DetailPresenter
import dialog.CouponDialogManager
import dialog.SettlementDialogManager
import drama.detail.DramaDetailBottomSheetManager
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import panel.EpisodePanel
import pay.HorizontalPayUnlockContent
import pay.PayUnlockDialogContent
import res.R.id as IdRes
import share.ShareDialogManager
import trending.view.PosterShareController
import ui.UiUtils

/**
 * 详情页播放卡片。
 * Card holder for the detail page. It owns its controller views and topic vote state, and it
 * coordinates with the other attached holders through detailViewModel.
 */
@SuppressLint("ClickableViewAccessibility")
class DetailViewHolder(view: View, adapter: VideoDetailAdapter) : PlayerCardHolder(view) {

    companion object {
        private const val TAG = "VideoDetailCard"
    

        /**
         * Reads the debug_params setting on every call and defaults to false; bindEpisodeData
         * shows the copyable debug text only when this is true and a traceKv entry exists for the
         * episode.
         */
        private fun isDebugParamsEnabled(): Boolean =
            SettingUtils.getBoolean("debug_params", false)
    

        /**
         * Composed by the ComposeView that initViews adds to layoutDanmu. It reads oneIdState and
         * episodeOneIdState, which bindEpisodeData writes, so binding a new episode recomposes it.
         * When danmaku is off, or either id is still empty, it returns before composing anything
         * and the overlay is blank.
         */
        @Composable
        private fun recomposeDanmakuOverlay(holder: DetailViewHolder, composeView: ComposeView) {
            val localOneId = holder.oneIdState.value
            val localEpisodeId = holder.episodeOneIdState.value

            if (!DanmakuPrefs.isDanmakuEnabled) {
                return
            }

            if (localOneId.isEmpty() || localEpisodeId.isEmpty()) {
                return

            }

            // The same view model comes back while episodeOneId stays the same. A new episode id
            // clears the old model and builds a fresh one, so its danmaku list never carries over
            // from one episode to the next.
            val vm = holder.getOrCreateDanmakuViewModel(localOneId, localEpisodeId)
            // These three remembered states are handed to DanmakuSyncLoop below and read back here
            // as position, playing flag and duration; any write to them recomposes the overlay.
            val positionState = remember { mutableLongStateOf(0L) }
            val playingState = remember { mutableStateOf(false) }
            val durationState = remember { mutableLongStateOf(0L) }
            val positionMs by positionState
            val isPlaying by playingState
            val episodeDurationMs by durationState

            // isPortrait holds selectedState, which selectCard sets to true and unselect sets to
            // false, so the effects below restart when the card is selected or left.
            val isPortrait = holder.selectedState.value

            // Keyed on the episode id and the selection flag. When either changes, Compose cancels
            // the running effect and starts a new one with a fresh scope; leaving composition
            // cancels it as well.
            LaunchedEffect(localEpisodeId, isPortrait) {
                com.torrerex.storyline.biz_mainpage.trending.view.DanmakuSyncLoop(holder, vm, positionState,
                    playingState, durationState).run(this)
            }

            // A zero duration would divide by zero, so it yields 0f. Example: position 30_000 ms
            // in a 120_000 ms episode gives 25f.
            val progressPercent =
                if (episodeDurationMs > 0) positionMs.toFloat() / episodeDurationMs * 100 else 0f

            // speed falls back to 1f without a player and maxCount to 1 without an episode.
            // Closing the overlay goes to enableActivityFlag, which opens the login flow.
            InteractiveDanmakuOverlay(timeMs = positionMs,
                isPaused = false,
                isPlaying = isPlaying,
                speed = holder.currentPlayer?.playSpeed ?: 1f,
                allDanmaku = vm.showDanmakuList,
                fontSize = progressPercent,
                episode = holder.currentEpisode,
                modifier = Modifier.padding(top = 100.dp),
                opacity = DanmakuPrefs.getOpacityState().value,
                displayMode = DanmakuPrefs.getSpeedState().value,
                lanes = DanmakuPrefs.getLinesState().value,
                fontSizeLevel = DanmakuPrefs.getFontSizeState().value,
                viewModel = vm,
                onClose = { holder.enableActivityFlag(composeView) },
                maxCount = holder.currentEpisode?.playOrder ?: 1,
                )

            LaunchedEffect(
                localEpisodeId, holder.selectedState.value, DanmakuPrefs.getSwitchState().value,
                holder.selectedState.value
            ) {
                // Runs DanmakuToggleLoader only for a selected card whose episode is not playOrder
                // 1. A missing episode gives a null playOrder, which also passes the check.
                if (holder.currentEpisode?.playOrder != 1 && isPortrait) {
                    com.torrerex.storyline.biz_mainpage.trending.view.DanmakuToggleLoader(holder, vm).load()
                }
            }
        }
    
    }

    /**
     * Built in init before initViews, which adds it to the root layout and wires the gesture, seek
     * and next-episode listeners; it lives as long as the holder.
     */
    val controllerView: PlayDetailControllerView

    /**
     * This is the adapter passed to the constructor. Through it the holder reads currentHolder,
     * attachedHolders, the shared view models and the page flags it coordinates with.
     */
    var detailViewModel: VideoDetailAdapter

    /**
     * Created only in bindEpisodeData, and only when isPortraitVideo returns true, so it stays
     * null on other cards and every use goes through ?.
     */
    var horizontalController: PlayDetailHorizontalControllerView? = null

    /**
     * Reset by startSizeAnimation and exposed read-only as isCommentOpenState.
     */
    private var animating = false

    /**
     * Set to true by handleSwipeOffset while the episode sheet moves the video.
     */
    var isAnimating = false

    /**
     * Owned by this holder: getOrCreateDanmakuViewModel builds it, releaseDanmaku clears it, and
     * the vote handlers post through it when it exists.
     */
    var danmakuViewModel: DanmakuViewModel? = null

    /** A bullet action needs a signed-in viewer: the login opens, and the screen reloads for the account on its return. */
    fun enableActivityFlag(view: View) {
        // A context that is not a PlayDetailActivity ends the call with nothing done. The login
        // runs in the activity's lifecycleScope, so it lives and ends with the activity, not with
        // this card.
        val activity = view.context as? PlayDetailActivity ?: return
        activity.lifecycleScope.launch { activity.loginAfterDelay(0) }
    }

    fun getOrCreateDanmakuViewModel(oId: String, epOid: String): DanmakuViewModel {
        // A new view model is built whenever the episode id changes. The old one is cleared first.
        if (danmakuViewModel == null || danmakuViewModel?.episodeOneId != epOid) {
            // The old model's list is cleared and onCleared is called on it directly before it is
            // replaced.
            danmakuViewModel?.clearShowDanmakuList()
            danmakuViewModel?.onCleared()
            // oId is only read when a model is built, so a changed oId with the same episode id
            // keeps the existing model.
            danmakuViewModel = DanmakuViewModel(oId, epOid)
        }
        return danmakuViewModel!!
    }

    private var progressJob: Job? = null

    private var detailPresenter: DetailPresenter? = null

    /**
     * The clear-screen button, found under iv_full_screen in initViews. setClearScreenIcon,
     * showClearScreenIcon, resetLottieAnimation and setPageState switch its animation between the
     * on and off files.
     */
    var lottieView: LottieAnimationView? = null

    /**
     * Flipped by toggleCollect through setCollected. bindClickListeners, selectCard and
     * onEpisodeSelected read it to draw the buttons, the collect guide and the sheet state.
     */
    var isCollected: Boolean = false

    private var isLiked = false

    private var episodeList: List<Any>? = null

    private var isPreparing = false

    private var isLockedState = false

    private var isAdPlaying = false

    /**
     * Set only by onDetach.
     */
    private var isDetached = false

    /**
     * Read-only alias of currentEpisode, used by the tick, tracking and rotation code.
     */
    val episode: ShortVideoEpisodeVOEntity?
        get() = currentEpisode

    private var topicInfo: TopicInfo? = null

    /**
     * startSizeAnimation resets it to 0, and handleSwipeOffset stores the last swipe offset in it.
     */
    var animFrame = 0

    private var isFirstFrameShown = false

    /**
     * True from a long press until the finger lifts or a seek starts. While it is set, the topic
     * cards and both next-drama hints stay hidden.
     */
    var isInteracting: Boolean = false

    private lateinit var mPlaySpeedTipLayout: PlaySpeedTipLayout

    private var composeView: ComposeView? = null

    /**
     * Set when a release inside the tip area locks 2x speed and cleared when a release unlocks it;
     * onLongPress only logs it.
     */
    private var isSpeedLocked = false

    /**
     * Whether the last long-press move was inside the speed tip. The move handler uses it to
     * vibrate once on entry, and onTouchUp uses it to leave the speed choice to the move handler.
     */
    private var isInSpeedTipArea = false

    // 倍速提示的容器
    private var speedTipContainer: FrameLayout? = null

    private var isPaused = false

    private var retryCount = 0

    private var hasReportedPlay = false

    var targetWidth = 0

    var targetHeight = 0

    /**
     * Job of the size animation that handleSwipeOffset starts. A later offset, once the video is
     * already resized, cancels it and sets the size directly.
     */
    var sizeJob: Job? = null

    /**
     * Colour effect that onSurfaceReady hands to the surface when the hdr_switch config is on, the
     * device is not low-end and the episode has not retried after error 7001. selfOffset starts at
     * 1 in HDR mode and at 0 otherwise. handleSingleTap ignores pause taps while it sits strictly
     * between 0.01 and 0.99.
     */
    val selfColor = SelfColor().apply {
        selfContrast = 1.15f  // 提高 15% 的对比度
        selfSaturation = 1.10f  // 提高 10% 的饱和度
        selfSharpness = 0.10f  // 很微小的锐化
        selfOffset = if (SettingUtils.Setting.isHdrMode()) 1.0f else 0f
    }

    /**
     * Compose state that is true between selectCard and unselect. The danmaku overlay reads it, so
     * selecting or leaving the card restarts its sync loop.
     */
    var selectedState = mutableStateOf(false)

    private var textState = mutableStateOf("")

    private var subTextState = mutableStateOf("")

    private var isFirstBind = true

    /**
     * Default-dispatcher scope for tracking and short jobs. releasePlayer cancels it and makes a
     * new one, so work launched before a release is cancelled along with it.
     */
    private var scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    private var titleText = ""

    private var subtitleText = ""

    private var descText = ""

    private var extraText = ""

    // 上一次生效的屏幕角度
    private var selectedIndex = -1

    /**
     * Reads the current configuration, not the sensor, so it tells what the activity is showing
     * now.
     */
    fun isLandscapeState(): Boolean =
        itemView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Same value as isActive; the orientation listener lets rotation through when it is true.
     */
    val isControlsLocked: Boolean get() = isActive

    /**
     * Enabled by selectCard and refreshPlayer, and disabled by unselect, refreshPlayer and
     * clearPlayer. Each guard below returns without touching selectedIndex, so a blocked angle is
     * tried again on a later callback once the dialog, panel or state that blocked it is gone.
     */
    private val orientationListener = object : OrientationEventListener(Utils.getApp()) {
        override fun onOrientationChanged(orientation: Int) {
            if (AppHelper.isRotationDisabled()) return
            if (detailViewModel.isPopupShowing()) return
            if (orientation == ORIENTATION_UNKNOWN) return
            if (PictureInPictureHelper.getInstance(itemView.context).isActive()) return
            if (CommentInputManager.isInputting()) return
            // The listener acts only while the configuration is portrait.
            if (isLandscapeState()) return
            if (CouponDialogManager.isShowing()) return
            if (ShareDialogManager.isShowing()) return
            detailViewModel.getCurrentPanel()?.takeIf { it.isExpanded() }?.let { return }
            if (detailViewModel.isPreviewing()) return
            if (isAdPlaying) return
            // A dialog in front (AppForegroundState.foreground) puts this page behind it.
            if (AppForegroundState.foreground) return
            if (isReadyForVote) return
            if (SettlementDialogManager.isShowing()) return
            if (CampaignWidgetManager.isPopupShowing) return
            // 屏幕感应角度判断
            val angle = when (orientation) {
                in 315..360, in 0..45 -> 0
                in 46..135 -> 90
                in 136..225 -> 180
                in 226..315 -> 270
                else -> return
            }
            // Examples from the mapping above: a reading of 20 gives 0, 100 gives 90, 200 gives
            // 180 and 300 gives 270; the when takes the first match, so 315 gives 0. An angle
            // equal to the last applied one ends here.
            if (angle == selectedIndex) return
            if (AppHelper.isOrientationLocked()) return
            // Rotation goes on only when the card is active or its episode has payStatus 2; any
            // other card drops the angle without recording it.
            if (!isControlsLocked && episode?.payStatus != 2) {
                return
            }
            // Recorded before the isPortraitVideo check, so a card that fails that check still
            // uses up this angle.
            selectedIndex = angle
            // 竖屏视频才允许全屏旋转
            if (isPortraitVideo()) {
                // 90 asks for reverse landscape and 270 for landscape, each telling the landscape
                // controller; 0 and 180 ask for portrait.
                when (angle) {
                    90 -> {
                        // 横屏逻辑
                        detailViewModel.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        horizontalController?.onLandscape()
                    }
                    270 -> {
                        // 横屏逻辑
                        detailViewModel.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        horizontalController?.onLandscape()
                    }
                    else -> {
                        // 竖屏逻辑 - 关闭已打开的弹窗
                        detailViewModel.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        horizontalController?.let { controller ->
                            val curDialog = controller.curDialog
                            // In the portrait case an open landscape dialog is dismissed and the
                            // callback ends there.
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

    /**
     * True when either PK vote card is on screen. The position loop then stops updating the
     * portrait play position, and onPlayPositionChanged leaves the cards as they are.
     */
    val isPkVoteVisible: Boolean
        get() = (controllerView.binding.pkVoteCenter.visibility == View.VISIBLE)
                || (controllerView.binding.pkVoteBottom.visibility == View.VISIBLE)

    // Each tick hands the playing position to the controller's rating card.
    private fun onPlayPositionTick() {
        // Without a player there is no tick; a missing episode reports playOrder 0.
        val player = currentPlayer ?: return
        controllerView.onRatingUpdateBridge(episode?.playOrder ?: 0, player.currentPosition)
    }

    // 播放进度实时更新 Runnable（100ms 间隔）
    private val positionRunnable: Runnable = object : Runnable {
        override fun run() {
            // Returning without rescheduling ends the loop once the card leaves the viewport. The
            // base class reaches this runnable through updateRunnable, and selectCard calls
            // restartUpdate after it sets isInViewport.
            if (!isInViewport) return
            onPlayPositionTick()

            val statePlay = currentPlayer
            if (isPreparing
                || statePlay?.isPlaying != true
            ) {
                // While preparing or paused, the loop checks again every second instead of every
                // 100 ms. It keeps itself alive until isInViewport turns false.
                ThreadUtils.runOnUiThreadDelayed(this, 1000)
                return
            }
            // duration may be null and is passed on as it is; position falls back to 0.
            val duration = currentPlayer?.duration
            val position = currentPlayer?.currentPosition ?: 0L
            // playLength is in seconds. Example: 90 gives 90_000 ms.
            val playLengthMs = (episode?.playLength ?: 0) * 1000
            if (playLengthMs > 0 && position > 0) {
                val remainingMs = playLengthMs - position
                // Example: a 60_000 ms episode at 58_500 ms leaves 1_500 ms, inside 1..3000, so
                // with isLockedState set the info rows give way to the next-drama text, unless
                // recommendSeriesDramaExp is true.
                val shouldShowNext = isLockedState
                        && remainingMs in 1..3000L
                val result: VideoDetailResult? =
                    detailViewModel.getPageViewModel().recommendDramaDetailResult.value
                if (result?.recommendSeriesDramaExp != true && shouldShowNext) {
                    controllerView.binding.layoutEpisodeInfo.visibility = View.GONE
                    controllerView.binding.linearTitle.visibility = View.GONE
                    controllerView.binding.tvPlayNextDrama.text = "即将播放下一部短剧"
                    controllerView.binding.tvPlayNextDrama.visibility = View.VISIBLE
                } else {
                    controllerView.binding.layoutEpisodeInfo.visibility = View.VISIBLE
                    controllerView.binding.linearTitle.visibility = View.VISIBLE
                    controllerView.binding.tvPlayNextDrama.visibility = View.GONE
                }
            }
            // The remote ratio is used when it is above 0, else 0.8. Example: in a 100_000 ms
            // episode with no ratio, onPlayProgressReached is called on each tick from 80_000 ms
            // on while the action is enabled and isLockedState holds.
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
            // While a PK vote card is visible the portrait controller keeps its old play position;
            // the landscape controller is always updated.
            if (!isPkVoteVisible) {
                controllerView.updatePlayPosition(playOrder, position)
            }
            horizontalController?.updatePlayPosition(playOrder, position)
            onPlayPositionChanged(position)
            // Example: lastEpisodes 3 with 20 episodes makes orders 18, 19 and 20 the last
            // episodes (20 - 3 + 1 = 18). The guide shows once playback passes playDurationMs and
            // isShareGuideShown is false. Both config values must be present.
            val shareGuide = RemoteConfigManager.completionShareGuide
            val specialLastEpisodeCount = shareGuide?.lastEpisodes
            val specialPlayDuration = shareGuide?.playDurationMs
            if (specialLastEpisodeCount != null && specialPlayDuration != null) {
                val totalCount = episode?.totalEpisodeCount ?: 0
                val isLastEpisode =
                    totalCount > 0 && playOrder >= totalCount - specialLastEpisodeCount + 1

                if (isLastEpisode && position >= specialPlayDuration && !controllerView.isShareGuideShown()) {
                    controllerView.showShareGuide()
                }
            }
            // The start tip shows during the first 5 s of each episode and hides after that.
            if (position < 5_000 && !isAdPlaying) {
                controllerView.binding.startTipView.visibility = View.VISIBLE
                horizontalController?.binding?.startTipView?.visibility = View.VISIBLE
            } else {
                controllerView.binding.startTipView.visibility = View.GONE
                horizontalController?.binding?.startTipView?.visibility = View.GONE
            }
            // While playing, the loop runs every 100 ms.
            ThreadUtils.runOnUiThreadDelayed(this, 100)
        }
    }

    // 长按前的播放倍速
    private var scrollOffset = 1f

    private var controlVisibility = View.GONE

    val isAdShown: Boolean get() = isAdPlaying

    /**
     * Returns true only when the tap was used up: by an active landscape seek bar drag, or by
     * dismissing the playback controller dialog. A non-null view returns false with nothing done.
     * onTap passes null, so gesture taps toggle play and pause, and that toggle also returns
     * false.
     */
    fun handleSingleTap(view: View?): Boolean {
        Log.d("VideoDetailCard", "handleSingleTap: , player = ${currentPlayer}, this = ${this@DetailViewHolder}, mControllerView = ${controllerView}")

        if (horizontalController?.binding?.seekbarHorizontal?.isTouchActive == true) {
            return true
        } else if (detailViewModel.playbackController?.isShowing() == true) {
            detailViewModel.playbackController?.dismissDialog()
            return true
        } else if (view != null) {
            return false
        } else {
            if (currentPlayer?.isPlaying == true) {
                // 颜色过渡中不处理暂停
                if (selfColor.selfOffset < 0.99 && selfColor.selfOffset > 0.01) {
                    return false
                }
                // 正常暂停
                pausePlayback()
            } else {
                // 播放按钮
                currentPlayer?.play()
                controllerView.hidePauseButton()

                // 打点 player play
                TrackPlay.updateSource("active_trigger")
                // Both this play path and pausePlayback invoke onClose.
                detailViewModel.onClose?.invoke()
            }
        }
        return false
    }

    /**
     * Attached to gesture_view in initViews. Region 3 long presses go to the adapter's side
     * action, while regions 1 and 2 drive the speed tip as the finger moves. Apart from onTap,
     * onLongPress, onTouchUp and onDoubleTap, the callbacks only log.
     */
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
                // Vibrates once when the finger enters the tip area, not on every move inside it.
                val wasInTipArea = isInSpeedTipArea
                isInSpeedTipArea = isTouchInSpeedTip(x, y)
                if (isInSpeedTipArea && !wasInTipArea) {
                    VibrateUtil.vibrateLight(itemView.context)
                }
                val speedEnabled = PlaySpeedManager.isLongPressLocked()
                val curSpeed = PlaySpeedManager.getSpeed()
                // A saved speed of 1f is shown as 1, and other speeds with their float text, such
                // as 1.5. The tip offers to restore that speed when a long-press lock is active,
                // and to lock 2x otherwise.
                val speedText = if (curSpeed == 1f) "1" else curSpeed.toString()
                val tipText = if (isInSpeedTipArea) {
                    if (speedEnabled) "松手恢复${speedText}倍速" else "松手锁定2倍速"
                } else {
                    if (speedEnabled) "滑动到此处 恢复${speedText}倍速" else "滑动到此处 锁定2倍速"
                }
                val tipContainer = speedTipContainer
                // The tip text and icon are only rewritten while the tip container is shown.
                if (tipContainer != null && tipContainer.visibility == View.VISIBLE) {
                    mPlaySpeedTipLayout.binding.tvPlaySpeed.text = tipText
                    mPlaySpeedTipLayout.binding.ivPlaySpeed.setImageResource(
                        if (isInSpeedTipArea) {
                            if (speedEnabled) DrawableRes2.play_speed_unlock else DrawableRes2.play_speed_lock
                        } else {
                            DrawableRes2.play_speed_down_lock
                        }
                    )
                }
                // A release that is not cancelled ends one of three ways. Inside the tip with a
                // lock active, it unlocks and restores the saved speed; inside the tip without a
                // lock, it locks 2x; outside the tip, it restores the saved speed. Player and
                // callback work is posted to the UI thread.
                if (isUp && !isCancelled) {
                    if (isInSpeedTipArea) {
                        if (PlaySpeedManager.isLongPressLocked()) {
                            isSpeedLocked = false
                            ThreadUtils.runOnUiThread {
                                PlaySpeedManager.unlockLongPressSpeed()
                                val speed = PlaySpeedManager.getSpeed()
                                currentPlayer?.setPlaySpeed(speed)
                                detailViewModel.getSpeedCallback().invoke(speed, true)
                                val savedSpeed = PlaySpeedManager.getSpeed()
                                val savedText = if (savedSpeed == 1f) "1" else savedSpeed.toString()
                                CustomToastUtil.showTop(itemView.context, "已恢复${savedText}倍速", 0)
                            }
                            return
                        }
                        isSpeedLocked = true
                        ThreadUtils.runOnUiThread {
                            PlaySpeedManager.lockLongPressSpeed()
                            currentPlayer?.setPlaySpeed(2f)
                            detailViewModel.getSpeedCallback().invoke(2f, true)
                            CustomToastUtil.showTop(itemView.context, Strings.play_lock_2x_speed, 0)
                        }
                        return
                    }
                    ThreadUtils.runOnUiThread {
                        val speed = PlaySpeedManager.getSpeed()
                        currentPlayer?.setPlaySpeed(speed)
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
            // Each long press starts outside the tip area.
            isInSpeedTipArea = false
            // Region 3 only runs the adapter's side action; no speed change or tip follows.
            when (region) {
                3 -> {
                    detailViewModel.getSideLongPressAction().invoke()
                    return
                }
                else -> {}
            }
            // Any other region switches to 2x, starting playback if paused, hides the controls and
            // shows the slide-to-lock tip. The speed callback gets false here and true when the
            // speed is restored.
            scrollOffset = currentPlayer?.playSpeed ?: 1f
            currentPlayer?.let {
                it.setPlaySpeed(2f)
                if (!it.isPlaying) it.play()
            }
            isInteracting = true
            controlVisibility = controllerView.binding.rootLayout.visibility
            VibrateUtil.vibrateLight(itemView.context)  // 震动反馈：长按进入倍速
            showControls(false)
            val speedEnabled = PlaySpeedManager.isLongPressLocked()
            val curSpeed = PlaySpeedManager.getSpeed()
            val speedText = if (curSpeed == 1f) "1" else curSpeed.toString()
            showSpeedLockTip(
                if (speedEnabled) "滑动到此处 恢复${speedText}倍速" else "滑动到此处 锁定2倍速"
            )
            detailViewModel.getSpeedCallback().invoke(2f, false)
            // Landscape uses the controller's long-press track and portrait uses
            // trackPlayLongSpeed; both run on the main thread.
            scope.launch(Dispatchers.Main.immediate) { if (isLandscapeState()) horizontalController?.let { LongPressSpeedTrack(it).track() } else trackPlayLongSpeed() }
            // isLongPress turns true 100 ms later on the Default dispatcher.
            scope.launch { delay(100); isLongPress = true }
        }

        override fun onTouchStart(region: Int) {
            Log.d(TAG, "onTouchStart: ")
        }

        override fun onTap(region: Int, x: Float, y: Float) {
            Log.d(TAG, "onTap: ")
            handleSingleTap(null)
        }

        override fun onTouchMove(event: GestureListener.ScrollEvent) {
            Log.d(TAG, "onTouchMove: ")
        }

        override fun onTouchUp(region: Int) {
            Log.d(TAG, "onTouchUp: region=$region, isInSpeedTipArea=$isInSpeedTipArea")
            // Only a touch that began a long press does anything here. Inside the tip area the
            // move handler has already chosen the speed, so the saved speed is restored only
            // outside it. Then the tip goes and the controls return.
            if (isInteracting) {
                isInteracting = false
                if (!isInSpeedTipArea) {
                    ThreadUtils.runOnUiThread {
                        val speed = PlaySpeedManager.getSpeed()
                        currentPlayer?.setPlaySpeed(speed)
                        detailViewModel.getSpeedCallback().invoke(speed, true)
                    }
                }
                removeSpeedTip()
                showControls(true)
                isInSpeedTipArea = false
            }
        }

        // A double tap toggles collect, tracked as double_click, unless teenager mode is on or an
        // ad is shown.
        override fun onDoubleTap(region: Int, e: MotionEvent?) {
            Log.d(TAG, "onDoubleTap: ")
            if (SettingUtils.Setting.isTeenagerMode()) return
            if (isAdShown) return
            episode?.let { toggleCollect(it, true) }
        }
    }

    /**
     * 40% of the item height, or of the screen height before layout has given the item a height.
     * Example: a 2000 px item gives 800. handleSwipeOffset never shrinks the video below this.
     */
    private val halfHeight: Int
        get() {
            val rootHeight = (itemView.height * 0.4f).toInt()
            return rootHeight.takeIf { it > 0 }
                ?: (itemView.resources.displayMetrics.heightPixels * 0.4f).toInt()
        }

    /**
     * Set by selectCard and cleared by unselect. It gates the position loop, autoplay after
     * prepare, the topic cards and updateRecommendTitle's hint.
     */
    var isInViewport: Boolean = false

    /**
     * selectCard and unselect set it to true, and refreshPlayer sets it to its argument.
     * onPlayerPrepared starts playback only while it is true.
     */
    var isMuted: Boolean = false

    /**
     * True from showCommentDialog until onCommentDialogDismiss. It is also read as isReadyForVote,
     * which blocks sensor rotation.
     */
    var isCommentDialogShowing: Boolean = false

    private var isUserDraggingSeekBar = false

    /**
     * Set through updateFlag; while it is true, both next-drama hints stay hidden.
     */
    var isPendingRefresh: Boolean = false

    var pendingPosition: Int = 0

    internal var seriesId: String = ""

    var currentTitle:String ? =null

    private var isPrepared = false

    /**
     * Set by bind and bindEpisodeData. Methods here check it for null and fall back to empty ids,
     * order 0 or 1, or no action.
     */
    var currentEpisode: ShortVideoEpisodeVOEntity? = null

    /**
     * Set in bindEpisodeData when a player cached under this drama and order is found.
     * onSurfaceReady then skips binding a data source, replays the listeners by hand and clears
     * it.
     */
    var hasRecommendPlayer: Boolean = false
        set(value) {
            field = value;
        }

    /**
     * True from resume until onPlayComplete. It is also read as isControlsLocked, which lets
     * sensor rotation through.
     */
    var isActive = false

    private var pendingJob: Job? = null

    private var isFirstFrameRendered = false

    private var isSeeking = false

    private var isDragging = false

    private var isLongPress = false

    private var isShareShowing = false

    private var isPausedByUser = false

    private var currentTopic: TopicInfo? = null

    /**
     * Computed in bindEpisodeData: whether this card is among the last two of its drama's run in
     * the list, or near the end for a single-item list. It picks the end layout and gates
     * updateRecommendTitle's hint and the related-drama expose.
     */
    private var isInSeries = false

    private var isSizeAnimating = false

    private var tipVisibleState: MutableState<Boolean> = mutableStateOf(false)

    var videoId: String? = null

    private var episodeId: String? = null

    private var sourcePage: String? = null

    private var touchDownY = 0f

    private var tagVisibility = 0

    var currentVertPoster: String?=null

    var isCollapsed: Boolean = false

    /**
     * Compose state read by the danmaku overlay. bindEpisodeData writes the drama id here and the
     * episode id into episodeOneIdState.
     */
    var oneIdState: MutableState<String> = mutableStateOf("")

    var episodeOneIdState: MutableState<String> = mutableStateOf("")

    var childCards: List<*>? = null

    private lateinit var containerLayout: FrameLayout

    var isMuted2: Boolean = false

    var isClickEnabled: Boolean = false

    var dragScale: Float = 0f

    private var playbackReady = false

    /**
     * Assigned in initViews in both modes; in teenager mode it is never added to a layout. Later
     * visibility and alpha writes can therefore use it without a check.
     */
    private lateinit var mDanmakuComposeView: ComposeView

    private var isRevealed = false

    var currentDescription: String? = null

    val isCommentOpenState: Boolean get() = animating

    /**
     * The orientation listener ignores the sensor while this is true.
     */
    val isReadyForVote: Boolean get() = isCommentDialogShowing

    /**
     * Set through setPlaybackHelper. It receives collect and uncollect events and the position
     * saved when playback fails.
     */
    var likeRepository: ActivityLifecycleObserver? = null

    private var isRenewTime = false;

    var collectCount: Int = 0

    /**
     * Cleared at each onSurfaceReady and set by the prepared listener. In the info listener, state
     * 3 hides the loading view only once this is true.
     */
    var isFrameReady: Boolean = false

    var extraInfo: String? = null

    lateinit var delayedTask: Runnable

    lateinit var cardHelper: DetailCardHelper

    var danmakuComposeView: ComposeView? = null

    var isResizing = false

    val playIndex: Int
        get() = collectCount

    /** 倍速提示视图 */
    private var playSpeedTipLayout: PlaySpeedTipLayout? = null

    init {
        // controllerView must exist before initViews adds it to the layout. The teenager-mode
        // hiding runs afterwards, on views that initViews has already put in place.
        controllerView = PlayDetailControllerView(view.context).apply {
            this.adapter = adapter
        }
        detailViewModel = adapter
        initViews()

        if (SettingUtils.Setting.isTeenagerMode()) {
            controllerView.binding.ivLike.visibility = View.INVISIBLE
            controllerView.binding.btnCollect.visibility = View.INVISIBLE
            controllerView.binding.btnShare.visibility = View.INVISIBLE
            controllerView.binding.btnComment.visibility = View.INVISIBLE
            controllerView.binding.layoutRelatedHotDrama.visibility = View.GONE
            controllerView.binding.ivMore.visibility = View.GONE
        }
    }

    /**
     * 点击下一集：仅当前卡片且不是最后一条时滚动到下一条。
     */
    private fun onNextEpisodeClick(view: View) {
        // Only the current holder advances, and not from the last adapter item. Example: with 10
        // items, positions 0 to 8 call playNext, while position 9 and an unbound -1 do nothing.
        val position = bindingAdapterPosition
        if (detailViewModel.currentHolder === this && position >= 0 && position < detailViewModel.getItemCount() - 1) {
            detailViewModel.playNext()
            scope.launch { }
        }
    }

    // A choice in a landscape panel is an episode of the current drama; as in the adapter's own
    // episode listener, the drama's offset makes it an adapter index.
    private fun handleLandscapeSelection(position: Int) {
        // Example: a drama starting at adapter index 20 and a choice of 3 scrolls to 23.
        detailViewModel.scrollToPosition(detailViewModel.viewModel.currentDramaOffset + position)
    }

    /**
     * Ignored unless the configuration is landscape; onLandscapePanelSelection does the same for
     * the panel.
     */
    private fun onLandscapeSelection(value: Int) {
        if (isLandscapeState()) {
            handleLandscapeSelection(value)
        }
    }

    /**
     * 清屏按钮点击：未解锁的剧集不响应。
     */
    private fun onClearScreenClick(view: View) {
        // Episodes with payStatus 2 leave the mode unchanged.
        if (currentEpisode?.payStatus == 2) {
            return
        }
        // The toast shows only when clear mode turns on. setControlsMode then hides or restores
        // the overlays to match.
        val wasClear = detailViewModel.viewModel.isClearMode.value == true
        val clear = !wasClear
        detailViewModel.viewModel.setClearMode(clear)
        setClearScreenIcon(clear)
        if (!wasClear) {
            CustomToastUtil.showTop(itemView.context, R.string.play_screen_clear, 0)
        }
        setControlsMode(clear)
        scope.launch { CleanPlayTracker(clear, this@DetailViewHolder).track() }
    }

    private fun onLandscapePanelSelection(value: Int) {
        if (isLandscapeState()) {
            handleLandscapeSelection(value)
        }
    }

    /**
     * 判断屏幕坐标是否落在倍速提示区域内。
     */
    private fun isTouchInSpeedTip(x: Float, y: Float): Boolean {
        // Compares screen coordinates with the tip's on-screen bounds, edges included. Example: a
        // tip at (0, 1800) sized 1080x120 contains y from 1800 to 1920. Without a container, or
        // with the tip detached, the tip is never hit.
        if (speedTipContainer != null && mPlaySpeedTipLayout.parent != null) {
            val location = IntArray(2)
            mPlaySpeedTipLayout.getLocationOnScreen(location)
            val left = location[0]
            val top = location[1]
            val right = mPlaySpeedTipLayout.width + left
            val bottom = mPlaySpeedTipLayout.height + top
            if (x >= left && x <= right && y >= top && y <= bottom) {
                return true
            }
        }
        return false
    }

    // The reverse of onFullScreenClick: portrait again, with the portrait controller back.
    private fun exitFullScreen() {
        detailViewModel.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        switchOrientation(false)
    }

    /**
     * 退出全屏后恢复状态栏颜色。
     */
    private fun onFullScreenExit() {
        // Restores portrait and the portrait controller first, then sets the system bar back to
        // black.
        exitFullScreen()
        val activity = itemView.context as? PlayDetailActivity
        activity?.updateSystemBarColor(itemView.context.getColor(R.color.color_0xFF000000))
    }

    /**
     * Opens the pay guide for the current episode's drama id, with the poster taken from the
     * episode passed in.
     */
    private fun showPayGuide(entity: ShortVideoEpisodeVOEntity) {
        detailViewModel.payViewModel.showPayGuideDialog(
            itemView.context,
            currentEpisode?.oneId ?: "",
            currentEpisode?.freeUnlock ?: false,
            vertPoster = entity.vertPoster
        )
    }

    /**
     * 切回竖屏后弹出解锁弹窗。
     */
    private fun showPayGuideInPortrait(entity: ShortVideoEpisodeVOEntity) {
        // Asks for portrait before the dialog opens, so the dialog shows over the portrait layout.
        detailViewModel.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        detailViewModel.payViewModel.showPayGuideDialog(
            itemView.context,
            currentEpisode?.oneId ?: "",
            currentEpisode?.freeUnlock ?: false,
            vertPoster = entity.vertPoster
        )
    }

    private fun performHorizontalAction() {
        // Clicks the landscape controller's action button, the same as tapping it.
        horizontalController?.binding?.actionButton?.callOnClick()
    }

    /**
     * 移除倍速提示，容器为空时隐藏容器。
     */
    private fun removeSpeedTip() {
        // The container hides only when no other child is left in it.
        speedTipContainer?.removeView(mPlaySpeedTipLayout)
        if (speedTipContainer?.childCount == 0) {
            speedTipContainer?.visibility = View.GONE
        }
    }

    /**
     * 在容器底部显示倍速锁定提示。
     */
    private fun showSpeedLockTip(text: String) {
        if (speedTipContainer != null) {
            // The tip is removed first, so a repeated long press never adds it twice. It is placed
            // full width at the bottom with the slide-down icon.
            speedTipContainer?.removeView(mPlaySpeedTipLayout)
            mPlaySpeedTipLayout.binding.tvPlaySpeed.text = text
            mPlaySpeedTipLayout.binding.ivPlaySpeed.setImageResource(R.drawable.play_speed_down_lock)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.BOTTOM
            speedTipContainer?.addView(mPlaySpeedTipLayout, params)
            speedTipContainer?.visibility = View.VISIBLE
        }
    }

    /**
     * 全屏按钮点击（带防抖）：切换到横屏控制器。
     */
    private fun onFullScreenClick(view: View) {
        // The shared video_detail key debounces repeated taps. The steps run in order: the panel
        // dialog and portrait controller hide, the landscape one shows, the overlays leave clear
        // mode, then landscape is requested and the click is tracked in the view model scope.
        if (AppHelper.isKeyDelayed("video_detail")) {
            return
        }
        AppHelper.markKeyDelayed("video_detail")
        detailViewModel.getPanelController()?.dismissDialog()
        controllerView.visibility = View.GONE
        horizontalController?.visibility = View.VISIBLE
        setControlsMode(false)
        detailViewModel.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        horizontalController?.onEnterFullScreen()
        detailViewModel.viewModel.viewModelScope.launch { FullScreenPlayTrack(this@DetailViewHolder)() }
    }

    /**
     * 显示横屏右侧评论弹窗。
     */
    private fun showCommentDialog() {
        // Needs an episode and a PlayDetailActivity host. Any open right-side dialog is dismissed
        // before a new one is built, and isCommentDialogShowing stays true until
        // onCommentDialogDismiss resets it.
        val episode = currentEpisode ?: return
        if (itemView.context !is PlayDetailActivity) {
            return
        }
        CommentReporter.reportOpen(currentPlayer?.uri.toString(), episode.title)
        controllerView.onCommentDialogShow()
        horizontalController?.rightCommentDialog?.dismiss()
        // The four callbacks, in order: input changes scale the video, a timestamp seeks, dismiss
        // restores the view, and the last closes the dialog.
        horizontalController?.let { controller ->
            val helper = CommentDialogHelper.getInstance(itemView.context)
            controller.rightCommentDialog = helper.createCommentDialog(
                itemView.context,
                episode.oneId ?: "",
                episode.episodeOneId,
                episode.commentCount,
                episode.toTrackParams(),
                episode.playOrder,
                detailViewModel.getTrackSource(),
                { onCommentInput(it) },
                { seekFromComment(it) },
                { onCommentDialogDismiss() },
                { dismissHorizontalCommentDialog() }
            )
        }
        horizontalController?.rightCommentDialog?.show()
        isCommentDialogShowing = true
        scope.launch { }
    }

    private fun onCommentInput(value: Int) {
        // Landscape only: the landscape controls hide, and applyDragScale treats the value as a
        // drag offset.
        if (isLandscapeState()) {
            horizontalController?.visibility = View.GONE
            applyDragScale(value)
        }
    }

    /**
     * PK 话题投第一个选项：发弹幕、提交投票并记录本地投票结果。
     */
    private fun voteFirstOption(options: List<TopicOption>, info: TopicInfo) {
        // options[0] is read without a size check; bindTopicVote wires these handlers only for
        // topics with exactly two options. The choice is stored as 1 under pk_vote_ plus the topic
        // id, and bindTopicVote reads it back when the server gives no choice.
        danmakuViewModel?.addDanmaku(
            itemView.context,
            options[0].optionDesc ?: "",
            currentPlayer?.currentPosition ?: 0L
        )
        danmakuViewModel?.topicVote(
            currentEpisode?.oneId ?: "",
            currentEpisode?.episodeOneId ?: "",
            info.topicId?.toInt() ?: 0,
            1
        )
        DanmakuPrefs.getSettingsDb().encode("pk_vote_${info.topicId}", 1)
        scope.launch { TopicOptionFirstClickTrack(options, this@DetailViewHolder)() }
    }

    private fun onRetry() {
        detailViewModel.onRetry?.invoke()
    }

    /**
     * 评论中的时间点跳转，仅在时长范围内生效。
     */
    private fun seekFromComment(position: Long): Boolean {
        // Seeks only inside a known duration. Example: in a 120_000 ms episode, 90_000 seeks and
        // returns true; 130_000, or any value while the duration is 0, returns false.
        val duration = currentPlayer?.duration ?: 0L
        if (duration > 0L && position <= duration) {
            currentPlayer?.seekTo(position.toInt())
            return true
        }
        return false
    }

    /**
     * PK 话题投第二个选项：发弹幕、提交投票并记录本地投票结果。
     */
    private fun voteSecondOption(options: List<TopicOption>, info: TopicInfo) {
        // Same as voteFirstOption, with the second option and choice 2.
        danmakuViewModel?.addDanmaku(
            itemView.context,
            options[1].optionDesc ?: "",
            currentPlayer?.currentPosition ?: 0L
        )
        danmakuViewModel?.topicVote(
            currentEpisode?.oneId ?: "",
            currentEpisode?.episodeOneId ?: "",
            info.topicId?.toInt() ?: 0,
            2
        )
        DanmakuPrefs.getSettingsDb().encode("pk_vote_${info.topicId}", 2)
        scope.launch { TopicOptionSecondClickTrack(options, this@DetailViewHolder)() }
    }

    /**
     * 播放器准备完成回调
     */
    private fun onPlayerPrepared() {
        Log.d("VideoDetailCard", "onPrepared: ")

        // The saved speed is applied and also stored under play_speed, which the info listener
        // reapplies whenever playback starts.
        val speed = PlaySpeedManager.getSpeed()
        DataUtils.getInstance().addData("play_speed", speed)
        currentPlayer?.setPlaySpeed(speed)
        detailViewModel.getSpeedChangeCallback().invoke(speed, true)
        controllerView.resetSeekBar()

        // 按集数序号恢复历史播放进度
        val history: PlayHistory? = runBlocking { CollectAndHistoryManager.loadPlayHistory(currentEpisode?.oneId ?: "") }
        // runBlocking holds the calling thread until the history has loaded, so progress is
        // restored before the play-or-pause decision below. positionMap is keyed by playOrder, and
        // a null episode looks up order 1.
        if (history != null) {
            val targetEpisode = currentEpisode?.playOrder ?: 1
            val pos = history.positionMap[targetEpisode]
            if (pos != null) {
                controllerView.setDuration(currentPlayer?.duration)
                controllerView.restoreProgress(pos)
                horizontalController?.setDuration(currentPlayer?.duration)
                horizontalController?.restoreProgress(pos)
            }
        }

        // Autoplay needs the card in the viewport, isMuted true, and an idle page player or a
        // running PiP or background service; any other case pauses.
        val shouldAutoPlay =
            detailViewModel.isPlayerIdle() ||
            PipService.isRunning() ||
            PlayBackService.isRunning()
        if (isInViewport && isMuted && shouldAutoPlay) {
            currentPlayer?.apply {
                // 应用静音配置（如果用户开启了默认静音）
                val muteEnabled = SettingUtils.getBoolean("player_mute_switch", false)
                if (muteEnabled) setSoundOn(false)
                play()

                // 通知 PipManager 实际视频尺寸
                if (videoWidth > 0 && videoHeight > 0) {
                    PipManager.setSize(videoWidth, videoHeight)
                }
            }
            // 启动进度更新
            restartUpdate()
        } else {
            // 其余情况保持暂停
            currentPlayer?.pause()
        }
    }

    /**
     * 评论弹窗关闭：还原视频缩放并恢复控制器。
     */
    private fun onCommentDialogDismiss() {
        // Clears the dialog reference, then animates the render view back over 200 ms from the
        // scale and shift that applyDragScale gave it.
        horizontalController?.rightCommentDialog = null
        if (videoContainer.childCount != 0) {
            val view = lastChildView
            view.animate().cancel()
            view.animate().scaleX(1f).scaleY(1f).translationX(0f).setDuration(200L).start()
        }

        // The landscape controller comes back only if the configuration is still landscape.
        if (itemView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            horizontalController?.visibility = View.VISIBLE
        }
        controllerView.onRatingDismissed()
        isCommentDialogShowing = false
    }

    private fun onTopicClosed() {
        // With the topic forgotten, onPlayPositionChanged returns early until bindTopicVote sets a
        // new one.
        currentTopic = null
        hideSideControls()
        scope.launch { BulletTopicVoteCloseTrack(this@DetailViewHolder)() }
    }

    private fun dismissHorizontalCommentDialog() {
        horizontalController?.rightCommentDialog?.dismiss()
    }

    private fun onVoteYes() {
        // A missing topic or missing options ends the call without a vote.
        val info = currentTopic ?: return
        voteFirstOption(info.optionList ?: return, info)
    }

    private fun onVoteNo() {
        val info = currentTopic ?: return
        voteSecondOption(info.optionList ?: return, info)
    }

    private fun showGuideIfCurrent() {
        // The guide shows only if this card is still current and active when the posted call runs.
        if (detailViewModel.currentHolder === this && isActive) {
            controllerView.showGuide()
        }
    }

    private fun onVoteClose() {
        onTopicClosed()
    }

    private fun onPanelVisibilityChanged(visible: Boolean) {
        // Only a hidden panel affects the cards.
        if (!visible) {
            hideSideControls()
        }
    }

    private fun fillContainerAndResize() {
        // The container goes back to MATCH_PARENT first; the resize is posted so it measures the
        // container after that layout pass.
        videoContainer.updateLayoutParams<ViewGroup.LayoutParams> {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        videoContainer.post { resizeRenderView() }
    }

    // Sizes the render view to the video inside the container; while paused the size is applied again later.
    private fun resizeRenderView() {
        // getSize fills size with the width and height the display mode gives for this container
        // and video. After resizing, the license margin follows the render view.
        if (videoContainer.childCount != 0) {
            val size = IntArray(2)
            val mode = DefaultAttachMode(getVideoDisplayMode())
            mode.getSize(
                size,
                videoContainer.width,
                videoContainer.height,
                currentPlayer?.videoWidth ?: 0,
                currentPlayer?.videoHeight ?: 0
            )
            lastChildView.updateLayoutParams<ViewGroup.LayoutParams> {
                width = size[0]
                height = size[1]
            }
            adjustLicenseMargin(lastChildView)
            val player = currentPlayer
            if (player != null && !player.isPlaying) {
                // Only the latest pending size waits; an earlier waiting job is cancelled.
                pendingJob?.cancel()
                pendingJob = scope.launch(Dispatchers.Main.immediate) { adjustPlayerSize(size) }
            }
        }
    }

    private suspend fun adjustPlayerSize(pair: IntArray) {
        // Suspends until the player plays, then sets the size one pixel smaller each way and
        // reassigns the layout params so a new layout pass runs.
        currentPlayer?.awaitPlaying()
        lastChildView.run {
            layoutParams.apply {
                width = pair[0] - 1
                height = pair[1] - 1
            }.let { layoutParams = it }
        }
    }

    val playerMaxHeight: Int
        get() {
            // 65% of the item height, or of the screen before layout. Example: 2000 px gives 1300,
            // the height handed to showSheet.
            val height = (itemView.height * 0.65f).toInt()
            return if (height > 0) height else (itemView.resources.displayMetrics.heightPixels * 0.65f).toInt()
        }

    fun onEpisodeSelected(expandState: DramaDetailBottomSheetManager.State) {
        // 根据点击的位置来决定如何处理
        if (expandState == DramaDetailBottomSheetManager.State.none && !SettingUtils.Setting.isTeenagerMode) {
            // 切换短剧
            detailViewModel.playbackController?.getRecommendClickListener()?.invoke()
            detailViewModel.viewModel.currentDramaInfo?.let { dramaInfo ->
                DramaDetailActivity.startFromDetail(
                    itemView.context,
                    dramaInfo
                )
            }
        } else {
            // Any other state, or teenager mode, opens the sheet at the state's tab. The nav bar
            // takes the sheet's theme colour, or black when there is none.
            detailViewModel.playbackController?.setExpandedState(isCollected)
            // The sheet's offset shrinks the video above it; on dismiss the video fills its
            // container again.
            detailViewModel.playbackController?.showSheet(
                playerMaxHeight, expandState.tabIndex,
                onOffsetChange = { newState -> handleSwipeOffset(newState) },
                onDismiss = { fillContainerAndResize() }
            )
            val activity = itemView.context as? PlayDetailActivity
            activity?.apply {
                applyNavBarStyle(
                    detailViewModel.playbackController?.getThemeColor()?.toArgb() ?: itemView.context.getColor(
                        Color2.color_0xFF000000
                    )
                )
            }
        }
    }

    private fun onEpisodeListClick(view: View) {
        // UiUtils.isFastClick with the video_detail key drops quick repeats, and markClick starts
        // the next window.
        if (UiUtils.isFastClick("video_detail")) {
            return
        }
        UiUtils.markClick("video_detail")
        onEpisodeSelected(EpisodePanel.Tab.episodeListTab())
        scope.launch { WholeEpisodeClickTracker(this@DetailViewHolder).track() }
    }

    private fun onCollectSuccess() {
        // Refreshes the collect list, tells the adapter and opens the collect tab; the collect
        // toast's action button calls this.
        detailViewModel.viewModel.viewModelScope.launch { CollectEvents.refresh() }
        detailViewModel.collectCallback()?.invoke()
        CustomToastUtil.navigateToMineCollectTab(itemView.context)
    }

    private fun onIntroClick(view: View) {
        // Ignored in clear mode and on quick repeats.
        if (!UiUtils.isFastClick("video_detail")) {
            UiUtils.markClick("video_detail")
            if (detailViewModel.viewModel.isClearMode.value != true) {
                onEpisodeSelected(EpisodePanel.Tab.introTab())
            }
        }
    }

    // Enlarges the touch area of the description upwards and to the right.
    private fun expandDescriptionTouchArea(view: ExpandableDescriptionView) {
        // Example: if dp_10 resolves to 30 px, the hit rect grows 30 px upwards and 30 px to the
        // right. bindClickListeners posts this call so that the hit rect is read after layout.
        val rect = Rect()
        view.getHitRect(rect)
        val extra = itemView.context.resources.getDimensionPixelSize(Dimens.dp_10)
        rect.top -= extra
        rect.right += extra
        controllerView.binding.rootLayout.touchDelegate = TouchDelegate(rect, view)
    }

    private fun showControls(show: Boolean) {
        // Showing restores the full overlay only outside clear mode; in clear mode only the seek
        // bar comes back and the overlays are hidden again. Hiding covers every overlay and is
        // used while a long press changes the speed.
        if (show) {
            if (detailViewModel.viewModel.isClearMode.value != true) {
                controllerView.binding.layoutRightArea.visibility = View.VISIBLE
                controllerView.binding.linearTitle.visibility = View.VISIBLE
                controllerView.binding.layoutDescribe.visibility = View.VISIBLE
                controllerView.refreshTitle()
                controllerView.binding.layoutEnterEpisodes.visibility = View.VISIBLE
                controllerView.binding.seekbar.visibility = View.VISIBLE
                controllerView.binding.layoutSeek.visibility = View.VISIBLE
                controllerView.binding.aiGeneratedContent.visibility = tagVisibility
                controllerView.setAigc(currentEpisode?.aigc ?: 0)
                controllerView.binding.payTips.root.visibility =
                    if (currentEpisode?.showPayTip == true) View.VISIBLE else View.GONE
                controllerView.binding.ivActivityEntry.visibility =
                    if (RemoteConfigManager.entryEnabledState().value && RemoteConfigManager.isEntryAvailable()
                        && !SettingUtils.Setting.isTeenagerMode()
                    ) View.VISIBLE else View.GONE
                controllerView.showFloatingViews()
                horizontalController?.showFloatingViews()
                detailViewModel.onControlsShown()
                // Re-checks the topic card for the current position once the controls are back.
                onPlayPositionChanged(currentPlayer?.currentPosition ?: 0L)
                return
            }
            controllerView.binding.seekbar.visibility = View.VISIBLE
            controllerView.binding.layoutSeek.visibility = View.VISIBLE
            setEpisodeHintVisible(false)
            setControlsMode(true)
            controllerView.hideFloatingViews()
            horizontalController?.hideFloatingViews()
        } else {
            controllerView.binding.layoutRightArea.visibility = View.GONE
            controllerView.binding.linearTitle.visibility = View.GONE
            controllerView.binding.layoutDescribe.visibility = View.GONE
            controllerView.binding.layoutEnterEpisodes.visibility = View.GONE
            controllerView.binding.seekbar.visibility = View.GONE
            controllerView.binding.layoutSeek.visibility = View.GONE
            setEpisodeHintVisible(false)
            controllerView.binding.collectionEntry.visibility = View.GONE
            controllerView.binding.payTips.root.visibility = View.GONE
            controllerView.binding.ivActivityEntry.visibility = View.GONE
            controllerView.binding.layoutRelatedHotDrama.visibility = View.GONE
            controllerView.binding.pkVoteBottom.visibility = View.GONE
            controllerView.binding.activityLayout.visibility = View.GONE
            controllerView.hideFloatingViews()
            horizontalController?.hideFloatingViews()
        }
    }

    private fun onShareClick(entity: ShortVideoEpisodeVOEntity, view: View) {
        if (UiUtils.isFastClick("video_detail")) {
            return
        }
        UiUtils.markClick("video_detail")
        // The sheet opens expanded without dimming. restoreBarColor stays true unless the poster
        // action runs.
        val dialog = BottomSheetDialog(itemView.context, Style.BottomSheetDialog)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val layout = ShareLayout(itemView.context)
        layout.setVertPos(currentEpisode?.vertPoster)
        layout.initChannels(itemView.context)
        // Restore the black system bar on dismiss unless the poster flow took over
        var restoreBarColor = true
        // The track params hold the chapter, the adapter position and a non-empty traceKv, then
        // the episode's own params, which win on duplicate keys.
        val params = LinkedHashMap<String, Any?>()
        params["item_chapter"] = entity.playOrder
        params["item_position"] = detailViewModel.itemPosition
        detailViewModel.viewModel.traceKv?.takeIf { it.isNotEmpty() }?.let { params["traceKv"] = it }
        params.putAll(entity.toTrackParams())
        layout.setShareData(
            params, entity.title, entity.shortPlayTag, entity.description, entity.h5ShareUrl,
            entity.vertPoster, entity.h5ShareText
        )
        // The poster action hands over to the poster dialog. The bar takes the poster's background
        // colour, or the fixed fallback, and the callback passed to the dialog sets it back to
        // black. restoreBarColor is cleared so that this sheet's dismiss leaves the colour alone.
        layout.setOnPosterClick {
            restoreBarColor = false
            PosterShareController.showPosterShareDialog(
                itemView.context,
                entity.h5ShareUrl,
                entity.vertPoster ?: "",
                entity.totalEpisodeCount ?: 0,
                androidx.compose.ui.graphics.Color(
                    entity.vertPosterBgColor?.let { Color.parseColor(it) } ?: -13679240
                )
            ) {
                (itemView.context as? PlayDetailActivity)
                    ?.updateSystemBarColor(itemView.context.getColor(Color2.color_0xFF000000))
            }
            (itemView.context as? PlayDetailActivity)?.updateSystemBarColor(
                entity.vertPosterBgColor?.let { Color.parseColor(it) } ?: -13679240
            )
            dialog.dismiss()
        }
        dialog.setContentView(layout)
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.behavior.skipCollapsed = true
        dialog.show()
        // The nav bar matches the sheet while it is open; floating views hide until dismiss shows
        // them again.
        val darkMode = AppHelper.isDarkMode()
        (itemView.context as? PlayDetailActivity)?.applyNavBarStyle(
            itemView.context.getColor(if (darkMode) Color2.color_0xFF1A1A1A else ColorRes.c_f7f7f7),
            !darkMode
        )
        isShareShowing = true
        controllerView.hideFloatingViews()
        horizontalController?.hideFloatingViews()
        dialog.setOnDismissListener {
            isShareShowing = false
            controllerView.showFloatingViews()
            horizontalController?.showFloatingViews()
            if (restoreBarColor) {
                (itemView.context as? PlayDetailActivity)
                    ?.updateSystemBarColor(itemView.context.getColor(Color2.color_0xFF000000))
            }
        }
        layout.setOnClickClose {
            isShareShowing = false
            dialog.dismiss()
        }
        scope.launch { ShareClickTracker(entity).track() }
    }

    // Waits until the render view has been laid out before placing the license text.
    private fun placeLicenseWhenLaidOut(view: View) {
        // A view with a zero top or bottom is taken as not yet laid out, and layoutLicense then
        // runs once, 500 ms later, without checking again.
        if (view.top != 0 && view.bottom != 0) {
            layoutLicense(view)
            return
        }
        view.postDelayed({ layoutLicense(view) }, 500L)
    }

    fun applyVideoSize(videoWidth: Int, videoHeight: Int) {
        // Square screens keep their layout. For cards that isPortraitVideo accepts only the
        // container height changes; otherwise the container takes the given size and the render
        // view is scaled to the size the display mode computes.
        if (!AppHelper.isSquareScreen()) {
            if (isPortraitVideo()) {
                val layoutParams = videoContainer.layoutParams
                layoutParams.height = videoHeight
                videoContainer.layoutParams = layoutParams
            } else {
                val playerWidth = currentPlayer?.videoWidth ?: videoSize.first
                val playerHeight = currentPlayer?.videoHeight ?: videoSize.second

                // 先设置容器的展示尺寸
                videoContainer.layoutParams = videoContainer.layoutParams.apply {
                    width = videoWidth
                    height = videoHeight
                }

                val scaleSize = IntArray(2)
                DefaultAttachMode(getVideoDisplayMode()).getSize(
                    scaleSize,
                    videoWidth,
                    videoHeight,
                    playerWidth,
                    playerHeight
                )
                // 缩放 lastChildView，使其撑满计算后的展示尺寸
                lastChildView?.let { child ->
                    if (scaleSize[0] != 0 && child.width != 0 && scaleSize[1] != 0 && child.height != 0) {
                        // Example: a 1080x1920 child with a computed 540x960 scales by 0.5 on both
                        // axes about its centre. A zero size on either side leaves the scale
                        // unchanged.
                        val scaleXFactor = scaleSize[0].toFloat() / child.width
                        val scaleYFactor = scaleSize[1].toFloat() / child.height

                        // 将缩放中心点设为中心，避免错位
                        child.pivotX = child.width / 2f
                        child.pivotY = child.height / 2f

                        child.scaleX = scaleXFactor
                        child.scaleY = scaleYFactor
                    }
                }
            }
        }
    }

    // Interpolates the video size while the animation runs.
    private fun onSizeAnimationUpdate(
        fromWidth: Int,
        toWidth: Int,
        fromHeight: Int,
        toHeight: Int,
        animation: ValueAnimator
    ) {
        // Linear between the two sizes. Example: width 1080 to 720 at fraction 0.5 gives 900.
        // isSizeAnimating clears on the post after the final frame.
        val fraction = animation.animatedFraction
        applyVideoSize(
            (fromWidth + (toWidth - fromWidth) * fraction).toInt(),
            (fromHeight + (toHeight - fromHeight) * fraction).toInt()
        )
        if (fraction >= 1.0f) {
            videoContainer.post { isSizeAnimating = false }
        }
    }

    private fun layoutLicense(view: View) {
        // The license sits 12 dp below the render view's top, and the horizontal list sits 20 dp
        // below its bottom unless that entry is hidden.
        controllerView.binding.tvLicense.visibility = View.VISIBLE
        controllerView.binding.tvLicense.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = view.top + ConvertUtils.dp2px(12.0f)
        }
        if (!UiUtils.isHorizontalEntryHidden()) {
            controllerView.binding.lyHorizontalList.visibility = View.VISIBLE
            controllerView.binding.lyHorizontalList.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = view.bottom + ConvertUtils.dp2px(20.0f)
            }
        }
    }

    private fun onCollectClick(entity: ShortVideoEpisodeVOEntity, view: View) {
        // Called from a button, so the collect track reports icon_click.
        toggleCollect(entity, false)
    }

    private fun onTitleClick(view: View) {
        // Forwards to a click on the portrait action button.
        controllerView.binding.actionButton.performClick()
    }

    private fun onEpisodeClick(view: View) {
        if (UiUtils.isFastClick("video_detail")) {
            return
        }
        UiUtils.markClick("video_detail")
        // Opens the episode sheet at its list, as onEpisodeListClick does.
        onEpisodeSelected(EpisodePanel.Tab.episodeListTab())
    }

    private fun onHorizontalCommentClick(view: View) {
        if (UiUtils.isFastClick("video_detail")) {
            return
        }
        UiUtils.markClick("video_detail")
        openHorizontalComment()
    }

    private fun onSpeedClick(view: View) {
        if (UiUtils.isFastClick("video_detail")) {
            return
        }
        UiUtils.markClick("video_detail")
        scope.launch(Dispatchers.Main.immediate) { horizontalController?.let { SpeedClickTrack(it).track() } }
    }

    // 统一的播放完成处理函数：按定时关闭、画中画、后台播放等状态决定重播、暂停或播放下一集
    private fun registerCompletionListener() {
        // Before a case is chosen, finishing the last episode in the drama's loaded list launches
        // DramaDetailPrefetch with the video id and total count in the view model scope.
        currentPlayer?.setOnCompletionListener(object : IMediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: IMediaPlayer) {
                val curPos = bindingAdapterPosition
                val curPlayOrder = currentEpisode?.playOrder
                Log.d(TAG, "onCompletion:  curPos = $curPos, curPlayOrder = $curPlayOrder")
                // 如果正在播放剧集列表中最后一集，则回去检查下是否还有更多，进行预拉
                val isLast = (detailViewModel.viewModel.currentDramaInfo?.list?.lastOrNull()?.episodeOneId) == currentEpisode?.episodeOneId
                if (isLast) {
                    val playId = videoId
                    val total = currentEpisode?.totalEpisodeCount ?: 0
                    detailViewModel.viewModel.viewModelScope.launch {
                        com.torrerex.storyline.biz_mainpage.trending.view.DramaDetailPrefetch(playId.orEmpty(), total, this@DetailViewHolder)()
                    }
                }
                // The first matching case returns from this block; the autoplay source is tracked
                // after any case.
                run completion@{
                    // 1.1 定时关闭：播完本集
                    if (SleepTimer.isEpisodeEnd) {
                        // 最后一集，则恢复截止关闭后的状态
                        val isLastEpisode = (detailViewModel.viewModel.currentDramaInfo?.list?.lastOrNull()?.episodeOneId == currentEpisode?.episodeOneId)
                        // With the sleep timer set to end after this episode, only the last loaded
                        // episode stops: it pauses at 0, the adapter is told of completion, and
                        // the timer and screen-on hold are released. Other episodes fall through.
                        if(isLastEpisode) {
                            pausePlayback()
                            detailViewModel.onPlayComplete(currentPlayer, true, "autoplay")
                            currentPlayer?.seekTo(0)
                            controllerView.updateProgressFromPosition(0)
                            SleepTimer.cancelTimer()
                            SleepTimer.allowScreenOff()
                            return@completion
                        }
                    }

                    // 1.2 画中画竖屏播放到最后一集时从头重播
                    if (PipService.isRunning() && isPortraitVideo() && bindingAdapterPosition == detailViewModel.computeNextIndex() - 1) {
                        // During PiP, a card that isPortraitVideo accepts at position
                        // computeNextIndex() - 1 replays from 0. Example: with computeNextIndex
                        // 10, position 9 replays.
                        currentPlayer?.seekTo(0)
                        currentPlayer?.play()
                        controllerView.updateProgressFromPosition(0)
                        return@completion
                    }
                    // 2. 播放状态为 0 或 8 时
                    if (detailViewModel.preventAutoNext == 0 || detailViewModel.preventAutoNext == 8) {
                        // Here preventAutoNext is 0 or 8. The last card replays with a toast.
                        // Other cards replay when the current episode shows a pay tip during PiP
                        // or background play, advance when no landscape dialog is showing and
                        // AppForegroundState.foreground is false, and replay otherwise.
                        if (bindingAdapterPosition == detailViewModel.computeNextIndex() - 1) {
                            currentPlayer?.seekTo(0)
                            currentPlayer?.play()
                            controllerView.updateProgressFromPosition(0)
                            CustomToastUtil.showTop(Utils.getApp(),"当前已到最后一集")
                        } else {
                            val currentHolder = detailViewModel.currentHolder
                            if (currentHolder?.currentEpisode?.showPayTip == true && (PipService.isRunning() || PlayBackService.isRunning())) {
                                currentPlayer?.seekTo(0)
                                currentPlayer?.play()
                                controllerView.updateProgressFromPosition(0)
                            } else if(
                                horizontalController?.curDialog?.isShowing != true &&
                                horizontalController?.rightCommentDialog?.isShowing != true &&
                                !AppForegroundState.foreground
                            ){
                                detailViewModel.playNext()
                            }else{
                                currentPlayer?.seekTo(0)
                                currentPlayer?.play()
                                controllerView.updateProgressFromPosition(0)
                            }
                        }
                        return@completion
                    }

                    // 3. 其他情况：横屏或有弹窗等展示时不播放下一集
                    if (!detailViewModel.isAutoRotateMode() && !isLandscapeState() && !PosterShareController.shown &&
                        !FeatureGate.isEnabled() && !AppForegroundState.foreground &&
                        !PictureInPictureHelper.getInstance(itemView.context).isDialogShowing &&
                        !CommentInputManager.isDialogShowing() &&
                        detailViewModel.playbackController?.isShowing() != true &&
                        detailViewModel.episodeChangeListener?.isShowing() != true &&
                        detailViewModel.coverSelectionManager?.isSheetShowing() != true &&
                        !CampaignWidgetManager.isPopupShowing && !AutoPlayBlocker.isBlocking()
                    ) {
                        // 3.1 当前剧集需显示付费提示且画中画或后台播放时，从头重播
                        val currentHolder = detailViewModel.currentHolder
                        // Reaching here needs every guard in the condition above clear: no
                        // auto-rotate mode, portrait, no poster share, feature gate off, no dialog
                        // or sheet in front, no campaign popup and no autoplay block. Any one of
                        // them sends playback to the replay at the end. Here, a current episode
                        // with a pay tip during PiP or background play replays.
                        if (currentHolder?.currentEpisode?.showPayTip == true && (PipService.isRunning() || PlayBackService.isRunning())) {
                            currentPlayer?.seekTo(0)
                            currentPlayer?.play()
                            controllerView.updateProgressFromPosition(0)
                            return@completion
                        }

                        // Advances while a later item exists. Example: with 12 items, position 10
                        // plays the next item, while position 11 is the last and goes on to the
                        // step below.
                        if (bindingAdapterPosition + 1 < detailViewModel.data.size) {
                            detailViewModel.playNext()
                            return@completion
                        }
                        // 4. 当前已经是播放片单最后一集时，则判断是否存在后台剧集服务
                        if (bindingAdapterPosition + 1 == detailViewModel.data.size) {
                            //4.1 如果不存在，则判断剧集总数量大于当前列表size且未在加载中时，才去加载剩余剧集
                            if (!PlayBackService.isRunning() && !PipService.isRunning()) {
                                // Without PiP or background play, when episodes remain to fetch
                                // and no request is running, the rest is requested and the episode
                                // replays; otherwise playback goes to the first episode. With
                                // either service running, the player rests paused at 0.
                                val totalCounts = detailViewModel.viewModel.currentDramaInfo?.totalEpisodeCount
                                    ?: detailViewModel.oneShortLength
                                val curEpisodeCount = detailViewModel.viewModel.currentDramaEpisodeSize
                                if (totalCounts > curEpisodeCount && !detailViewModel.viewModel.isRequestingRemainingEpisodes) {
                                    val oneId = currentEpisode?.oneId ?: ""
                                    detailViewModel.viewModel.requestRemainingEpisodes(oneId)
                                    currentPlayer?.seekTo(0)
                                    currentPlayer?.play()
                                    controllerView.updateProgressFromPosition(0)
                                } else {
                                    //4.2 否则播放首集
                                    detailViewModel.playFirst()
                                }
                            } else {
                                currentPlayer?.seekTo(0)
                                currentPlayer?.pause()
                                controllerView.updateProgressFromPosition(0)
                            }
                        }
                    } else {
                        currentPlayer?.seekTo(0)
                        currentPlayer?.play()
                        controllerView.updateProgressFromPosition(0)
                    }
                }
                TrackPlay.updateSource("autoplay")
            }
        })
    }

    fun onPayGuideClick(view: View){
        // Passes the current position and order along with the drama id to the pay guide.
        val curPos = currentPlayer?.currentPosition ?: 0L
        detailViewModel.payViewModel.showPayGuideDialog(
            itemView.context, currentEpisode?.oneId ?: "", currentEpisode?.freeUnlock ?: false,
            currentEpisode?.playOrder ?: 1, curPos, currentVertPoster
        )
    }

    fun onEpisodeSelectClick(view: View) {
        // AppHelper's delay key debounces this button.
        if (AppHelper.isKeyDelayed("video_detail")) {
            return
        }
        AppHelper.markKeyDelayed("video_detail")
        onEpisodeSelected(DramaDetailBottomSheetManager.State.none)
    }

    fun onFullscreenToggleClick(view: View){
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; the landscape controller's slash view is
        // clicked after it.
        detailViewModel.changeOrientation(1)
        horizontalController?.binding?.tvSlash?.callOnClick()
    }

    /**
     * 设置播放器错误回调
     */
    private fun setupErrorListener() {
        // Each special path retries at most once per episode by setting a retry flag on the entity
        // and returning true. A code with no path, or a path whose retry is used up, falls through
        // to the final report.
        currentPlayer?.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(
                player: IMediaPlayer?,
                what: Int,
                extra: String
            ): Boolean {
                // 当前激活的 holder 出错时取消其任务
                val currentHolder = detailViewModel.currentHolder
                // An error on the current card cancels the adapter's play job first.
                if (currentHolder != null && currentHolder.bindingAdapterPosition == bindingAdapterPosition) {
                    detailViewModel.playJob?.cancel()
                }
                // ===== 特殊处理：7001 错误，重新刷新播放器 =====
                if (what == 7001) {
                    val episode = currentEpisode

                    // 仅重试一次
                    if (episode != null && !episode.retryFrame) {
                        // 使用当前已缓存设置重新开始
                        refreshPlayer()
                        resumePlayIfNeeded(this@DetailViewHolder)
                        // 标记已经重试过
                        currentEpisode?.retryFrame = true
                        // After the 7001 retry, a running PiP gets a refresh posted, or else
                        // background playback is resynced.
                        if (PipService.isRunning()) {
                            detailViewModel.postRefresh()
                        } else if (PlayBackService.isRunning()) {
                            (itemView.context as? PlayDetailActivity)?.syncPlayback()
                        }
                        // 已处理错误，直接返回
                        return true
                    }
                }
                // ===== 特殊处理：编解码相关错误，重试并且降级 =====
                if (what == 4001 ||
                    what == 4002 ||
                    what == 4003 ||
                    what == 4004 ||
                    what == 4005 ||
                    what == 4006 ||
                    what == 5001
                ) {
                    val episode = currentEpisode
                    // 仅重试一次
                    if (episode != null && !episode.retryCodecError) {
                        // 如果H265有H264则用H264重试
                        if (!currentEpisode?.video264ClarityList.isNullOrEmpty()) {
                            // With a non-empty video264ClarityList the episode switches to it
                            // before the retry.
                            currentEpisode?.videoClarityList = currentEpisode?.video264ClarityList!!
                        }

                        // Code 4006 and low-end devices drop to 480P; other devices drop to 720P.
                        if (what == 4006){
                            ClarityHelper.updateCurrentClarity("480P")
                        }else{
                            if (AppHelper.isLowEndDevice()){
                                ClarityHelper.updateCurrentClarity("480P")
                            }else {
                                ClarityHelper.updateCurrentClarity("720P")
                            }
                        }
                        // clearPlayer releases the players of every attached holder. The rebuild
                        // waits 200 ms on the main handler, and resumePlayIfNeeded suspends until
                        // playback starts.
                        clearPlayer()
                        ThreadUtils.getMainHandler().postDelayed({
                            refreshPlayer()
                        }, 200)
                        resumePlayIfNeeded(this@DetailViewHolder)

                        currentEpisode?.retryCodecError = true
                        return true
                    }
                }
                // ===== 特殊处理：2004 错误，交给 handle403Error 处理 =====
                if (what == 2004) {
                    // 防止重复调用 handle403Error
                    if (currentEpisode?.retry403doing == true) {
                        return true
                    }
                    // 标记正在进行 403 重试
                    currentEpisode?.retry403doing = true

                    // The success callback resumes and clears retry403doing. The failure callback
                    // shows the error view, tracks code 10001 and clears the flag as well, so a
                    // later 2004 can try again.
                    detailViewModel.handle403Error(
                        currentEpisode?.oneId ?: "",
                        currentEpisode?.playOrder ?: 0,
                        {
                            resumePlayIfNeeded(this@DetailViewHolder)
                            // 清除标记，下次可以重新触发
                            currentEpisode?.retry403doing = false
                        },
                        { error ->
                            Log.e("VideoDetailCard", "handle403Error: 解密失败", error)
                            showNetworkError()
                            TrackPlay.errorPlay(
                                "10001",
                                error?.message.toString(),
                                "",
                                SettingUtils.Setting.isHdrMode()
                            )

                            currentEpisode?.retry403doing = false
                        }
                    )

                    // 已处理错误，直接返回
                    return true
                }
                // 缓存相关错误：检测到 CacheDataSource 或 ParserException，清除旧缓存并重试
                if (what == 3001 || extra.contains("CacheDataSource") || extra.contains("ParserException")) {
                    val episode = currentEpisode
                    // 仅重试一次
                    if (episode != null && !episode.retryCacheError) {
                        // The cache entry under the current list's url key is removed before the
                        // list changes; without a 264 list the clarity drops to 720P instead.
                        Media3ExoPlayerFactory.Cache.removeCache(getUrlKey(buildListKey(currentEpisode?.videoClarityList)))

                        if (!currentEpisode?.video264ClarityList.isNullOrEmpty()) {
                            currentEpisode?.videoClarityList = currentEpisode?.video264ClarityList!!
                        }else{
                            ClarityHelper.updateCurrentClarity("720P")
                        }
                        refreshPlayer()
                        resumePlayIfNeeded(this@DetailViewHolder)
                        currentEpisode?.retryCacheError = true
                        return true
                    }
                }
                // EXOPLAYER 内部错误：Player release timed out / Detaching surface timed out
                // 忽略此错误，不影响播放状态
                if (what == 1003 &&
                    (extra.contains("Player release timed out") || extra.contains("Detaching surface timed out"))) {
                    // These two 1003 messages are ignored; other 1003 errors take the timeout
                    // retry below.
                    return true
                }
                // 播放器操作超时或网络连接超时，重试播放
                if (what == 1003 || what == 2002) {
                    val episode = currentEpisode
                    if (episode != null && !episode.retryTimeoutError) {
                        refreshPlayer()
                        resumePlayIfNeeded(this@DetailViewHolder)
                        currentEpisode?.retryTimeoutError = true
                        return true
                    }
                }
                // 网络错误 2001，仅重试一次
                if (what == 2001) {
                    val episode = currentEpisode
                    if (episode != null && !episode.retryDnsError) {
                        currentEpisode?.retryDnsError = true
                        refreshPlayer()
                        resumePlayIfNeeded(this@DetailViewHolder)
                        return true
                    }
                }
                // ===== 错误上报埋点 =====
                val currentPos = player?.currentPosition ?: 0L
                likeRepository?.savePlayPosition(
                    currentEpisode?.oneId ?: "",
                    currentEpisode?.playOrder ?: 0,
                    currentPos.toInt()
                )
                // 显示重试按钮
                showNetworkError()
                TrackPlay.errorPlay(
                    what.toString(),
                    extra,
                    "",
                    SettingUtils.Setting.isHdrMode()
                )
                Log.d(
                    "VideoDetailCard",
                    "onError: what = $what, extra = $extra, currentPosition = $currentPos, oneId = ${
                        currentEpisode?.oneId
                    }"
                )
                return true
            }
        })
    }

    fun showNetworkError() {
        // The text depends on connectivity at the moment of the call, and the mask turns black to
        // cover the video.
        controllerView.binding.tvTip1.text =
            if (NetworkUtils.isConnected()) itemView.context?.getString(Strings.text_play_error)
            else "网络不可用"
        controllerView.binding.tvTip2.text =
            if (NetworkUtils.isConnected()) itemView.context?.getString(Strings.text_play_error_desc) else "请检查网络连接是否正常"
        controllerView.binding.tvDuration.visibility = View.VISIBLE
        controllerView.binding.layoutError.visibility = View.VISIBLE
        controllerView.binding.mask.setBackgroundColor(itemView.resources.getColor(ColorRes.c_black))
        horizontalController?.binding?.let {
            it.tvHorizontalRo?.text =
                if (NetworkUtils.isConnected()) itemView.context?.getString(Strings.text_play_error) else "网络不可用"
            it.tvTip2?.text =
                if (NetworkUtils.isConnected()) itemView.context?.getString(Strings.text_play_error_desc) else "请检查网络连接是否正常"
            it.layoutError?.visibility = View.VISIBLE
        }
    }

    fun hideNetworkError() {
        // The info listener also calls this every time playback starts.
        controllerView.binding.tvDuration.visibility = View.GONE
        controllerView.binding.layoutError.visibility = View.GONE
        controllerView.binding.mask.setBackgroundColor(itemView.resources.getColor(ColorRes.c_transparent))
        horizontalController?.binding?.layoutError?.visibility = View.GONE
    }

    /**
     * 等待播放器开始播放后，根据状态上报重新播放或暂停
     */
    private fun resumePlayIfNeeded(holder: DetailViewHolder) {
        // Runs on the main thread after awaitPlaying; with background playback running, or no
        // content, nothing happens. Otherwise playback continues if the adapter says so and is
        // tracked as a restart, or else the player pauses.
        holder.scope.launch(Dispatchers.Main.immediate) {
            val hasContent = holder.currentPlayer?.awaitPlaying() ?: false
            if (hasContent && !PlayBackService.isRunning()) {
                if(holder.detailViewModel.shouldResumePlay()){
                    TrackPlay.reStartPlay(true)
                }else{
                    holder.currentPlayer?.pause()
                }
            }
        }
    }

    /**
     * 设置播放器信息回调
     */
    private fun setupInfoListener(): IMediaPlayer.OnInfoListener? {
        // Returns null without a player; onSurfaceReady then takes the fresh-bind path.
        val currentPlayer = currentPlayer ?: return null
        val listener = object : IMediaPlayer.OnInfoListener {
            override fun onInfo(
                player: IMediaPlayer?,
                what: Int,
                extra: Any
            ): Boolean {
                // 只处理当前激活播放器的 onInfo，忽略兄弟 holder
                val currentHolder = detailViewModel.currentHolder
                // Events reaching a card that is not current return false with nothing done.
                if (currentHolder == null || currentHolder.bindingAdapterPosition != bindingAdapterPosition) return false
                Log.d(
                    "VideoDetailCard",
                    "onInfo: , what = $what, extra = $extra"
                )
                when (what) {

                    Constant.INFO_PLAYBACK_STATE_CHANGED -> {            // 状态变化
                        // extra is cast without a check, so this code must carry an Int and
                        // INFO_IS_PLAYING_CHANGED a Boolean.
                        val state = extra as Int
                        Log.d(
                            "VideoDetailCard",
                            "onInfo:INFO_PLAYBACK_STATE_CHANGED $state "
                        )
                        // State 2 (buffering) switches the loading placeholder, the buffering flag,
                        // widget mute, egg visibility and the PiP playing flag on. State 3 switches
                        // them off, but only once the first frame is ready. Any other state only
                        // reports the buffer interval.

                        if (state == 2) {
                            setPlaceholderVisible(true)
                            playbackReady = true
                            CampaignWidgetManager.setPlayerMuted(true)
                            BrimeLinManager.updateVisibility(true)
                            PipManager.notifyPlayingChanged(true)
                            // 继续播放时恢复埋点计时
                            if (player?.playWhenReady == true) {
                                detailViewModel.resumeTracking()
                            } else {
                                // 未处于继续播放时报告缓冲时间间隔
                                detailViewModel.onExitPip()
                            }
                        } else if (state == 3 && isFrameReady) {
                            setPlaceholderVisible(false)
                            playbackReady = false
                            CampaignWidgetManager.setPlayerMuted(false)
                            BrimeLinManager.updateVisibility(false)
                            PipManager.notifyPlayingChanged(false)
                            detailViewModel.onExitPip()
                        } else {
                            detailViewModel.onExitPip()
                        }
                    }

                    Constant.INFO_IS_PLAYING_CHANGED -> {                 // 播放状态变化
                        val isPlaying = extra as Boolean
                        Log.d(
                            "VideoDetailCard",
                            "onInfo: INFO_IS_PLAYING_CHANGED isPlaying = $isPlaying"
                        )
                        // Each change of the playing flag updates the campaign widget,
                        // BrimeLinManager and play tracking. A start also hides the error view and
                        // pause button, keeps the screen on and reapplies play_speed when it holds
                        // a Float.
                        CampaignWidgetManager.setCampaignActive(isPlaying)
                        BrimeLinManager.setPlaying(isPlaying)
                        TrackPlay.playOrPause(isPlaying)
                        if (isPlaying) {
                            detailViewModel.setStartTime()  // 标记播放开始时间
                            hideNetworkError()
                            controllerView.hidePauseButton()
                            SleepTimer.keepScreenOn()
                            // 恢复播放速度
                            val speed = DataUtils.getInstance().getData("play_speed")
                            if (speed is Float) {
                                currentPlayer?.setPlaySpeed(speed)
                            }
                            detailViewModel.onExitPip()

                            // Posted so it runs after the current layout. A pending autoplay opens
                            // the comment from getCommentId when the host is not
                            // playback-restricted, and the flag is cleared either way.
                            videoContainer.post {
                                if (detailViewModel.pendingAutoPlay) {
                                    val ctx = itemView.context as PlayDetailActivity?
                                    if (ctx != null && !ctx.isPlaybackRestricted()) {
                                        detailViewModel.getCommentId()?.takeIf { it.isNotEmpty() }?.let { cid ->
                                            onCommentClick(cid)
                                            if (detailViewModel.isCommentDeleted() == true) {
                                                CustomToastUtil.showTop(ctx, "该评论已被删除")
                                            }
                                        }
                                    }
                                    detailViewModel.pendingAutoPlay = false
                                } }
                        }
                    }
                }
                return true
            }

        }
        currentPlayer.setOnInfoListener(listener)
        return listener
    }

    /**
     * 设置播放器准备完成回调
     */
    private fun setupPreparedListener(
        render: IRender,
        width: Int,
        height: Int
    ): IMediaPlayer.OnPreparedListener?{
        val currentPlayer = currentPlayer ?: return null
        // Each prepare resets playbackReady and runs onPlayerPrepared. It then marks the frame
        // ready at once, or first writes the new size to the episode and resizes the render view
        // on the container's next post.
        val listener = object : IMediaPlayer.OnPreparedListener {
            override fun onPrepared(player: IMediaPlayer?) {
                // 重置播放状态
                playbackReady = false
                // 重置状态
                onPlayerPrepared()
                // 计算尺寸，需要调整时同步到剧集实体并调整渲染视图
                val result = computeSizeAdjustment(width, height)
                if (result.needsResize) {
                    currentEpisode?.width = result.newWidth
                    currentEpisode?.height = result.newHeight
                    videoContainer.post {
                        resizeRender(render, result.newWidth, result.newHeight)
                        bindStartPlayButton(this@DetailViewHolder, isPortraitVideo())

                        adjustLicenseMargin(render.asView())
                        // 首帧就绪，进入剧集引导
                        setFrameReady(true)
                        onSeriesEntered()
                    }
                } else {
                    // 尺寸合适，直接显示
                    // 首帧就绪，进入剧集引导
                    setFrameReady(true)
                    onSeriesEntered()
                }
            }
        }
        currentPlayer.setOnPreparedListener(listener)
        return listener
    }

    fun onPlayPositionChanged(currentPosition: Long) {
        val topic = currentTopic ?: return
        val startSec = topic.showTime ?: return
        val durationSec = topic.showDuration ?: return

        // showTime and showDuration are in seconds. Example: showTime 30 and showDuration 10 show
        // the card from 30 s to 40 s inclusive; a position of 35_500 ms is second 35 and in range.
        val currentSec = currentPosition / 1000
        val inRange = currentSec >= startSec && currentSec <= (startSec + durationSec)

        if (!inRange) {
            hideSideControls()
            return
        }

        // The topic card needs the local danmaku switch to be on
        val prefs = DanmakuPrefs
        if (!prefs.getLocalSwitch()) {
            hideSideControls()
            return
        }

        // Hide while the user is interacting
        if (isInteracting) {
            hideSideControls()
            return
        }

        // Hide when the card is not in the viewport
        if (!isInViewport) {
            hideSideControls()
            return
        }

        // Leave the cards alone in clear mode or while the PK vote is shown
        if (controllerView.isClearMode || isPkVoteVisible) {
            return
        }

        // Apply viewing mode visibility based on DanmakuPrefs state
        when {
            // Partial display shows the centre card. Full display fades out the mask, title,
            // description, pay tips, input button and labels, and fades in the bottom card.
            prefs.isPartialDisplay -> {
                controllerView.binding.pkVoteCenter.visibility = View.VISIBLE
            }
            prefs.isFullDisplay -> {
                // Full display: fade out the overlapping UI, fade in the PK vote bottom card
                fadeOut(controllerView.binding.mask)
                fadeOut(controllerView.binding.linearTitle)
                fadeOut(controllerView.binding.layoutDescribe)
                fadeOut(controllerView.binding.payTips.root)
                fadeOut(controllerView.binding.btnDanmakuInput)
                fadeOut(controllerView.binding.aiGeneratedContent)
                fadeOut(controllerView.binding.labelStartWatch)
                fadeIn(controllerView.binding.pkVoteBottom)
            }
        }

        // Track topic card exposure
        scope.launch {
            // Every call that passes the checks above sends one exposure event; showControls,
            // setControlsMode and the position loop all call this method.
            val params = mutableMapOf<String, Any>()
            params["popup_type"] = "bullet_topic_vote"
            params["page"] = "detail"
            episode?.toTrackParams()?.let { params.putAll(it) }
            OneTrackAnalytics.track("function_popup_expose", params)
        }
    }

    /** Hide the next-episode hint */
    fun hideBottomControls() = setEpisodeHintVisible(false)

    fun isUpdatable(): Boolean = isPendingRefresh

    /** Hooks up the start-play button of [holder]; hides this card's button when [visible] is false. */
    fun bindStartPlayButton(holder: DetailViewHolder, visible: Boolean) {
        // Only pageType 1 uses the start-play button. With visible false this card's button hides;
        // with true the passed holder's button opens that holder's full screen, and its visibility
        // is left as it is.
        if (detailViewModel.pageType != 1) return
        if (!visible) {
            controllerView.binding.btnStartPlay.visibility = View.GONE
            return
        }
        holder.controllerView.binding.btnStartPlay.setOnClickListener { holder.onFullScreenClick(it) }
    }

    fun openHorizontalComment() {
        // Offline taps show a toast and stop; guardedAction with this key wraps the opening of the
        // dialog.
        if (!NetworkUtils.isConnected()) {
            CustomToastUtil.showTop(itemView.context, "\u5f53\u524d\u65e0\u7f51\u7edc", Toast.LENGTH_SHORT)
            return
        }
        guardedAction("VideoDetailCard-horizontalComment") {
            showCommentDialog()
        }
    }

    fun bindTopicVote() {
        // Hide the side cards and drop the previous topic before reading the new topic data
        hideSideControls()
        currentTopic = null

        // No topic vote in teenager mode or when danmaku display is off
        if (SettingUtils.Setting.isTeenagerMode) return
        val prefs = DanmakuPrefs
        // The cards need danmaku enabled, expanded mode and the local switch; otherwise
        // currentTopic stays null.
        if (!prefs.isDanmakuEnabled || !prefs.isExpandedMode || !prefs.getLocalSwitch()) return

        val topicInfo = detailViewModel.viewModel.currentDramaInfo?.topicInfo

        val options = topicInfo?.optionList
        // Only a named topic with exactly two options qualifies, and only when its episodeId
        // matches the bound episode; everything down to the listeners sits inside that check.
        if (topicInfo?.topicName != null && options != null && options.size == 2) {
            // Verify this topic belongs to the current episode
            if (topicInfo.episodeId == currentEpisode?.episodeOneId) {
                currentTopic = topicInfo

            // Populate normal vote
            controllerView.binding.pkVoteCenter.title.value = topicInfo.topicName ?: ""
            controllerView.binding.pkVoteCenter.yesText.value = options[0].optionDesc ?: ""
            controllerView.binding.pkVoteCenter.noText.value = options[1].optionDesc ?: ""
            controllerView.binding.pkVoteCenter.yes.value = options[0].choiceCount ?: 0
            controllerView.binding.pkVoteCenter.no.value = options[1].choiceCount ?: 0

            // Populate PK vote
            controllerView.binding.pkVoteBottom.title.value = topicInfo.topicName ?: ""
            controllerView.binding.pkVoteBottom.yesText.value = options[0].optionDesc ?: ""
            controllerView.binding.pkVoteBottom.noText.value = options[1].optionDesc ?: ""
            controllerView.binding.pkVoteBottom.yes.value = options[0].choiceCount ?: 0
            controllerView.binding.pkVoteBottom.no.value = options[1].choiceCount ?: 0

            // A server choice of 1 or 2 is shown as it is. Without one, a locally cached vote is
            // shown and its option gets one more count. Example: cached 1 with 40 yes votes shows
            // 41.
            val holder = this
            // Restore the previous vote state
            when (topicInfo.choice) {
                1 -> {
                    controllerView.binding.pkVoteCenter.voteState.value = VoteState.SELECTED_YES
                    controllerView.binding.pkVoteBottom.voteState.value = VoteState.SELECTED_YES
                }
                2 -> {
                    controllerView.binding.pkVoteCenter.voteState.value = VoteState.SELECTED_NO
                    controllerView.binding.pkVoteBottom.voteState.value = VoteState.SELECTED_NO
                }
                else -> {
                    // No server-side choice: fall back to the locally cached vote
                    val cachedChoice = DanmakuPrefs.getSettingsDb().decodeInt("pk_vote_${topicInfo.topicId}", 0)
                    if (cachedChoice == 1) {
                        controllerView.binding.pkVoteCenter.voteState.value = VoteState.SELECTED_YES
                        controllerView.binding.pkVoteBottom.voteState.value = VoteState.SELECTED_YES
                        controllerView.binding.pkVoteCenter.yes.value = controllerView.binding.pkVoteCenter.yes.value + 1
                        controllerView.binding.pkVoteBottom.yes.value = controllerView.binding.pkVoteBottom.yes.value + 1
                    } else if (cachedChoice == 2) {
                        controllerView.binding.pkVoteCenter.voteState.value = VoteState.SELECTED_NO
                        controllerView.binding.pkVoteBottom.voteState.value = VoteState.SELECTED_NO
                        controllerView.binding.pkVoteCenter.no.value = controllerView.binding.pkVoteCenter.no.value + 1
                        controllerView.binding.pkVoteBottom.no.value = controllerView.binding.pkVoteBottom.no.value + 1
                    }
                }
            }
            // Normal vote: choice on click
            controllerView.binding.pkVoteCenter.onVoteYesListener = {
                holder.voteFirstOption(options, topicInfo)
            }
            // The centre card votes with the options captured at bind time, while the bottom
            // card's handlers go through onVoteYes and onVoteNo, which read currentTopic.
            controllerView.binding.pkVoteCenter.onVoteNoListener = {
                holder.voteSecondOption(options, topicInfo)
            }
            controllerView.binding.pkVoteCenter.onCloseListener = {
                holder.onTopicClosed()
            }
            // PK vote: choice on click
            controllerView.binding.pkVoteBottom.onVoteYesListener = {
                holder.onVoteYes()
            }
            controllerView.binding.pkVoteBottom.onVoteNoListener = {
                holder.onVoteNo()
            }
            controllerView.binding.pkVoteBottom.onCloseListener = {
                holder.onVoteClose()
            }
            // A listener is added on each bind; a hidden panel hides the cards.
            prefs.addListener { enabled ->
                holder.onPanelVisibilityChanged(enabled)
            }
            }
        }
    }

    fun pausePlayback() {
        // Shows the pause button and invokes onClose, as handleSingleTap's play path also does.
        currentPlayer?.pause()
        controllerView.showPauseButton()
        detailViewModel.onClose?.invoke()
    }

    override fun setPlaceholderVisible(visible: Boolean) {
        // The loading animation replaces the seek bar while visible, and the landscape controller
        // shows its own loading state.
        if (visible) {
            controllerView.binding.seekbar.visibility = View.INVISIBLE
            controllerView.binding.lottieLoading.visibility = View.VISIBLE
            controllerView.binding.lottieLoading.playAnimation()
        } else {
            controllerView.binding.seekbar.visibility = View.VISIBLE
            controllerView.binding.lottieLoading.visibility = View.GONE
            controllerView.binding.lottieLoading.cancelAnimation()
        }
        horizontalController?.setEpisodeLoading(visible)
    }

    fun setClearScreenIcon(enabled: Boolean) {
        lottieView?.let {
            it.setAnimation(if (enabled) RawRes.clear_screen_on else RawRes.clear_screen_off)
            it.playAnimation()
        }
    }

    /**
     * When playback has ended on this active card, clear the ended flag and refresh the card
     * if the current drama belongs to a series.
     */
    fun onSeriesEntered() {
        // Acts only for the current, active card after the adapter flagged playback complete; the
        // flag is cleared even when the drama has no series id.
        if (!detailViewModel.isPlayComplete || detailViewModel.currentHolder !== this || !isActive) return
        val currSeries = detailViewModel.viewModel.currentDramaInfo?.seriesDramaId
        detailViewModel.isPlayComplete = false
        if (!currSeries.isNullOrEmpty()) {
            val holder = this
            videoContainer.post { holder.showGuideIfCurrent() }
        }
    }

    /**
     * Resize the video view to the size the attach mode computes for the current video
     * and container.
     */
    fun adjustControllerViewHeight() {
        val player = currentPlayer ?: return
        val videoWidth = player.videoWidth
        val videoHeight = (currentPlayer ?: return).videoHeight
        // Zero sizes, from a player without video size or a container not yet laid out, end the
        // call.
        if (videoWidth <= 0 || videoHeight <= 0) return

        val screenWidth = videoContainer.width
        val screenHeight = videoContainer.height
        if (screenWidth <= 0 || screenHeight <= 0) return

        val size = IntArray(2)
        DefaultAttachMode(getVideoDisplayMode()).getSize(size, screenWidth, screenHeight, videoWidth, videoHeight)
        val ctrlWidth = size[0]
        val ctrlHeight = size[1]

        val videoView = lastChildView
        if (videoView != null && ctrlWidth > 0 && ctrlHeight > 0) {
            val videoLp = videoView.layoutParams
            videoLp.width = ctrlWidth
            videoLp.height = ctrlHeight
            videoView.layoutParams = videoLp
            // Hand the texture view to the surface again after resizing
            (videoView as? android.view.TextureView)?.let { tv ->
                setSurface?.setTextureView(tv)
            }
        }
    }

    /**
     * Switch the cards of the same video (and portrait cards) between the portrait and the
     * landscape controller. Cards other than this one release their player.
     */
    fun switchOrientation(isLandscape: Boolean) {
        // Cards with the same video id, and every card that isPortraitVideo accepts, switch
        // together.
        val holders = detailViewModel.attachedHolders.filter { it.videoId == videoId || it.isPortraitVideo() }
        for (holder in holders) {
            if (isLandscape) {
                holder.setVideoBottomMargin(false)
                holder.controllerView.visibility = View.GONE
                holder.mDanmakuComposeView.visibility = View.GONE
                holder.horizontalController?.visibility = View.VISIBLE
                holder.horizontalController?.onShow()
            } else {
                holder.setVideoBottomMargin(true)
                holder.controllerView.visibility = View.VISIBLE
                holder.controllerView.onShow()
                holder.horizontalController?.visibility = View.GONE
                holder.horizontalController?.onHide()
                holder.mDanmakuComposeView.visibility = View.VISIBLE
                bindStartPlayButton(holder, isPortraitVideo())
            }
            holder.currentEpisode?.let { holder.showPaymentView(it) }
            // This card keeps its player and refits its container after the change; every other
            // card switched here releases its player and drops its render views.
            if (holder == this) {
                holder.itemView.post { fillContainerAndResize() }
                continue
            }
            holder.releasePlayer()
            holder.videoContainer.removeAllViews()
        }
    }

    fun showPaymentView(item: ShortVideoEpisodeVOEntity) {
        // 若当前片段为付费集，tvSeekProgress 作为"未解锁付费引导"展示
        if (item.payStatus == 2) {
            // 竖屏复用 tvSeekProgress
            controllerView.binding.tvSeekProgress.visibility = View.VISIBLE
            // The portrait stub gets the unlock content, whose long press opens the pay guide.
            controllerView.binding.payGuideStub.setContent {
                PayUnlockDialogContent(
                    url = item.vertPoster ?: "",
                    showHint = item.freeUnlock,
                    onLongClick = {
                        showPayGuide(item)
                    }
                )
            }
            // 横屏时在横屏控制器中展示
            if (isPortraitVideo()) {
                // Only cards that isPortraitVideo accepts can have a landscape controller, so only
                // they get the landscape unlock content; unlocking switches back to portrait
                // first.
                horizontalController?.binding?.payGuideStub?.visibility =
                    View.VISIBLE
                horizontalController?.binding?.payGuideStub?.setContent {
                    HorizontalPayUnlockContent(
                        text = "第${item.playOrder}集 · ${item.title}",
                        imageUrl = item.vertPoster ?: "",
                        enabled = item.freeUnlock,
                        onUnlock = { showPayGuideInPortrait(item) },
                        onClose = { performHorizontalAction() }
                    )

                }
            }
        } else {
            // Any other payStatus hides both guides.
            controllerView.binding.tvSeekProgress.visibility = View.GONE
            horizontalController?.binding?.payGuideStub?.visibility =
                View.GONE
        }
    }

    /** Clear/unclear mode toggle: hide/show danmaku + controller overlays */
    fun setControlsMode(clear: Boolean) {
        // The danmaku layer goes to alpha 0 rather than being hidden, so its composition and sync
        // loop keep running.
        if (clear) {
            hideBottomControls()
            controllerView.binding.mask.visibility = View.GONE
            controllerView.binding.linearTitle.visibility = View.GONE
            controllerView.binding.layoutDescribe.visibility = View.GONE
            controllerView.binding.layoutBottom.visibility = View.GONE
            controllerView.binding.payTips.root.visibility = View.GONE
            controllerView.binding.btnDanmakuInput.visibility = View.GONE
            controllerView.binding.aiGeneratedContent.visibility = View.GONE
            controllerView.binding.labelStartWatch.visibility = View.GONE
            mDanmakuComposeView.alpha = 0f
            // Disable the description texts while cleared
            controllerView.binding.layoutDescribe.apply {
                tvDesc.isEnabled = false
                tvExpand.isEnabled = false
            }
            // Hide vote cards in clear-screen mode
            controllerView.binding.pkVoteCenter.visibility = View.GONE
            controllerView.binding.pkVoteBottom.visibility = View.GONE
        } else {
            controllerView.binding.mask.visibility = View.VISIBLE
            controllerView.binding.linearTitle.visibility = View.VISIBLE
            controllerView.refreshSeriesLabel()
            controllerView.binding.layoutDescribe.visibility = View.VISIBLE
            controllerView.binding.layoutBottom.visibility = View.VISIBLE
            // Evaluate payment banner eligibility when exiting clear-screen mode
            controllerView.binding.payTips.root.visibility = if (currentEpisode?.showPayTip ?: false) View.VISIBLE else View.GONE
            // Respect danmaku input switch
            controllerView.binding.btnDanmakuInput.visibility = if (DanmakuPrefs.getSwitchState().value && DanmakuPrefs.isDanmakuEnabled && !SettingUtils.Setting.isTeenagerMode) View.VISIBLE else View.GONE
            controllerView.setAigc(currentEpisode?.aigc ?: 0)
            mDanmakuComposeView.alpha = 1f
            controllerView.binding.layoutDescribe.apply {
                tvDesc.isEnabled = true
                tvExpand.isEnabled = true
            }
            // Leaving clear mode asks the adapter to refresh its pending start, then re-checks the
            // topic card and the next-drama hint.
            detailViewModel.refreshPendingStart()
            // Re-evaluate the topic card for the current playback position
            onPlayPositionChanged(currentPlayer?.currentPosition ?: 0L)
        }
        controllerView.setClearMode(clear)

        // Refresh the next-episode hint when leaving clear mode
        if (!clear) refreshNextEpisodeHint()
    }

    override fun clearPlayer() {
        LogUtils.iTag("VideoDetailCard", "clearPlayer($playerKey)")
        // After the base clear, the danmaku model is released, and every attached holder, this one
        // included, stops its orientation listener and releases its player; runCatching keeps a
        // failing disable from stopping the loop.
        super.clearPlayer()
        releaseDanmaku()
        for (holder in detailViewModel.attachedHolders) {
            runCatching { holder.orientationListener.disable() }
            holder.releasePlayer()
        }
    }

    fun toggleCollect(episodeEntity: ShortVideoEpisodeVOEntity, isDoubleClick: Boolean) {

        // Offline taps only toast. The local state flips first, before likeRepository and the
        // adapter are told; the count moves by one and updateCollectCount clamps it at 0, so
        // uncollecting at 0 stays at 0.
        if (!NetworkUtils.isConnected()) {
            CustomToastUtil.showTop(itemView.context, "当前无网络", 0)
            return
        }

        setCollected(!isCollected)
        controllerView.binding.btnCollect.setCollected(isCollected, true)

        val isLandscape =
            controllerView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isCollected) {
            updateCollectCount(collectCount + 1)
            likeRepository?.onCollect(videoId, episodeEntity.episodeOneId, episodeEntity.playOrder, collectCount)
            detailViewModel.playbackController?.setExpandedState(true)
            // Landscape uses an overlay toast. Portrait shows an action toast whose button runs
            // onCollectSuccess, plus an expose track through trackExposeOnce.
            if (isLandscape) {
                CustomToastUtil.showOverlayTop(
                    itemView.context,
                    itemView.context.getString(Strings.like_successfully),
                    0,
                    11,
                )

            } else {
                detailViewModel.viewModel.viewModelScope.launch {
                    detailViewModel.trackExposeOnce(
                        trackId = "ZZZErWh6GD4FB",
                        pageName = DramaDetail,
                        content = DramaEpisode,
                        dramaId = videoId,
                    )
                }
                CustomToastUtil.showActionToast(itemView.context, Strings.like_successfully, Strings.view_collect, {
                    onCollectSuccess()
                }, 0)
            }
        } else {
            updateCollectCount(collectCount - 1)
            likeRepository?.onUncollect(videoId, episodeEntity.episodeOneId)
            detailViewModel.playbackController?.setExpandedState(false)
            if (isLandscape) {
                CustomToastUtil.showOverlayTop(
                    itemView.context,
                    itemView.context.getString(Strings.has_cancelled_like),
                    0,
                    11,
                )
            } else {
                CustomToastUtil.showTop(itemView.context, Strings.has_cancelled_like, 0)
            }
        }


        // The adapter refreshes the collect state 100 ms later on the main thread.
        scope.launch(Dispatchers.Main) {
            delay(100)
            detailViewModel.refreshCollectState()
        }

        detailViewModel.getOrCreateCoverLoader(itemView.context)
            ?.updateCollectState(videoId.orEmpty(), isCollected, collectCount)

        // The click track records orientation, click and action type, page info and the episode's
        // params on scope.
        scope.launch {
            val orientation = when (itemView.context.resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> "Portrait"
                Configuration.ORIENTATION_LANDSCAPE -> "Landscape"
                Configuration.ORIENTATION_UNDEFINED -> "Undefined"
                else -> "Undefined"
            }
            val lastPageInfo = OneTrackAnalytics.lastPageInfo()
            val trackParams = this@DetailViewHolder.currentEpisode?.toTrackParams()
            val params = buildMap<String, Any?> {
                put("click_type", if (isCollected) "collect" else "uncollect")
                put("item_chapter", this@DetailViewHolder.currentEpisode?.playOrder.toString())
                put("item_position", detailViewModel.itemPosition)
                put("page", lastPageInfo?.get("page"))
                put("from_page", lastPageInfo?.get("from_page"))
                detailViewModel.viewModel.traceKv?.takeIf { it.isNotEmpty() }?.let { put("traceKv", it) }

                put("screen_status", orientation)
                put("action_type", if (isDoubleClick) "double_click" else "icon_click")

                trackParams?.let { putAll(it) }
            }
            OneTrackAnalytics.track("content_item_collect", params)
        }
    }

    fun bindClickListeners(episodeEntity: ShortVideoEpisodeVOEntity) {
        // Rebinds the listeners for the given episode; the share and comment counts come from
        // currentEpisode.
        controllerView.binding.videoDetailView.setOnClickListener { onEpisodeSelectClick(it) }
        controllerView.binding.layoutDescribe.setOnClickListener { onIntroClick(it) }
        controllerView.binding.layoutDescribe.post {
            expandDescriptionTouchArea(controllerView.binding.layoutDescribe)
        }
        controllerView.binding.btnShare.setShareCount(currentEpisode?.shareCount ?: 0)
        controllerView.binding.btnShare.setOnClickListener { onShareClick(episodeEntity, it) }
        controllerView.binding.btnCollect.setCollected(isCollected)
        controllerView.binding.btnCollect.setOnClickListener { onCollectClick(episodeEntity, it) }
        horizontalController?.binding?.ivHorizontalCollect?.apply {
            setImageDrawable(
                ResourcesCompat.getDrawable(
                    itemView.context.resources,
                    if (isCollected) DrawableRes2.immersive_collect_yellow else DrawableRes2.immersive_collect,
                    null
                )
            )
        }
        horizontalController?.binding?.ivHorizontalCollect?.setOnClickListener {
            onCollectClick(episodeEntity, it)
        }
        val commentCount = currentEpisode?.commentCount ?: 0
        controllerView.binding.btnComment.setCommentCount(commentCount)
        controllerView.binding.btnComment.setOnClickListener {
            onCommentClick(null)
        }
        horizontalController?.binding?.tvHorizontalComment?.apply {
            // With zero comments the label shows prompt text; otherwise it shows the count.
            if (commentCount == 0) {
                text = "抢首评"
            } else {
                text = commentCount.toString()
            }
        }
        horizontalController?.binding?.constraintHoriComment?.apply {
            setOnClickListener {
                onHorizontalCommentClick(it)
            }
        }
        horizontalController?.binding?.landCommentBtn?.apply {
            setOnClickListener {
                onHorizontalCommentClick(it)
            }
        }
        controllerView.binding.ivAllVideo.setOnClickListener { onEpisodeListClick(it) }
        controllerView.binding.layoutCollectGuide.rootView.setOnClickListener { onCollectClick(episodeEntity, it) }
        horizontalController?.binding?.payTips?.rootView?.apply {
            setOnClickListener { onPayGuideClick(it) }
        }
        updateRecommendTitle()

        controllerView.binding.clearModeButton.setOnClickListener { onClearScreenClick(it) }
        horizontalController?.binding?.btnRetry?.apply {
            setOnClickListener { onRetry() }
        }
        controllerView.binding.btnRetry.setOnClickListener { onRetry() }
        controllerView.binding.layoutEnterEpisodes.setOnClickListener { onEpisodeClick(it) }

        controllerView.binding.ivMore.setOnClickListener { onSpeedClick(it) }
    }

    fun refreshPlayer(isMuted: Boolean = false) {
        // A finishing or destroyed activity gets no new player. The old player is always released,
        // and a new one is built only with an episode. Disabling and then enabling the orientation
        // listener restarts it, each step wrapped in runCatching.
        if ((itemView.context as? Activity)?.isFinishing == true) {
            return
        }
        if ((itemView.context as? Activity)?.isDestroyed == true) {
            return
        }
        LogUtils.iTag(TAG, "refreshPlayer($playerKey)")
        releasePlayer()
        if (currentEpisode != null) {
            this.isMuted = isMuted
            initPlayer()
        }
        runCatching { orientationListener.disable() }
        runCatching { orientationListener.enable() }
        if (isPortraitVideo() && !PipService.isRunning() && !PlayBackService.isRunning() && detailViewModel.preventAutoNext == 1) {
            reportFullScreenExpose()
        }
        trackRelatedDramaExpose()
    }

    fun unselect() {
        LogUtils.iTag(TAG, "unselect($playerKey)")

        // Leaving the card: it stops counting as in view, resets isMuted to true, destroys the PiP
        // helper, stops the rating managers and the position loop, disables the sensor and hides
        // the topic cards.
        isInViewport = false
        selectedState.value = false
        isMuted = true
        PictureInPictureHelper.getInstance(itemView.context).destroy()
        controllerView.onRatingResume()
        horizontalController?.stopRatingManager()
        cancelUpdate()
        runCatching { orientationListener.disable() }
        controllerView.showHotCommentDescription()
        controllerView.updateCollectGuide(false)
        pendingJob?.cancel()
        hideSideControls()
    }

    /**
     * The base class drives the progress loop through this runnable.
     */
    override val updateRunnable: Runnable
        get() = positionRunnable

    fun updateRecommendTitle() {

        // Example: playLength 120 gives 120_000 ms; at 112_000 ms, 8_000 ms remain, inside
        // 1..10000, so with the other conditions met the hint names the next season or the next
        // drama.
        val recommendDramaDetailResult =
            detailViewModel.viewModel.recommendDramaDetailResult.value
        val currentPlayer = currentPlayer
        val position = currentPlayer?.currentPosition ?: 0L
        val videoDuration = (currentEpisode?.playLength ?: 0) * 1000L
        val remainingTime = videoDuration - position

        // The next-drama hint shows only during the last 10 seconds of playback
        val cond = isInViewport
                && videoDuration > 0
                && position > 0
                && recommendDramaDetailResult != null
                && recommendDramaDetailResult.recommendSeriesDramaExp
                && isInSeries
                && remainingTime in 1L..10000L
                && !isInteracting
                && !isPendingRefresh
                && detailViewModel.viewModel.isClearMode.value != true

        // The title text changes only when the hint shows; setEpisodeHintVisible runs either way.
        if (cond) {
            val recommendDramaTitle = recommendDramaDetailResult.title
            controllerView.binding.tvRelatedHotDrama.text =
                if (recommendDramaDetailResult.isRecommendSeriesDrama) {
                    "即将播放下一季《${recommendDramaTitle}》"
                } else {
                    "即将播放下部剧《${recommendDramaTitle}》"
                }
        }
        setEpisodeHintVisible(cond)
    }

    fun releaseDanmaku() {
        // Clears the list, calls onCleared and drops the reference, so the next
        // getOrCreateDanmakuViewModel call builds a new model.
        danmakuViewModel?.clearShowDanmakuList()
        danmakuViewModel?.onCleared()
        danmakuViewModel = null
    }

    fun adjustLicenseMargin(renderView: View) {
        // Only preventAutoNext 1 moves the license.
        if (detailViewModel.preventAutoNext != 1) {
            return
        }
        // Cards that isPortraitVideo accepts follow the render view and then take a fixed margin:
        // 96 dp for payStatus 2, otherwise, after a post, 96 dp with an ad shown or 144 raw
        // pixels. Other cards use 96 dp.
        if (isPortraitVideo()) {
            placeLicenseWhenLaidOut(renderView)
            if (currentEpisode?.payStatus == 2) {
                controllerView.binding.tvLicense.apply {
                    visibility = View.VISIBLE
                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        topMargin = ConvertUtils.dp2px(96f)
                    }
                }
            } else {
                renderView.post {
                    controllerView.binding.tvLicense.apply {
                        visibility = View.VISIBLE
                        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                            val margin = if (isAdShown) ConvertUtils.dp2px(96f) else 144
                            topMargin = margin
                        }
                    }
                }
            }
        } else {
            controllerView.binding.tvLicense.apply {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = ConvertUtils.dp2px(96f)
                }
            }
        }
    }

    /** The render view on top of the video container (the picture-in-picture window takes it). */
    @JvmName("lastChildViewOrNull")
    fun getLastChildView(): View? = lastChildView

    fun startSizeAnimation(
        isPreload: Boolean
    ) {
        // Runs only with a target size and a render view, and never on square screens. The
        // animation goes from the container's current size to the target; preload takes 200 ms,
        // and otherwise a 0 ms duration jumps to the end.
        if (targetWidth > 0 && targetHeight > 0 && lastChildView != null) {
            if (AppHelper.isSquareScreen()) {
                return
            }
            animFrame = 0
            animating = false
            val initialWidth = videoContainer.width
            val initialHeight = videoContainer.height
            val endWidth = targetWidth
            val endHeight = targetHeight
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = if (isPreload) 200L else 0L
                addUpdateListener {
                    onSizeAnimationUpdate(
                        initialWidth,
                        endWidth,
                        initialHeight,
                        endHeight,
                        this@apply
                    )
                }

            }.start()
        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshNextEpisodeHint() {
        // Unlike updateRecommendTitle, this checks isActive instead of the viewport, isInSeries
        // and clear mode; the window is the same, 1 to 10_000 ms left. The escaped text is picked
        // by isRecommendSeriesDrama.
        val data = detailViewModel.viewModel.recommendDramaDetailResult.value
        val currentPosition = currentPlayer?.currentPosition ?: 0L
        val totalLength = (currentEpisode?.playLength ?: 0) * 1000L
        val remaining = totalLength - currentPosition
        val shouldShow = data != null
                && data.recommendSeriesDramaExp
                && isActive
                && remaining in 1L..<10_001L
                && !isInteracting
                && !isPendingRefresh
        if (shouldShow) {
            val name = data.title
            controllerView.binding.tvNextSeriesName.text = if (data.isRecommendSeriesDrama) {
                "\u5373\u5c06\u64AD\u653E\u4E0B\u4E00\u5B63\u300A$name\u300B"
            } else {
                "\u5373\u5C06\u64AD\u653E\u4E0B\u90E8\u5267\u300A${name}\u300B"
            }
        }
        setEpisodeHintVisible(shouldShow)
    }

    fun setEpisodeHintVisible(visible: Boolean) {
        // Here 0 and 8 are View.VISIBLE and View.GONE. Only a change from hidden to visible fades
        // the hint in over 250 ms from 8 dp below, reloads recommendations and tracks one
        // exposure, and a call while it is visible does nothing. Hiding cancels any fade and
        // resets alpha and offset.
        val layoutEnterEpisodes = controllerView.binding.layoutEnterEpisodes
        if (visible) {
            if (layoutEnterEpisodes.visibility != 0) {
                layoutEnterEpisodes.animate().cancel()
                layoutEnterEpisodes.alpha = 0f
                layoutEnterEpisodes.translationY = ConvertUtils.dp2px(8f).toFloat()
                layoutEnterEpisodes.visibility = 0
                val hostActivity = itemView.context as? PlayDetailActivity
                if (hostActivity != null) {
                    hostActivity.reloadRecommendations()
                }
                layoutEnterEpisodes.animate().alpha(1f).translationY(0f).setDuration(250L).start()
                scope.launch {
                    NextEpisodeExposeTracker().track()
                }
                return
            }
            return
        }
        layoutEnterEpisodes.animate().cancel()
        layoutEnterEpisodes.visibility = 8
        layoutEnterEpisodes.alpha = 1f
        layoutEnterEpisodes.translationY = 0f
    }

    /**
     * Taken from the episode entity, with 0 for either side when there is no episode.
     */
    override val videoSize: Pair<Int, Int>
        get() = Pair(currentEpisode?.width ?: 0, currentEpisode?.height ?: 0)

    override fun setVideoSize(size: Pair<Int, Int>) {
        // Only forwards the size to PipManager.
        PipManager.setSize(size.first, size.second)
    }

    override val playerKey: String
        get() {
            // Example: oneId abc and playOrder 3 give detail-abc-3; without an episode the
            // template writes null for both.
            val e = currentEpisode
            return "detail-${e?.oneId}-${e?.playOrder}"
        }

    fun bind(episode: ShortVideoEpisodeVOEntity?) {
        currentEpisode = episode
    }

    override fun reCreate() {
        // A finishing or destroyed activity, or a missing episode, skips the base re-creation.
        val activity = itemView.context as? Activity
        if (activity != null && activity.isFinishing) return
        if (activity != null && activity.isDestroyed) return
        LogUtils.iTag("VideoDetailCard", "reCreate")
        if (currentEpisode != null) {
            super.reCreate()
        }
    }

    fun applyResolution() {
        // Passes the key of the clarity list to the player.
        currentPlayer?.setResolution(buildListKey(currentEpisode?.videoClarityList))
    }

    fun selectCard() {
        LogUtils.iTag("VideoDetailCard", "select($playerKey)")
        // Marks the card in view and restarts the loop. From playOrder 4 on, onNext is invoked. A
        // drama payStatus of 6 stores an unlock flag keyed by video id in DataUtils, and 2 syncs
        // the adapter's drama offset.
        isInViewport = true
        selectedState.value = true
        if ((currentEpisode?.playOrder ?: 0) >= 4) {
            detailViewModel.onNext?.invoke()
        }
        isMuted = true
        restartUpdate()
        runCatching {
            orientationListener.enable()
        }
        if (isPortraitVideo() && !PipService.isRunning() && !PlayBackService.isRunning() && detailViewModel.preventAutoNext == 1) {
            reportFullScreenExpose()
        }
        trackRelatedDramaExpose()
        val dramaInfo = detailViewModel.viewModel.currentDramaInfo
        when {
            dramaInfo?.payStatus == 6 -> {
                DataUtils.getInstance().addData("play_detail_unlock" + videoId, true)
            }

            dramaInfo?.payStatus == 2 -> {
                detailViewModel.syncDramaOffset()
            }
        }
        // The clear-button exposure is tracked outside PiP and background play, and only when
        // preventAutoNext is 1.
        if (!PlayBackService.isRunning() && !PipService.isRunning() && detailViewModel.preventAutoNext == 1) {
            scope.launch {
                OneTrackAnalytics.track(
                    "function_button_expose", linkedMapOf(
                        "page" to "detail",
                        "button" to "play_clean",
                        "item_chapter" to episode?.playOrder
                    )
                )
            }
        }
        controllerView.setEpisodeData(currentEpisode)
        // The collect guide shows for uncollected episodes whose playOrder appears in
        // popupGuideTiming.
        if (!isCollected) {
            controllerView.updateCollectGuide(RemoteConfigManager.popupGuideTiming?.contains(currentEpisode?.playOrder) == true)
        }
        // Cards that isPortraitVideo rejects ask for orientation 1 unless preventAutoNext is 1.
        if (!isPortraitVideo() && detailViewModel.preventAutoNext != 1) {
            detailViewModel.changeOrientation(1)
        }
    }

    override fun onRenderCreated(render: IRender) {
        // Places the license as soon as a render view exists.
        adjustLicenseMargin(render.asView())
    }

    override fun onSurfaceReady(render: IRender, width: Int, height: Int) {
        // Without an episode the player is released at once.
        val e = currentEpisode ?: run {
            releasePlayer()
            return
        }
        isFrameReady = false
        // The colour effect is skipped after a 7001 retry, when hdr_switch is off, and on low-end
        // devices.
        if (!e.retryFrame && RemoteConfig.getBoolean("hdr_switch", false) && !AppHelper.isLowEndDevice()) {
            setSurface?.setGlEffect(listOf(selfColor))
        }
        val listener = setupPreparedListener(render, width, height)
        val infoListener = setupInfoListener()
        setupErrorListener()
        registerCompletionListener()
        // payStatus 2 gets no playback; the player is released at the end.
        if (e.payStatus != 2) {
            // A fresh bind happens unless a cached player was handed over and both listeners were
            // set. The data source is bound with the clarity key and its url key, and the download
            // cache key is passed only when isLoginWithBlock is true.
            if (!hasRecommendPlayer || listener == null || infoListener == null) {
                detailViewModel.clearBackground()
                // An empty clarity list is filled by decrypting the vtoken, when the pay model can
                // decrypt and a token exists.
                if (e.videoClarityList.isEmpty() && detailViewModel.payViewModel.canDecrypt() && !e.vtoken.isNullOrEmpty()) {
                    detailViewModel.payViewModel.decryptAfterPay(e.vtoken!!)
                        ?.let { e.videoClarityList = it }
                }
                val k = buildListKey(e.videoClarityList)
                bindDataSource(
                    e.oneId ?: "",
                    k, getUrlKey(k),
                    if (AccountManager.isLoginWithBlock()) VideoDownloadCache.episodeKey(e) else ""
                )
                scope.launch {
                    // A known progress for this episode starts playback directly; otherwise the saved history is loaded first.
                    val keyMap = detailViewModel.episodeProgressMap()[e.playOrder]
                    if (keyMap != null) {
                        launch(Dispatchers.Main) {
                            startPlayer()
                        }
                    } else {
                        val seekPosition = CollectAndHistoryManager.loadPlayHistory(e.oneId ?: "")
                        launch(Dispatchers.Main) {
                            seekAndStart(seekPosition, e)
                        }
                    }
                }
                return
            }
            // With a handed-over player, its prepared and playing callbacks are replayed by hand,
            // the video is resized after 100 ms, and the handover flag is cleared.
            listener.onPrepared(currentPlayer)
            infoListener.onInfo(
                currentPlayer, Constant.INFO_IS_PLAYING_CHANGED,
                currentPlayer?.isPlaying == true
            )
            itemView.postDelayed({ adjustControllerViewHeight() }, 100L)

            hasRecommendPlayer = false
            return
        }
        releasePlayer()
    }

    override fun releasePlayer() {
        LogUtils.iTag("VideoDetailCard", "releasePlayer($bindingAdapterPosition)")
        // Stops the loop and cancels every coroutine on scope, then makes a new scope so that
        // later launches still run.
        super.releasePlayer()
        cancelUpdate()
        scope.cancel()
        scope = CoroutineScope(Dispatchers.Default)
    }

    @JvmName("applyCollected")
    fun setCollected(flag: Boolean) {
        // Updates the flag and icons without tracking or a count change; collecting also hides the
        // collect guide.
        isCollected = flag
        controllerView.binding.btnCollect.setCollected(flag)
        if (flag) {
            horizontalController?.binding?.ivHorizontalCollect?.setImageDrawable(
                itemView.context.resources.getDrawable(DrawableRes2.immersive_collect_yellow)
            )
            controllerView.updateCollectGuide(false)
        } else {
            horizontalController?.binding?.ivHorizontalCollect?.setImageDrawable(
                itemView.context.resources.getDrawable(DrawableRes2.immersive_collect)
            )
        }
    }

    fun updateCollectCount(i: Int) {
        // The count never drops below 0. The landscape label shows the collect text at 0 and the
        // formatted value of i otherwise.
        collectCount = max(0, i)
        controllerView.binding.btnCollect.setCollectCount(collectCount)
        if (collectCount == 0) {
            horizontalController?.binding?.tvHorizontalCollect?.text =
                controllerView.context.getString(Strings.collect)
        } else {
            horizontalController?.binding?.tvHorizontalCollect?.text =
                FormatUtils.formatToMyriad(i, FormatUtils.NUMERIAL_1)
        }
    }

    fun applyDragScale(dragOffset: Int) {
        val targetView = lastChildView ?: return
        if (AppHelper.isSquareScreen()) {
            return
        }
        val containerWidth = videoContainer.width
        if (containerWidth <= 0) {
            return
        }

        val context = videoContainer.context
        // Example: if dpToPx gives 1035 px for 345 and the container is 1080 px wide, targetScale
        // is (1080 - 1035) / 1080, about 0.04, clamped to 0.5. A dragOffset of 517 gives progress
        // about 0.5, a scale of 0.75 and a translationX of about -259.
        val dp = CustomToastUtil.dpToPx(context, 345)
        val rawProgress = dragOffset.toFloat() / dp

        val clampedProgress = rawProgress.coerceIn(0.0f, 1.0f)

        val targetScale = ((containerWidth.toFloat() - dp) / containerWidth).coerceIn(0.50f, 1.00f)
        val currentScale = 1.0f + (targetScale - 1.0f) * clampedProgress

        targetView.pivotX = targetView.width / 2f
        targetView.pivotY = targetView.height / 2f

        targetView.animate().cancel()
        targetView.scaleX = currentScale
        targetView.scaleY = currentScale
        val translationX = -(dp / 2f) * clampedProgress


        targetView.translationX = translationX
    }

    fun showClearScreenIcon() {
        lottieView?.setAnimation(RawRes.clear_screen_on)
        lottieView?.progress = 1.0f
    }

    fun handleSwipeOffset(swipeOffset: Int) {
        // The first call records the container size as the target. Example: target 1080x1920,
        // offset -600 and halfHeight 800 give height max(1320, 800) = 1320 and width 1080 / 1920 *
        // 1320 = 742.
        releaseOldRenders()
        if (targetWidth == 0 || targetHeight == 0) {
            targetWidth = videoContainer.width
            targetHeight = videoContainer.height
        }
        if (targetWidth <= 0 || targetHeight <= 0 || lastChildView == null) return
        if (AppHelper.isSquareScreen()) return
        animFrame = swipeOffset
        isResizing = true
        isAnimating = true
        val currentHeight =
            max(targetHeight + swipeOffset, halfHeight)
        val currentWidth = (targetWidth.toFloat() / targetHeight * currentHeight).toInt()
        // While the container still has the target size, the change animates through
        // ProgressAnimator; once it is resized, further offsets cancel that job and set the size
        // directly.
        if (targetWidth == videoContainer.width && targetHeight == videoContainer.height) {
            sizeJob = scope.launch(context = Dispatchers.Main.immediate) {
                ProgressAnimator(targetWidth, currentWidth, targetHeight, currentHeight, this@DetailViewHolder).animate()
            }
            return
        } else {
            sizeJob?.cancel()
            applyVideoSize(currentWidth, currentHeight)
        }
    }

    fun setPlaybackHelper(repository: ActivityLifecycleObserver?) {
        likeRepository = repository
    }

    @JvmName("applyFrameReady")
    fun setFrameReady(flag: Boolean) {
        isFrameReady = flag
    }

    fun hideSideControls() {
        // Acts only when a PK card is showing: the tips and both cards hide, and
        // setControlsMode(false) brings the overlays back.
        if (isPkVoteVisible) {
            controllerView.binding.tvTip2.visibility = 8
            controllerView.binding.tvTip1.visibility = 8
            controllerView.binding.pkVoteCenter.visibility = View.GONE
            controllerView.binding.pkVoteBottom.visibility = View.GONE
            setControlsMode(false)
        }
    }

    fun bindEpisodeData(
        episode: ShortVideoEpisodeVOEntity,
        videoId: String,
        title: String,
        vertPoster: String,
        description: String,
        episodeCards: List<*>?,
        autoPlay: Boolean,
    ) {
        // currentEpisode is set first because isPortraitVideo, just below, reads it.
        currentEpisode = episode

        // 初始化横屏控制器
        if (isPortraitVideo()) {
            // The landscape controller is built once per holder and added hidden over the root;
            // teenager mode hides its share, collect, danmaku and comment buttons.
            if (horizontalController == null) {
                horizontalController = PlayDetailHorizontalControllerView(itemView.context).apply {
                    visibility = View.GONE // 默认隐藏
                    itemView.findViewById<ConstraintLayout>(IdRes.root)!!.addView(
                        this,
                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                    // 青少年模式下隐藏部分入口
                    if (SettingUtils.Setting.isTeenagerMode()) {
                        binding.btnShare.visibility = View.INVISIBLE
                        binding.ivHorizontalCollect.visibility = View.INVISIBLE
                        binding.btnDanmaku.visibility = View.INVISIBLE
                        binding.ivHorizontalComment.visibility = View.INVISIBLE
                    }
                }
            }
        }

        this.videoId = videoId
        this.currentTitle = title
        this.currentVertPoster = vertPoster
        this.currentDescription = description
        this.childCards = episodeCards
        // The autoPlay argument is kept in isPaused and read back as isLastEpisode.
        this.isPaused = autoPlay

        // 计算当前剧集是否接近该短剧在列表中的末尾
        run {
            // For a single-item list the rule is playOrder >= total - 1, so 19 or 20 of 20.
            // Otherwise the drama's span from its first to its last index counts, and with more
            // than 3 items the last two qualify. Example: indices 5 to 14 (10 items), position 13
            // gives 8 >= 8, true; position 12 gives 7, false.
            val episodeList = detailViewModel.data
            val currentIndex = episodeList.indexOfFirst { it.oneId == episode.oneId }
            val lastIndex = episodeList.indexOfLast { it.oneId == episode.oneId }
            val totalEpisodeCount = episode.totalEpisodeCount ?: 0
            isInSeries = if (episodeList.size == 1) {
                episode.playOrder >= totalEpisodeCount - 1
            } else {
                val episodeSize = if (currentIndex >= 0) lastIndex - currentIndex + 1 else 0
                when {
                    // 列表中该剧不超过 3 条时不算接近末尾
                    episodeSize <= 3 -> false
                    // 当前位置处于该剧在列表中的最后两条之内
                    else ->
                        bindingAdapterPosition - currentIndex >= episodeSize - 2
                }
            }
        }

        // 完播分享引导
        run {
            val shareGuide = RemoteConfigManager.instance.completionShareGuide
            val desiredEpisodes = shareGuide?.lastEpisodes
            val thresholdMs = shareGuide?.playDurationMs
            // Episodes before the last-episodes window reset the overlay. Example: 20 episodes and
            // lastEpisodes 3 reset it for orders below 18.
            if (desiredEpisodes != null && thresholdMs != null) {
                val displayedTotalEpisodes =
                    episode.totalEpisodeCount?.takeIf { it >= 1 } ?: 0
                val actualEpisodeIndex = episode.playOrder

                if (displayedTotalEpisodes > 0 && actualEpisodeIndex < displayedTotalEpisodes - desiredEpisodes + 1) {
                    controllerView.resetOverlayDisplay()
                }
            }
        }

        // 更新当前短剧与剧集状态
        oneIdState.value = videoId
        episodeOneIdState.value = episode.episodeOneId

        // 获取推荐播放器
        val recommendPlayer =
            DataUtils.getInstance()
                .getData("play_recommend_player" + videoId + episode.playOrder) as? Player
        // The cached player is taken once and removed, so a later bind does not find it again.
        DataUtils.getInstance().removeData("play_recommend_player" + videoId + episode.playOrder)
        hasRecommendPlayer = recommendPlayer != null

        // 清空视频容器
        videoContainer.removeAllViewsInLayout()

        // 当前没有活跃短剧，或活跃短剧正是本短剧时初始化播放器
        val shouldInitPlayer = when {
            detailViewModel.currentHolder?.videoId == null -> true
            detailViewModel.currentHolder?.videoId == videoId -> true
            else -> false
        }
        // A player is made only when no card is current or the current card shows the same drama.
        if (shouldInitPlayer) {
            initPlayer(recommendPlayer)
        }
        horizontalController?.initGestures(detailViewModel)

        // 更新UI
        val uiEpisode = episode
        controllerView.setEpisodeData(uiEpisode)
        horizontalController?.setEpisodeData(uiEpisode)
        controllerView.binding.tvTitle.text = uiEpisode.title
        controllerView.binding.tvLicense.text = uiEpisode.licenseRecord ?: ""
        horizontalController?.binding?.tvLicense?.text = uiEpisode.licenseRecord ?: ""
        if (isPortraitVideo()) {
            controllerView.binding.tvLicense.visibility = View.GONE
        } else {
            controllerView.binding.tvLicense.visibility = View.VISIBLE
        }

        // 根据剧集标记显示或隐藏付费提示
        if (uiEpisode.showPayTip) {
            controllerView.binding.payTips.root.visibility = View.VISIBLE
            horizontalController?.binding?.payTips?.root?.visibility = View.VISIBLE
        } else {
            controllerView.binding.payTips.root.visibility = View.GONE
            horizontalController?.binding?.payTips?.root?.visibility = View.GONE
        }
        controllerView.setAigc(uiEpisode.aigc ?: 0)

        // 先关闭
        setEpisodeHintVisible(false)
        controllerView.binding.viewEpisodeTip.visibility = View.GONE
        controllerView.binding.tvEpisodeNum.visibility = View.VISIBLE
        controllerView.binding.ivEpisodeIcon.visibility = View.VISIBLE

        updateCollectCount(uiEpisode.collectionCount)
        // With AppHelper.isEnabled false, the count text drops its spaces and the bottom row uses
        // tighter margins.
        controllerView.binding.tvEpisodeNum.text = "选集·全 ${uiEpisode.totalEpisodeCount} 集"
        if (!AppHelper.isEnabled()) {
            controllerView.binding.tvEpisodeNum.text = "选集·全${uiEpisode.totalEpisodeCount}集"
            controllerView.binding.layoutEpisodeInfo.run {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.marginStart = ConvertUtils.dp2px(8f)
                params.marginEnd = ConvertUtils.dp2px(2.5f)
                layoutParams = params
            }
            controllerView.binding.layoutCommentOrHotDrama.run {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.marginStart = ConvertUtils.dp2px(2.5f)
                params.marginEnd = ConvertUtils.dp2px(2.5f)
                layoutParams = params
            }
            controllerView.binding.ivFullScreen.run {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.marginStart = ConvertUtils.dp2px(2.5f)
                params.marginEnd = ConvertUtils.dp2px(8f)
                layoutParams = params
            }
            controllerView.binding.tvEpisodeNum.run {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.marginStart = ConvertUtils.dp2px(12f)
                layoutParams = params
            }
            controllerView.binding.ivInputIcon.run {
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.marginStart = ConvertUtils.dp2px(12f)
                layoutParams = params
            }
        }

        // 根据是否接近末尾切换显示
        if (isInSeries) {
            controllerView.binding.layoutEpisodeNormal.visibility = View.GONE
            controllerView.binding.layoutEpisodeEnd.visibility = View.VISIBLE
        } else {
            controllerView.binding.layoutEpisodeNormal.visibility = View.VISIBLE
            controllerView.binding.layoutEpisodeEnd.visibility = View.GONE
        }
        controllerView.binding.tvInputComment.text = RemoteConfigManager.instance.commentPrompt
        horizontalController?.binding?.landInputCommentHint?.text = RemoteConfigManager.instance.commentPrompt

        bindClickListeners(uiEpisode)
        // 绑定清屏模式，初始化清屏按钮状态
        if (detailViewModel.viewModel.isClearMode.value == true) {
            showClearScreenIcon() // 清屏模式下显示清屏图标
        } else {
            // 重置动画
            resetLottieAnimation()
        }

        // 显示调试信息
        val traseKey = DataUtils.getInstance()
            .getData("debuginfo-traceKv-" + currentEpisode?.oneId) as? String
        // The debug block needs the debug_params setting and a traceKv string. The string is
        // parsed as JSON to read recall_queue, and a long press copies the text.
        if (isDebugParamsEnabled() && !traseKey.isNullOrEmpty()) {
            val recRecallKey = DataUtils.getInstance()
                .getData("debuginfo-recRecallKey-" + currentEpisode?.oneId) as? String
            controllerView.binding.debugInfo.visibility = View.VISIBLE
            val text = """
                exp_id=${RemoteConfig.instance.expId()}
                oaid=${IdUtils.oaidOrDeviceIdIfEmpty}
                oneid=${currentEpisode?.oneId}
                recQueue=${JSONObject(traseKey).opt("recall_queue")}
                recRecallKey=${recRecallKey}
                traceKv=${traseKey}
            """.trimIndent()

            controllerView.binding.debugInfo.text = text
            controllerView.binding.debugInfo.setOnLongClickListener {
                // 调用 ClipboardManager 复制内容
                val clipboardManager =
                    it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("调试信息", text)
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(it.context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show()
                true
            }
        } else {
            controllerView.binding.debugInfo.visibility = View.GONE
        }

        // The landscape controller shows when preventAutoNext is 0 or 8 and either the current
        // card has this drama or isPortraitVideo accepts this card; otherwise the portrait
        // controller shows. Either way the payment view and the topic vote are bound.
        if (!((detailViewModel.preventAutoNext == 0 || detailViewModel.preventAutoNext == 8) &&
                    (detailViewModel.currentHolder?.videoId == videoId || isPortraitVideo()))
        ) {
            setVideoBottomMargin(true)
            controllerView.visibility = View.VISIBLE
            mDanmakuComposeView.visibility = View.VISIBLE
            horizontalController?.visibility = View.GONE
            bindStartPlayButton(this, isPortraitVideo())
            // 更新支付视图
            showPaymentView(uiEpisode)

            bindTopicVote()
        } else {
            setVideoBottomMargin(false)
            controllerView.visibility = View.GONE
            mDanmakuComposeView.visibility = View.GONE
            horizontalController?.visibility = View.VISIBLE

            // 非竖屏视频仍使用竖屏控制器
            if (!isPortraitVideo()) {
                // Such a card keeps the portrait controller and asks for orientation 1.
                controllerView.visibility = View.VISIBLE
                horizontalController?.visibility = View.GONE
                detailViewModel.changeOrientation(1)
            }
            // 更新支付视图
            showPaymentView(uiEpisode)

            bindTopicVote()
        }
    }

    // 选集数据或播放器数据中宽大于高时返回 true
    fun isPortraitVideo(): Boolean {
        return (currentEpisode?.width ?: 0) > (currentEpisode?.height ?: 0) ||
            (currentPlayer?.videoWidth ?: 0) > (currentPlayer?.videoHeight ?: 0)
    }

    fun setContainer(container: FrameLayout) {
        containerLayout = container
    }

    fun reportFullScreenExpose() {
        // Square screens never track it; each episode is tracked once, and payStatus 2 episodes
        // never are.
        if (AppHelper.isSquareScreen()) return

        detailViewModel.viewModel.viewModelScope.launch {
            val episode = currentEpisode ?: return@launch
            // 每个剧集只上报一次
            if (episode.isFullScreenButtonExpose || episode.payStatus == 2) {
                return@launch
            }
            episode.isFullScreenButtonExpose = true
            val lastPageParams = OneTrackAnalytics.lastPageInfo()
            val episodeParams = episode.toTrackParams()
            val params = mutableMapOf<String, Any?>(
                "page" to lastPageParams?.get("page"),
                "button" to "full_screen_play"
            )
            params.putAll(episodeParams)
            OneTrackAnalytics.track(
                "function_button_expose",
                params
            )
        }
    }

    fun resetLottieAnimation() {
        lottieView?.let { view ->
            view.setAnimation(RawRes.clear_screen_off)
            view.progress = 1f
        }
    }

    /** 上报相关短剧按钮曝光 */
    fun trackRelatedDramaExpose() {
        // Tracked only outside PiP and background play with sourceType 1, for cards with
        // isInSeries set, once per episode entity.
        if (!PipService.isRunning() && !PlayBackService.isRunning() && detailViewModel.sourceType == 1) {
            detailViewModel.viewModel.viewModelScope.launch {
                val entity = episode ?: return@launch
                if (!isInSeries || entity.isRelatedHotDramaExpose) return@launch
                entity.isRelatedHotDramaExpose = true
                OneTrackAnalytics.track(
                    "function_button_expose",
                    mutableMapOf(
                        "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                        "button" to "rec_relate_drama",
                        "item_docid" to videoId,
                        "item_title" to seriesId,
                        "item_chapter" to (episode?.playOrder ?: 1),
                    ),
                )
            }
        }
    }

    fun initViews() {
        // playSpeedTipLayout is created here and the controller is added to the root. Outside
        // teenager mode the danmaku ComposeView goes into layoutDanmu; in teenager mode a detached
        // ComposeView fills the field.
        playSpeedTipLayout = PlaySpeedTipLayout(itemView.context)
        controllerView.apply {
            // 添加控制器视图
            itemView.findViewById<ConstraintLayout>(IdRes.root)!!.addView(
                this,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                ),
            )

            if (!SettingUtils.Setting.isTeenagerMode()) {
                val composeView = ComposeView(itemView.context)
                composeView.setContent {
                    recomposeDanmakuOverlay(this@DetailViewHolder, composeView)
                }
                mDanmakuComposeView = composeView
                binding.layoutDanmu.addView(
                    mDanmakuComposeView,
                    ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ),
                )
            } else {
                // 青少年模式下不添加弹幕视图
                mDanmakuComposeView = ComposeView(itemView.context)
            }
            // Gestures on gesture_view go to cardListener.
            findViewById<GestureView>(IdRes.gesture_view)!!.setOnGestureListener(cardListener)
            this.mOnSeekListener = object : IOnSeekListener {
                // A finished seek clears the drag flag and invokes onRetry. For a non-negative
                // progress it then seeks, and reloads danmaku from that point when both danmaku
                // switches are on.
                override fun onSeekCompletion(progress: Int) {
                    Log.d("VideoDetailCard", "onSeekCompletion: ")
                    isUserDraggingSeekBar = false
                    detailViewModel.onRetry?.invoke()
                    if (progress >= 0) {
                        // seek 播放器
                        currentPlayer?.seekTo(progress)
                        // 加载新 seek 位置的弹幕
                        val vm = danmakuViewModel
                        if (DanmakuPrefs.getSwitchState().value &&
                            DanmakuPrefs.isDanmakuEnabled
                        ) {
                            vm?.loadDanmakuList(progress.toLong(), isSeek = true)
                        }
                    }
                }

                override fun onSeekStart() {
                    Log.d("VideoDetailCard", "onSeekStart: ")
                    // A seek marks the seek bar as dragged and ends any interaction until
                    // onSeekCompletion clears it.

                    isUserDraggingSeekBar = true
                    isInteracting = false
                }
            }
            // 下一集点击回调
            binding.nextEpisodeView.setOnClickListener(::onNextEpisodeClick)
        }
        // iv_full_screen holds the clear-screen animation, so its click toggles clear mode.
        lottieView = itemView.findViewById<LottieAnimationView>(IdRes.iv_full_screen)?.apply {
            setOnClickListener(::onClearScreenClick)
        }
    }

    /** 切换视频视图的 bottomMargin */
    fun setVideoBottomMargin(needMargin: Boolean) {
        // Portrait layouts keep 56 dp under the video; the landscape layout removes it.
        val view = itemView.findViewById<View>(IdRes.video_view)!!
        val lp = view.layoutParams as ConstraintLayout.LayoutParams
        lp.bottomMargin = if (needMargin) {
            ConvertUtils.dp2px(56f)
        } else {
            0
        }
        view.layoutParams = lp
    }

    // 展示评论弹窗；initialDetails 为要定位的评论 id
    private fun showVideoDetailDialog(initialDetails: String?) {
        // Without a current episode no panel is shown and nothing else here runs.
        val currentEpisode = this.currentEpisode ?: return
        // The input manager learns the episode before the panel is built, and ratings pause until
        // the dismiss callback resumes them.
        CommentInputManager.setEpisode(
            currentPlayer?.uri.toString(),
            currentEpisode.title
        )
        controllerView.onRatingPause()
        // The callbacks in order: input (nothing), timestamp seek, dismiss (restoring margin,
        // ratings and the black nav bar), and close (nothing). initialDetails picks the comment to
        // open at.
        CommentDialogHelper.getInstance(itemView.context).createCommentDialog(
            itemView.context,
            currentEpisode.oneId.orEmpty(),
            currentEpisode.episodeOneId,
            currentEpisode.commentCount,
            mutableMapOf<String, Any>().apply {
                detailViewModel.viewModel.traceKv?.let { put("traceKv", it) }
                putAll(currentEpisode.toTrackParams())
            },
            currentEpisode.playOrder,
            detailViewModel.getTrackSource(),
            {},
            { seekFromComment(it) },
            {
                setVideoBottomMargin(true)
                controllerView.onRatingResume()
                (itemView.context as? PlayDetailActivity)?.applyNavBarStyle(
                    itemView.context.getColor(Color2.color_0xFF000000)
                )
            },
            {},
            initialDetails
        ).show()
        // Applied after the panel shows, so this style wins while it is open. onDismiss restores
        // the black nav bar.
        val isDarkMode = AppHelper.isDarkMode()
        (itemView.context as? PlayDetailActivity)?.applyNavBarStyle(
            itemView.context.getColor(if (isDarkMode) Color2.color_0xFF1A1A1A else Color2.color_0xFFFFFFFF),
            !isDarkMode
        )
        // The comment click track fires only when the panel opens without a comment to show.
        if (initialDetails == null) {
            scope.launch { CommentClickTrackCopy(currentEpisode)() }
        }
    }

    fun onCommentClick(comment: String?) {

        // Offline taps only toast; the key guard wraps the opening.
        if (!NetworkUtils.isConnected()) {
            CustomToastUtil.showTop(itemView.context, "当前无网络", 0)
            return
        }
        AppHelper.runWithKeyGuard("VideoDetailCard-btnComment") {
            showVideoDetailDialog(comment)
        }
    }
    // ==================== Called by the adapter ====================

    var progressReporter: app.telranix.PlayProgressReporter? = null
        /**
         * Set through setRecorder.
         */
        private set

    /** Set when the adapter reloads this card's player, e.g. with new urls after a 403. */
    var isReload: Boolean = false

    /** bindEpisodeData keeps the adapter's last-episode flag in isPaused. */
    val isLastEpisode: Boolean
        get() = isPaused

    /**
     * True from a state 2 playback change until the next prepare, or a state 3 change with the
     * frame ready.
     */
    val isPlaybackStarted: Boolean
        get() = playbackReady

    fun setRecorder(reporter: app.telranix.PlayProgressReporter?) {
        progressReporter = reporter
    }

    /**
     * Same as setPlaceholderVisible.
     */
    fun showCoverImage(show: Boolean) = setPlaceholderVisible(show)

    fun onDetach() {
        // Also unselects the card.
        isDetached = true
        unselect()
    }

    fun cleanup() {
        // Cancels the size and progress jobs and releases the player.
        sizeJob?.cancel()
        progressJob?.cancel()
        releasePlayer()
    }

    /** The adapter moved on from this card. */
    fun onPlayComplete() {
        isActive = false
        unselect()
        // A card that is no longer attached to the window is cleaned up as well.
        if (!itemView.isAttachedToWindow) cleanup()
    }

    fun clearComplete() {
        // Clears the adapter's completion flag.
        detailViewModel.isPlayComplete = false
    }

    /** This card became the playing one. */
    fun resume() {
        // Marks the card active, then selects it.
        isActive = true
        selectCard()
    }

    /**
     * Landscape controller when the adapter is in auto-rotate mode, portrait controller otherwise.
     */
    fun refreshControls() = switchOrientation(detailViewModel.isAutoRotateMode())

    fun toggleClearMode(clear: Boolean) = setControlsMode(clear)

    fun setClearModeState() = showClearScreenIcon()

    fun setPageState() {
        // Same as resetLottieAnimation.
        lottieView?.setAnimation(RawRes.clear_screen_off)
        lottieView?.progress = 1.0f
    }

    /** After a payment the episode plays with its new urls. */
    fun applyTheme() = refreshPlayer(isMuted)

    fun updateFlag(flag: Boolean) {
        isPendingRefresh = flag
    }

    fun reloadPlayer() {
        // Marks the reload before refreshing with the current isMuted value.
        isReload = true
        refreshPlayer(isMuted)
    }
}
