/*
 * Hosts one episode's video player card on the detail page. It sizes the video surface, shows the
 * pay-unlock guide, the error overlay and the play or pause state, and opens the episode sheet,
 * the drama page and the comment sheet. Most methods read `controllerView` and `detailViewModel`,
 * which are lateinit, so both must be assigned before any of them run. `horizontalController` is
 * optional, and each use of it is skipped while it is null. `currentEpisode` and the inherited
 * `currentPlayer` drive both `isPortraitVideo` and the comment sheet.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.util.Log
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.detail.DramaDetailActivity
import com.torrerex.storyline.biz_video.attach.DefaultAttachMode
import com.torrerex.storyline.biz_video.effect.SelfColor
import app.comment.CommentInputManager
import app.comment.PictureInPictureHelper
import app.common.res.ColorRes
import app.telranix.ActivityLifecycleObserver
import app.telranix.VideoDetailAdapter
import app.device.AppHelper
import drama.detail.DramaDetailBottomSheetManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pay.HorizontalPayUnlockContent
import pay.PayUnlockDialogContent
import app.res.Color2
import app.res.Strings
import settings.Setting

class VideoDetailCard(includeFastForward: Boolean) : PlayerCardHolder(includeFastForward) {

    /**
     * Height limit for bottom sheets opened from this card: 65% of the item height. Before layout
     * the item height is 0, so it falls back to 65% of the screen height. For example, an item
     * height of 2000 gives 1300, and an item height of 0 on a 2400-pixel screen gives 1560.
     */
    val playerMaxHeight: Int
        get() {
            val height = (itemView.height * 0.65f).toInt()
            return if (height > 0) height else (itemView.resources.displayMetrics.heightPixels * 0.65f).toInt()
        }

    var danmakuViewModel: DanmakuViewModel? = null
    lateinit var detailViewModel: VideoDetailAdapter
    /**
     * Read-only public view of the private `likeRepository`. It is null until that field is
     * assigned.
     */
    val playStateHolder
        get() = likeRepository
    private var likeRepository: ActivityLifecycleObserver? = null

    var horizontalController: PlayDetailHorizontalControllerView? = null

    var lottieView: LottieAnimationView? = null

    var videoIndex = 0

    // 当前选集信息
    private var currentEpisode: ShortVideoEpisodeVOEntity? = null

    var isCollected = false

    private var adShown = false

    /**
     * Reading any of these four lateinit fields before assignment throws. `handleSingleTap` guards
     * only `selfColor`, through `isInitialized`, and `scope` is needed whenever the comment sheet
     * opens without initial details.
     */
    private lateinit var selfColor: SelfColor
    private lateinit var scope: CoroutineScope
    private lateinit var oneIdState: MutableState<Boolean>
    private lateinit var lazyFlag: Lazy<Boolean>
    lateinit var controllerView: PlayDetailControllerView

    /**
     * The `Lazy` runs its initializer on the first read and returns the cached value on every
     * later read.
     */
    private val isFlagOn: Boolean
        get() = lazyFlag.value

    var currentDescription: String? = null
    var hasRecommendPlayer = false

    var isInSeries = false
    var isActive = false
    var isInteracting = false
    private var pendingIndex = 0

    /**
     * Does nothing on square screens. When `isPortraitVideo` is true, only the container height
     * changes. Otherwise the container takes both sizes, and the last child is scaled so the
     * fitted size from `DefaultAttachMode` fills it.
     */
    private fun applyVideoSize(videoWidth: Int, videoHeight: Int) {
        if (!AppHelper.isSquareScreen()) {
            if (isPortraitVideo()) {
                val layoutParams = videoContainer.layoutParams
                layoutParams.height = videoHeight
                videoContainer.layoutParams = layoutParams
            } else {
                // Prefers the live player's video dimensions and falls back to the stored
                // `videoSize` pair when there is no player.
                val playerWidth = currentPlayer?.videoWidth ?: videoSize.first.toInt()
                val playerHeight = currentPlayer?.videoHeight ?: videoSize.second.toInt()

                // 先设置容器的展示尺寸
                videoContainer.layoutParams = videoContainer.layoutParams.apply {
                    width = videoWidth
                    height = videoHeight
                }

                // Output buffer filled by `getSize`: index 0 is the fitted width and index 1 the
                // fitted height.
                val scaleSize = IntArray(2)
                DefaultAttachMode(videoDisplayMode).getSize(
                    scaleSize,
                    videoWidth,
                    videoHeight,
                    playerWidth,
                    playerHeight
                )
                // 缩放 lastChildView，使其撑满计算后的展示尺寸
                lastChildView?.let { child ->
                    if (scaleSize[0] != 0 && child.width != 0 && scaleSize[1] != 0 && child.height != 0) {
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

    /**
     * Shows the unlock guide only when `payStatus` equals 2 and hides both guides for every other
     * value. Each call replaces any earlier Compose content.
     */
    fun showPaymentView(item: ShortVideoEpisodeVOEntity) {
        // 若当前片段为付费集，tvSeekProgress 作为"未解锁付费引导"展示
        if (item.payStatus == 2) {
            // 竖屏复用 tvSeekProgress
            controllerView.binding.tvSeekProgress.visibility = View.VISIBLE
            // The unlock content in `tvSeekProgress` sends confirm to `onEpisodeUnlockRequest`.
            // The horizontal guide sends confirm to `onEpisodeUnlockConfirmed` and dismiss to
            // `clickFirstControl`.
            controllerView.binding.tvSeekProgress.setContent {
                PayUnlockDialogContent(
                    coverUrl = item.vertPoster ?: "",
                    isFreeUnlock = item.freeUnlock,
                    onConfirm = {
                        onEpisodeUnlockRequest(this@VideoDetailCard, item)
                    }
                )
            }
            // 横屏时在横屏控制器中展示
            if (isPortraitVideo()) {
                // Runs only when `isPortraitVideo` returns true, meaning width exceeds height. The
                // title is built from `playOrder` and `title`.
                horizontalController?.binding?.payGuideStub?.visibility =
                    View.VISIBLE
                horizontalController?.binding?.payGuideStub?.setContent {
                    HorizontalPayUnlockContent(
                        title = "第${item.playOrder}集 · ${item.title}",
                        coverUrl = item.vertPoster ?: "",
                        isFreeUnlock = item.freeUnlock,
                        onConfirm = { onEpisodeUnlockConfirmed(this@VideoDetailCard, item) },
                        onDismiss = { clickFirstControl(this@VideoDetailCard) }
                    )
                }
            }
        } else {
            controllerView.binding.tvSeekProgress.visibility = View.GONE
            horizontalController?.binding?.payGuideStub?.visibility =
                View.GONE
        }
    }

    /**
     * True when either the center or the bottom PK vote view is visible.
     */
    fun isPkVoteVisible(): Boolean {
        return (controllerView.binding.pkVoteCenter.visibility == View.VISIBLE)
                || (controllerView.binding.pkVoteBottom.visibility == View.VISIBLE)
    }

    /**
     * Connectivity is checked separately for each text. With a connection the texts come from
     * string resources; without one, the fixed offline messages are used. `tvDuration` becomes the
     * visible error view and the touch layer turns black.
     */
    fun showNetworkError() {
        controllerView.binding.tvErrorTitle.text =
            if (NetworkUtils.isConnected()) itemView.context?.getString(Strings.text_play_error)
            else "网络不可用"
        controllerView.binding.tvErrorDesc.text =
            if (NetworkUtils.isConnected()) itemView.context?.getString(Strings.text_play_error_desc) else "请检查网络连接是否正常"
        controllerView.binding.tvDuration.visibility = View.VISIBLE
        controllerView.binding.vTouch.setBackgroundColor(itemView.resources.getColor(ColorRes.c_black))
        horizontalController?.binding?.let {
            it.tvHorizontalRo?.text =
                if (NetworkUtils.isConnected()) itemView.context?.getString(Strings.text_play_error) else "网络不可用"
            it.tvTip2?.text =
                if (NetworkUtils.isConnected()) itemView.context?.getString(Strings.text_play_error_desc) else "请检查网络连接是否正常"
            it.layoutError?.visibility = View.VISIBLE
        }
    }

    /**
     * Reverses the visibility and background changes of `showNetworkError`. The error texts are
     * left as they were.
     */
    fun hideNetworkError() {
        controllerView.binding.tvDuration.visibility = View.GONE
        controllerView.binding.vTouch.setBackgroundColor(itemView.resources.getColor(ColorRes.c_transparent))
        horizontalController?.binding?.layoutError?.visibility = View.GONE
    }

    /**
     * Checks run in priority order: the seekbar consuming the tap, then dismissing an open
     * playback dialog, then any non-null view, which is left to the caller. Only a null view
     * toggles play or pause. It returns true only when the seekbar or the dialog consumed the tap;
     * the toggle path returns false.
     */
    fun handleSingleTap(view: View?): Boolean {
        Log.d("VideoDetailCard", "handleSingleTap: , player = ${currentPlayer}, this = ${this@VideoDetailCard}, mControllerView = ${controllerView}")

        if (controllerView.binding.seekbarHorizontal.consumeTap()) {
            return true
        } else if (detailViewModel.playbackController?.isShowing() == true) {
            detailViewModel.playbackController?.dismissDialog()
            return true
        } else if (view != null) {
            return false
        } else {
            if (currentPlayer?.isPlaying == true) {
                // 颜色过渡中不处理暂停
                if (::selfColor.isInitialized && selfColor.selfOffset < 0.99 && selfColor.selfOffset > 0.01) {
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
                // The play source is set to "active_trigger" before `onClose` runs.
                detailViewModel.onClose?.invoke()
            }
        }
        return false
    }

    /**
     * These three properties expose `isActive`, `hasRecommendPlayer` and the private `adShown`
     * under other names.
     */
    val isControlsLocked: Boolean get() = isActive

    fun resetControls() {
        controllerView.hideSeekPreview()
        horizontalController?.hideLeftPanel()
    }

    val isOverlayShown: Boolean get() = hasRecommendPlayer

    val isAdShown: Boolean get() = adShown

    /**
     * `STATE_NONE` outside teenager mode fires the recommend listener and opens the drama page, or
     * only fires the listener when there is no current drama info. Every other case, including
     * `STATE_NONE` in teenager mode, opens the episode sheet capped at `playerMaxHeight`.
     */
    fun onEpisodeSelected(expandState: Int) {
        // 根据点击的位置来决定如何处理
        if (expandState == DramaDetailBottomSheetManager.StateConstants.STATE_NONE && !SettingUtils.Setting.isTeenagerMode) {
            // 切换短剧
            detailViewModel.playbackController?.recommendClickListener?.invoke()
            detailViewModel.viewModel.currentDramaInfo?.let { dramaInfo ->
                DramaDetailActivity.startFromVideo(
                    itemView.context,
                    dramaInfo
                )
            }
        } else {
            detailViewModel.playbackController?.setExpandedState(isCollected)
            detailViewModel.playbackController?.showSheet(
                this@VideoDetailCard.playerMaxHeight, expandState,
                onStateChangedListener = { newState ->
                    onScrubFinished(this@VideoDetailCard, newState)
                },
                onDismiss = { restoreOrientation(this@VideoDetailCard) }
            )
            // The navigation bar takes the sheet's theme color, or black when there is none. This
            // happens only when the host is a `PlayDetailActivity`.
            val activity = itemView.context as? PlayDetailActivity
            activity?.apply {
                applyNavBarStyle(
                    detailViewModel.playbackController?.themeColor?.toArgb() ?: itemView.context.getColor(
                        Color2.color_0xFF000000
                    )
                )
            }
        }
    }

    /**
     * Keeps one instance per `epOid`. A call with the same `epOid` but a different `oId` returns
     * the existing instance. Before replacement, the old instance's shown list is cleared and
     * `onCleared` is called.
     */
    fun getOrCreateDanmakuViewModel(oId: String?, epOid: String?): DanmakuViewModel {
        if (danmakuViewModel == null || danmakuViewModel?.episodeOneId != epOid) {
            danmakuViewModel?.clearShowDanmakuList()
            danmakuViewModel?.onCleared()
            danmakuViewModel = DanmakuViewModel(oId, epOid)
        }
        // Never null here: the field was either just assigned or matched the requested episode.
        return danmakuViewModel!!
    }

    // 选集数据或播放器数据中宽大于高时返回 true
    fun isPortraitVideo(): Boolean {
        // Missing dimensions count as 0, so with no episode and no player the result is false.
        // Either source alone can make it true.
        return if ((currentEpisode?.width ?: 0) > (currentEpisode?.height ?: 0) ||
            (currentPlayer?.videoWidth ?: 0) > (currentPlayer?.videoHeight ?: 0)
        ) {
            true
        } else false
    }

    companion object {
        // 展示评论底部弹窗
        private fun VideoDetailCard.showVideoDetailDialog(
            initialDetails: String?
        ) {
            // Returns without showing anything when no episode is selected.
            val currentEpisode = this.currentEpisode ?: return
            // A null player gives false here, so the sheet treats it as not paused.
            val isPausedBeforeShow = currentPlayer?.isPlaying == false
            CommentInputManager.setEpisode(
                currentPlayer?.uri.toString(),
                currentEpisode.title
            )
            controllerView.onRatingAttach()
            PictureInPictureHelper.getInstance(itemView.context).showBottomSheet(
                playerMaxHeight,
                itemView.context,
                currentEpisode.oneId.orEmpty(),
                currentEpisode.episodeOneId,
                currentEpisode.commentCount,
                initialDetails,
                trackParams = mutableMapOf<String, Any?>().apply {
                    // `traceKv` is put first, so an episode parameter with the same key overwrites
                    // it.
                    put("traceKv", detailViewModel.viewModel.traceKv)
                    putAll(currentEpisode.toTrackParams())
                },
                currentEpisodeNumber = currentEpisode.playOrder,
                totalEpisodes = detailViewModel?.totalEpisodes ?: 1,
                onPlayPauseToggle = { isPaused ->
                    if (isPausedBeforeShow) return@showBottomSheet // 弹窗打开前已暂停时不处理
                    if (isPaused) {
                        currentPlayer?.pause()
                        controllerView.showPauseButton()
                    } else {
                        currentPlayer?.play()
                        controllerView.hidePauseButton()
                    }
                },
                onScrubProgress = { state ->
                    onScrubProgress(this, state)
                },
                onScrubFinished = { progressMs ->
                    val duration = currentPlayer?.duration ?: 0L
                    // 执行 Seek 跳转（确保不超过总时长）
                    if (duration > 0L && progressMs <= duration) {
                        currentPlayer?.seekTo(progressMs.toInt())
                        true
                    } else false
                },
                onDismiss = {
                    setVideoBottomMargin()
                    controllerView.onRatingDetach()
                    (itemView.context as? PlayDetailActivity)?.applyNavBarStyle(
                        itemView.context.getColor(Color2.color_0xFF000000)
                    )
                }
            )
            // While the sheet is open, dark mode selects the dark bar color; otherwise the bar is
            // white and the second argument becomes true. The sheet's `onDismiss` sets the bar
            // back to black.
            val isDarkModeVideoPlaying = Setting.getDarkModeSetting()
            (itemView.context as? PlayDetailActivity)?.applyNavBarStyle(
                itemView.context.getColor(
                    if (isDarkModeVideoPlaying)
                        Color2.color_0xFF1A1A1A
                    else
                        Color2.color_0xFFFFFFFF
                ),
                !isDarkModeVideoPlaying
            )
            // Click tracking is launched only when the sheet opens without initial details. It
            // uses the lateinit `scope`.
            if (initialDetails == null) {
                scope.launch {
                    com.torrerex.storyline.biz_mainpage.trending.view.CommentClickTrack()
                }
            }
        }

    }

}
