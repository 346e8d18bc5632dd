package com.torrerex.storyline.biz_mainpage.trending.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.view.View

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_video.effect.SelfColor

import app.telranix.ActivityLifecycleObserver
import app.telranix.VideoDetailAdapter
import app.res.DrawableRes2
import app.res.Strings
import app.comment.PictureInPictureHelper
import app.device.AppHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("ClickableViewAccessibility")
class DetailViewHolder : PlayerCardHolder() {

    private var likeRepository: ActivityLifecycleObserver? = null

    private var pendingJob: Job? = null
    private var isInViewport = false
    private var isInteracting = false
    private var animating = false
    private var isAnimating = false
    private var isRenewTime = false;
    private var isPaused = false
    private lateinit var selectedState: MutableState<Boolean>
    private lateinit var selfColor: SelfColor
    private lateinit var oneIdState: MutableState<String>
    private lateinit var episodeOneIdState: MutableState<String>
    private lateinit var scope: CoroutineScope
    private lateinit var videoId: String
    private lateinit var orientationListener: OrientationListener
    private lateinit var positionRunnable: Runnable
    private lateinit var cardListener: GestureListener
    private lateinit var controllerView: PlayDetailControllerView
    private lateinit var detailViewModel: VideoDetailAdapter

    private var isInSeries: Boolean = false
    private var hasRecommendPlayer: Boolean = false
    private var currentEpisode: ShortVideoEpisodeVOEntity? = null
    private var collectCount = 0
    private var isCollected = false
    private var isCollapsed = true
    private var animFrame = 0
    private var targetWidth = 0
    private var targetHeight = 0
    private var pendingPosition: Int = 0
    private var isPendingRefresh = false
    private var horizontalController: PlayDetailHorizontalControllerView? = null


    private var isMuted: Boolean = true
    private var currentVertPoster: String? = null
    private var danmakuViewModel: DanmakuViewModel? = null

    companion object {
        private const val TAG = "VideoDetailCard"
    }

    /**
     * Offline taps return early and change nothing. Otherwise the local collect state flips at
     * once, and the button, count, cover loader and tracking all follow the new value.
     */
    fun toggleCollect(episodeEntity: ShortVideoEpisodeVOEntity, isDoubleClick: Boolean) {

        if (!NetworkUtils.isConnected()) {
            CustomToastUtil.showTop(itemView.context, "当前无网络", 0)
            return
        }

        // Flipped first. Every branch below reads the new isCollected, not the one from before the
        // tap.
        updateCollectedState(!isCollected)
        controllerView.binding.collectButton.setCollected(isCollected, true)

        val isLandscape =
            controllerView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isCollected) {
            // The count is raised before onCollect, so the callback gets the new total. For
            // example, 5 becomes 6 and 6 is passed.
            updateCollectCount(collectCount + 1)
            likeRepository?.onCollect(videoId, episodeEntity.episodeOneId, episodeEntity.playOrder, collectCount)
            detailViewModel.playbackController?.setExpandedState(true)
            if (isLandscape) {
                CustomToastUtil.showOverlayTop(
                    itemView.context,
                    itemView.context.getString(Strings.like_successfully),
                    0,
                    11,
                )

            } else {
                detailViewModel.getViewModel().viewModelScope.launch {
                    detailViewModel.trackExposeOnce(
                        trackId = "ZZZErWh6GD4FB",
                        pageName = DramaDetail,
                        content = DramaEpisode,
                        dramaId = videoId,
                    )
                }
                CustomToastUtil.showActionToast(itemView.context, Strings.like_successfully, Strings.view_collect, {
                    openCollectTab()
                }, 0)
            }
        } else {
            // A matching decrement, so 6 goes back to 5.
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


        // The refresh runs on the main dispatcher at least 100 ms after the local updates above.
        scope.launch(Dispatchers.Main) {
            delay(100)
            detailViewModel.refreshCollectState()
        }

        // This gives the cover loader the same flipped state and count as the button, so the two
        // views agree.
        detailViewModel.getOrCreateCoverLoader(itemView.context)
            ?.updateCollectState(videoId, isCollected, collectCount)

        scope.launch {
            // Orientation is read when the coroutine runs. Any value other than portrait or
            // landscape is reported as "Undefined".
            val orientation = when (itemView.context.resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> "Portrait"
                Configuration.ORIENTATION_LANDSCAPE -> "Landscape"
                Configuration.ORIENTATION_UNDEFINED -> "Undefined"
                else -> "Undefined"
            }
            val lastPageInfo = OneTrackAnalytics.lastPageInfo()
            val trackParams = this@DetailViewHolder.getEpisode()?.toTrackParams()
            // trackParams is added last, so its entries overwrite any keys with the same name set
            // above.
            val params = buildMap {
                put("click_type", if (isAdShown()) "collect" else "uncollect")
                // With no episode, this puts the string "null", because toString() is called on a
                // nullable value.
                put("item_chapter", this@DetailViewHolder.getEpisode()?.playOrder.toString())
                put("item_position", detailViewModel.getItemPosition())
                put("page", lastPageInfo?.get("page"))
                put("from_page", lastPageInfo?.get("from_page"))
                // traceKv is sent only when it is non-null and non-empty. Otherwise the key is
                // left out.
                detailViewModel.getViewModel().getTraceKv()?.takeIf { it.isNotEmpty() }?.let { put("traceKv", it) }
                put("screen_status", orientation)
                put("action_type", if (isDoubleClick) "double_click" else "icon_click")

                trackParams?.let { putAll(it) }
            }
            OneTrackAnalytics.track("content_item_collect", params)
        }
    }

    /**
     * This binds the initial counts, icons and click handlers. When horizontalController is null,
     * every landscape control is skipped.
     */
    fun bindClickListeners(episodeEntity: ShortVideoEpisodeVOEntity) {
        controllerView.binding.videoDetailView.setOnClickListener { onVideoDetailClick(it) }
        controllerView.binding.descriptionView.setOnClickListener { onClearModeClick2(it) }
        // Posted so the touch area is expanded after the pending layout pass, once the view has
        // bounds.
        controllerView.binding.descriptionView.post {
            expandTouchArea(controllerView.binding.descriptionView)
        }
        controllerView.binding.shareButton.setShareCount(currentEpisode?.shareCount ?: 0)
        controllerView.binding.shareButton.setOnClickListener { showShareSheet(episodeEntity, it) }
        controllerView.binding.collectButton.setCollected(isCollected)
        controllerView.binding.collectButton.setOnClickListener { onEpisodeClick(episodeEntity, it) }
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
            triggerControllerClick(
                it
            )
        }
        val commentCount = currentEpisode?.commentCount ?: 0
        controllerView.binding.commentButton.setCommentCount(commentCount)
        controllerView.binding.commentButton.setOnClickListener { play ->
            onPlayClick(play)
        }
        horizontalController?.binding?.tvHorizontalComment?.apply {
            // With zero comments, a prompt is shown in place of "0".
            if (commentCount == 0) {
                text = "抢首评"
            } else {
                text = commentCount.toString()
            }
        }
        horizontalController?.binding?.constraintHoriComment?.apply {
            setOnClickListener {
                onRetryClick(it)
            }
        }
        horizontalController?.binding?.landCommentBtn?.apply {
            setOnClickListener {
                onShareClick(it)
            }
        }
        controllerView.binding.episodeButton.setOnClickListener { onEpisodeButtonClick(it) }
        controllerView.binding.collectGuide.rootView.setOnClickListener { onCollectGuideClick(it) }
        horizontalController?.binding?.payTips?.rootView?.apply {
            setOnClickListener { onPayTipsClick(it) }
        }
        updateControllerViews()
        controllerView.binding.clearModeButton.setOnClickListener { onClearModeButtonClick(it) }
        horizontalController?.binding?.btnRetry?.apply {
            setOnClickListener { onRetryButtonClick(it) }
        }
        controllerView.binding.episodeEntryButton.setOnClickListener { onEpisodeEntryClick(it) }

        controllerView.binding.moreButton.setOnClickListener { onMoreClick(it) }
    }

    /**
     * Does nothing once the hosting activity is finishing or destroyed. The old player is always
     * released first. A new one starts only when an episode is bound, and only then is the isMuted
     * argument stored.
     */
    fun refreshPlayer2(isMuted: Boolean = false) {
        if ((itemView.context as? Activity)?.isFinishing == true) {
            return
        }
        if ((itemView.context as? Activity)?.isDestroyed == true) {
            return
        }
        LogUtils.iTag(TAG, "refreshPlayer(${cardTag()})")
        releasePlayer2()
        if (currentEpisode != null) {
            this.isMuted = isMuted
            startPlayback()
        }
        // Disabling and then enabling re-registers the listener. runCatching also absorbs the
        // exception thrown if the lateinit listener was never set.
        runCatching { orientationListener.disable() }
        runCatching { orientationListener.enable() }
        // Full-screen exposure is reported only for portrait video, with neither PiP nor
        // background playback running and a play state of 1.
        if (isPortraitVideo() && !PipService.isServiceRunning() && !PlayBackService.isServiceRunning() && detailViewModel.getPlayState() == 1) {
            reportFullScreenExpose()
        }
        trackRelatedDramaExpose()
    }

    /**
     * Returns the card to its off-screen state: not in viewport, muted, orientation listener off,
     * and the pending job cancelled.
     */
    fun unselect3() {
        LogUtils.iTag(TAG, "unselect(${cardTag()})")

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

    override fun getUpdateRunnable(): Runnable {
        return positionRunnable
    }

    fun updateRecommendTitle() {

        val recommendDramaDetailResult =
            detailViewModel.getViewModel().recommendDramaDetailResult.value
        val currentPlayer = getCurrentPlayer()
        val position = currentPlayer?.currentPosition ?: 0L
        // playLength is in seconds and position is in milliseconds. For example, a length of 120
        // gives 120000 ms; at position 112000, remainingTime is 8000 and falls inside the window.
        // At 120000 it is 0, and the hint hides.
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
                && detailViewModel.getViewModel().isClearMode().value != true

        if (cond) {
            val recommendDramaTitle = recommendDramaDetailResult.title
            controllerView.binding.recommendTitleView.text =
                if (recommendDramaDetailResult.isRecommendSeriesDrama()) {
                    "即将播放下一季《${recommendDramaTitle}》"
                } else {
                    "即将播放下部剧《${recommendDramaTitle}》"
                }
        }
        // Visibility is applied on every call, so the hint hides as soon as any condition fails.
        // The text changes only while it is shown.
        setEpisodeHintVisible(cond)
    }

    fun releaseDanmaku() {
        // After this, danmakuViewModel is null, so later calls do nothing through the safe calls.
        danmakuViewModel?.clearShowDanmakuList()
        danmakuViewModel?.onCleared()
        danmakuViewModel = null
    }


    /**
     * Acts only when the play state is 1. Portrait videos with payStatus 2 get a 96 dp margin at
     * once. Other portrait videos get it after the render view's queued work: 96 dp when an ad is
     * shown, otherwise 144 used as raw pixels. Landscape sets the margin but leaves visibility
     * unchanged.
     */
    fun adjustLicenseMargin(renderView: View) {
        if (detailViewModel.getPlayState() != 1) {
            return
        }
        if (isPortraitVideo()) {
            if (currentEpisode?.payStatus == 2) {
                controllerView.binding.tvLicense.apply {
                    visibility = View.VISIBLE
                    // The cast requires the parent to be a ConstraintLayout. Any other parent
                    // throws ClassCastException.
                    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                        topMargin = ConvertUtils.dp2px(96f)
                    }
                }
            } else {
                renderView.post {
                    controllerView.binding.tvLicense.apply {
                        visibility = View.VISIBLE
                        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                            val margin = if (isAdShown()) ConvertUtils.dp2px(96f) else 144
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

    /**
     * Runs only with positive target sizes and a last child view, and never on square screens.
     * Start and end sizes are captured here, so target changes made during the animation do not
     * affect it.
     */
    fun startSizeAnimation(
        isPreload: Boolean
    ) {
        if (targetWidth > 0 && targetHeight > 0 && getLastChildView() != null) {
            if (AppHelper.isSquareScreen()) {
                return
            }
            // Resets the per-animation frame counter and flag before the new run begins.
            animFrame = 0
            animating = false
            val initialWidth = getVideoContainer().width
            val initialHeight = getVideoContainer().height
            val endWidth = targetWidth
            val endHeight = targetHeight
            ValueAnimator.ofFloat(0f, 1f).apply {
                // A non-preload run has zero duration, so the size jumps straight to the end
                // values.
                duration = if (isPreload) 200L else 0L
                addUpdateListener { anim ->
                    val ratio = anim.animatedValue as Float
                    onResizeAnimationUpdate(
                        initialWidth,
                        endWidth,
                        initialHeight,
                        endHeight,
                        ratio,
                        this@apply
                    )
                }

            }.start()
        }
    }
}
