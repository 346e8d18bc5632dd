package com.torrerex.storyline.biz_mainpage.trending.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.OrientationEventListener
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.PipManager
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_video.effect.SelfColor
import com.torrerex.storyline.biz_video.surface.IRender
import app.collect.CollectAndHistoryManager
import app.config.RemoteConfigManager
import app.telranix.ActivityLifecycleObserver
import detail.PlayDetailViewModel
import app.device.AppHelper
import app.downloadcache.VideoDownloadCache
import config.RemoteConfig
import app.res.DrawableRes2
import app.res.Strings
import app.res2.RawRes
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DetailViewHolder() : PlayerCardHolder() {
    var isInViewport: Boolean = false
    var isFrameReady: Boolean = false
    var isActive: Boolean = false
    var likeRepository: ActivityLifecycleObserver? = null
    var horizontalController: PlayDetailHorizontalControllerView? = null
    lateinit var controllerView: PlayDetailControllerView
    lateinit var detailViewModel: PlayDetailViewModel
    var lottieView: LottieAnimationView? = null
    var isPendingRefresh: Boolean = false
    var childCards: List<*>? = null

    var isClickEnabled: Boolean = false
    var hasRecommendPlayer: Boolean = false
        set(value) {
            field = value;
        }
    var isCommentDialogShowing: Boolean = false
    lateinit var selectedState: MutableState<Boolean>
    var isMuted: Boolean = false
    lateinit var scope: CoroutineScope
    var videoId: String? = null
    var extraInfo: String? = null
    lateinit var orientationListener: OrientationEventListener
    lateinit var delayedTask: Runnable
    var dragScale: Float = 0f
    lateinit var cardHelper: DetailCardHelper
    var collectCount: Int = 0


    @SuppressLint("SetTextI18n")
    fun refreshNextEpisodeHint() {
        val data = detailViewModel.dramaViewModel.getRecommendDramaDetailResult().value
        val currentPosition = currentPlayer?.currentPosition ?: 0L
        val totalLength = (currentEpisode?.playLength ?: 0) * 1000L
        val remaining = totalLength - currentPosition
        val shouldShow = data != null
                && data.getRecommendSeriesDramaExp()
                && isActive
                && remaining in 1L..<10_001L
                && !isInteracting
                && !isPendingRefresh
        if (shouldShow) {
            val name = data.getTitle()
            controllerView.binding.tvNextDrama.text = if (data.isRecommendSeriesDrama()) {
                "\u5373\u5c06\u64AD\u653E\u4E0B\u4E00\u5B63\u300A$name\u300B"
            } else {
                "\u5373\u5C06\u64AD\u653E\u4E0B\u90E8\u5267\u300A${name}\u300B"
            }
        }
        setEpisodeHintVisible(shouldShow)
    }

    fun setEpisodeHintVisible(visible: Boolean) {
        val layoutEnterEpisodes = controllerView.binding.layoutEnterEpisodes
        // Visibility 0 is VISIBLE and 8 is GONE. Only a change from hidden to shown fades the hint
        // in, reloads recommendations and reports the exposure. Repeated calls while it is shown
        // return early, so these run once per appearance.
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
                    nextEpisodeExpose()
                }
                return
            }
            return
        }
        // The hide path resets alpha and translation so the next show starts its fade from a known
        // state.
        layoutEnterEpisodes.animate().cancel()
        layoutEnterEpisodes.visibility = 8
        layoutEnterEpisodes.alpha = 1f
        layoutEnterEpisodes.translationY = 0f
    }

    var isCollected: Boolean = false
    var isInteracting: Boolean = false
    var danmakuComposeView: ComposeView? = null

    var currentEpisode: ShortVideoEpisodeVOEntity? = null
    var isCollapsed: Boolean = false
    var isMuted2: Boolean = false
    var isResizing = false
    var animFrame = 0
    var isAnimating = false
    var targetWidth = 0
    var targetHeight = 0
    var sizeJob: Job? = null
    lateinit var selfColor: SelfColor


    override fun getVideoSize(): Pair<Int, Int> {
        return Pair(currentEpisode?.width ?: 0, currentEpisode?.height ?: 0)
    }

    override fun setVideoSize(size: Pair<Int, Int>) {
        PipManager.setSize(size.first, size.second)
    }

    override fun getPlayerKey(): String {
        val e = currentEpisode
        // With no episode bound, this still returns a key, built from "null" values.
        return "detail-${e?.oneId}-${e?.playOrder}"
    }

    fun bind(episode: ShortVideoEpisodeVOEntity?) {
        currentEpisode = episode
    }

    override fun reCreate() {
        val activity = itemView.context as? Activity
        // A finishing or destroyed host activity gets no new player, and a player is only
        // recreated when an episode is bound.
        if (activity != null && activity.isFinishing) return
        val activity2 = itemView.context as? Activity
        if (activity2 != null && activity2.isDestroyed) return
        LogUtils.iTag("VideoDetailCard", "reCreate")
        if (currentEpisode != null) {
            super.reCreate()
        }
    }

    fun applyResolution() {
        currentPlayer?.setResolution(buildListKey(currentEpisode?.videoClarityList))
    }

    fun selectCard() {
        LogUtils.iTag("VideoDetailCard", "select(${cardIndex()})")
        isInViewport = true
        selectedState.value = true
        // Episodes from play order 4 onward trigger the view model's onNext callback.
        if ((currentEpisode?.playOrder ?: 0) >= 4) {
            detailViewModel.onNext?.invoke()
        }
        isMuted = true
        restartUpdate()
        // runCatching keeps a failure here, including an uninitialized lateinit listener, from
        // aborting the rest of selection.
        runCatching {
            orientationListener.enable()
        }
        if (isPortraitVideo() && !PipService.isRunning() && !PlayBackService.isRunning() && detailViewModel.playState == 1) {
            reportFullScreenExpose()
        }
        trackRelatedDramaExpose()
        val dramaInfo = detailViewModel.dramaViewModel.getCurrentDramaInfo()
        when {
            dramaInfo?.payStatus == 6 -> {
                DataUtils.getInstance().addData("play_detail_unlock" + videoId, true)
            }

            dramaInfo?.payStatus == 2 -> {
                detailViewModel.syncDramaOffset()
            }
        }
        if (!PlayBackService.isRunning() && !PipService.isRunning() && detailViewModel.playState == 1) {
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
        if (!isCollected) {
            controllerView.updateCollectGuide(RemoteConfigManager.getPopupGuideTiming()?.contains(currentEpisode?.playOrder) == true)
        }
        if (!isPortraitVideo() && detailViewModel.playState != 1) {
            detailViewModel.changeOrientation(1)
        }
    }

    override fun onRenderCreated(render: IRender) {
        adjustLicenseMargin(render.asView())
    }

    override fun onSurfaceReady(render: IRender, width: Int, height: Int) {
        // Without an episode there is nothing to play, so the player is released.
        val e = currentEpisode ?: run {
            releasePlayer2()
            return
        }
        isFrameReady = false
        if (!e.retryFrame && RemoteConfig.getBoolean("hdr_switch", false) && !AppHelper.isLowEndDevice()) {
            setSurface?.setGlEffect(listOf(selfColor))
        }
        val listener = createPreparedListener(render, width, height)
        val listener2 = createInfoListener()
        bindPlayerEvents()
        bindControllerEvents()
        if (e.payStatus != 2) {
            // Unless a recommended player is already running and both listeners exist, a fresh
            // data source is bound and playback is started.
            if (!hasRecommendPlayer || listener == null || listener2 == null) {
                detailViewModel.clearBackground()
                // Decryption runs only when no clarity list is present and a vtoken exists. The
                // result is stored on the episode, so later surfaces skip this step.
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
                            startPlayerLambda.invoke(this@DetailViewHolder)
                        }
                    } else {
                        val seekPosition = CollectAndHistoryManager.deleteHistory(e.oneId ?: "")
                        launch(Dispatchers.Main) {
                            seekAndStartLambda(
                                seekPosition,
                                this@DetailViewHolder,
                                e
                            )
                        }
                    }
                }
                return
            }
            // The recommended player is already prepared, so its prepared and info callbacks are
            // driven by hand. The flag is then cleared so this reuse happens once.
            listener.onPrepared(currentPlayer)
            listener2.onInfo(
                currentPlayer, 120,
                currentPlayer?.isPlaying == true
            )
            itemView.postDelayed({ onReplayRequested(this) }, 100L)
            hasRecommendPlayer = false
            return
        }
        // Episodes with pay status 2 do not play on this surface.
        releasePlayer2()
    }

    override fun releasePlayer2() {
        LogUtils.iTag("VideoDetailCard", "releasePlayer(${cardIndex()})")
        super.releasePlayer2()
        cancelUpdate()
        // A cancelled scope rejects new launches, so a fresh one replaces it. The lateinit scope
        // therefore stays usable after release.
        scope.cancel()
        scope = CoroutineScope(Dispatchers.Default)
    }

    fun setCollected(flag: Boolean) {
        isCollected = flag
        controllerView.binding.iconEdit.setCollected(flag)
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
        // Negative counts are shown as zero, and zero shows the collect label instead of a number.
        collectCount = max(0, i)
        controllerView.binding.iconEdit.setCollectCount(collectCount)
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
        val dp = CustomToastUtil.dpToPx(context, 345)
        val rawProgress = dragOffset.toFloat() / dp

        val clampedProgress = rawProgress.coerceIn(0.0f, 1.0f)

        // Example: a 1080 px container with 345 dp at density 3 (1035 px) gives 45/1080, which is
        // clamped up to 0.5. A drag of about 517 px is then progress 0.5, scale 0.75 and a shift
        // of about 259 px to the left.
        val targetScale = ((containerWidth.toFloat() - dp) / containerWidth).coerceIn(0.50f, 1.00f)
        val currentScale = 1.0f + (targetScale - 1.0f) * clampedProgress

        targetView.pivotX = targetView.width / 2f
        targetView.pivotY = targetView.height / 2f

        // A running animator would otherwise overwrite the scale and translation set below.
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
        releaseOldRenders()
        // The base size is captured once, on the first swipe, and kept until reset. This keeps
        // later offsets relative to the original size instead of the shrinking one.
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
            max(targetHeight + swipeOffset, minVideoHeight())
        // The aspect ratio is kept. For example, 1080x1920 with offset -600 gives height 1320 (if
        // above the minimum) and width 742.
        val currentWidth = (targetWidth.toFloat() / targetHeight * currentHeight).toInt()
        // While the container still has its original size, the change is animated. Once resizing
        // has begun, the pending animation is cancelled and the size is applied directly.
        if (targetWidth == videoContainer.width && targetHeight == videoContainer.height) {
            sizeJob = scope.launch(context = Dispatchers.Main.immediate) {
                progressAnimator(
                    w = targetWidth,
                    targetWidth = currentWidth,
                    h = targetHeight,
                    targetHeight = currentHeight,
                    holder = this@DetailViewHolder
                )
            }
            return
        } else {
            sizeJob?.cancel()
            resizeVideo(currentWidth, currentHeight)
        }
    }

    fun setPlaybackHelper(repository: ActivityLifecycleObserver?) {
        likeRepository = repository
    }

    fun setFrameReady(flag: Boolean) {
        isFrameReady = flag
    }

    fun hideSideControls() {
        // Tips and control mode change only when the side controls are currently shown.
        if (isSideControlsShown()) {
            controllerView.binding.tvTip2.visibility = 8
            controllerView.binding.tvTip1.visibility = 8
            setControlsMode(false)
        }
    }
}
