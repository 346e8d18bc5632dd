package com.torrerex.storyline.biz_mainpage.trending.view

import android.util.Log
import android.view.View
import android.widget.FrameLayout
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
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import app.foreground.AppForegroundState
import app.telranix.CampaignWidgetManager
import trending.view.PosterShareController
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.telranix.AutoPlayBlocker
import app.telranix.VideoDetailAdapter
import app.autooff.SleepTimer
import app.comment.CommentInputManager
import app.comment.PictureInPictureHelper
import danmaku.DanmakuPrefs
import danmaku.FeatureGate
import app.device.AppHelper
import danmaku.ui.InteractiveDanmakuOverlay
import drama.detail.DramaDetailBottomSheetManager

class DetailViewHolder(
) : PlayerCardHolder() {

    lateinit var detailViewModel: VideoDetailAdapter
    private lateinit var videoId: String
    var currentEpisode: ShortVideoEpisodeVOEntity? = null
        private set
    private var sizeJob: Job? = null
    private var currentTitle: String = ""
    private var currentVertPoster: String = ""

    lateinit var controllerView: PlayDetailControllerView
        private set
    private var selectedIndex = 0
    private var isCollapsed: Boolean = false
    private lateinit var orientationListener: OrientationListener

    lateinit var danmakuViewModel: DanmakuViewModel
        private set
    private var isInSeries: Boolean = false
    lateinit var oneIdState: MutableState<String>
        private set
    lateinit var episodeOneIdState: MutableState<String>
        private set
    lateinit var selectedState: MutableState<Boolean>
        private set
    private var hasRecommendPlayer = false
    var isCommentDialogShowing = false
    private var isPendingRefresh = false
    private lateinit var childCards: List<RecommendVideoCardHolder>

    private var animating = false

    private lateinit var containerLayout: FrameLayout
    private lateinit var lottieView: LottieAnimationView
    private var isMuted2 = false

    // 统一的播放完成处理函数：按定时关闭、画中画、后台播放等状态决定重播、暂停或播放下一集
    private fun registerCompletionListener() {
        currentPlayer?.setOnCompletionListener(object : IMediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: IMediaPlayer) {
                val curPos = currentIndex()
                val curPlayOrder = currentEpisode?.playOrder
                Log.d(TAG, "onCompletion:  curPos = $curPos, curPlayOrder = $curPlayOrder")
                // 如果正在播放剧集列表中最后一集，则回去检查下是否还有更多，进行预拉
                val isLast = (detailViewModel.viewModel.currentDramaInfo?.list?.lastOrNull()?.episodeOneId) == currentEpisode?.episodeOneId
                // This prefetch runs independently of the branches below. Reaching the last loaded
                // episode starts a request for more, whatever playback does next.
                if (isLast) {
                    // videoId is copied before launching, so the coroutine keeps the id from
                    // completion time even if the holder is rebound later.
                    val playId = videoId
                    val total = currentEpisode?.totalEpisodeCount ?: 0
                    // This is launched in the view model's scope, not one tied to this holder, so
                    // the request can finish after the holder is recycled.
                    detailViewModel.viewModel.viewModelScope.launch {
                        com.torrerex.storyline.biz_mainpage.trending.view.DramaDetailPrefetch.requestNextEpisodes(playId, total, this@DetailViewHolder)
                    }
                }
                // The labelled run block lets each branch stop with return@completion while still
                // reaching the source update below it; at most one outcome branch runs per
                // completion.
                run completion@{
                    // 1.1 定时关闭：播完本集
                    if (SleepTimer.isEpisodeEnd()) {
                        // 最后一集，则恢复截止关闭后的状态
                        val isLastEpisode = (detailViewModel.viewModel.currentDramaInfo?.list?.lastOrNull()?.episodeOneId == currentEpisode?.episodeOneId)
                        // The sleep timer stops playback only on the last loaded episode. For any
                        // other episode it falls through, and the branches below may advance.
                        if(isLastEpisode) {
                            pausePlayback()
                            detailViewModel.trackPlayStop(currentPlayer, true, "autoplay")
                            currentPlayer?.seekTo(0)
                            controllerView.updateProgressFromPosition(0)
                            SleepTimer.cancelTimer()
                            SleepTimer.allowScreenOff()
                            return@completion
                        }
                    }

                    // 1.2 画中画竖屏播放到最后一集时从头重播
                    if (PipService.isRunning() && isPortraitVideo() && currentIndex() == detailViewModel.computeNextIndex() - 1) {
                        currentPlayer?.seekTo(0)
                        currentPlayer?.play()
                        controllerView.updateProgressFromPosition(0)
                        return@completion
                    }
                    // 2. 播放状态为 0 或 8 时
                    if (detailViewModel.playState == 0 || detailViewModel.playState == 8) {
                        // At the index just before computeNextIndex(), the episode loops and a
                        // toast is shown instead of advancing.
                        if (currentIndex() == detailViewModel.computeNextIndex() - 1) {
                            currentPlayer?.seekTo(0)
                            currentPlayer?.play()
                            controllerView.updateProgressFromPosition(0)
                            CustomToastUtil.showTop(Utils.getApp(),"当前已到最后一集")
                        } else {
                            val currentHolder = detailViewModel.currentHolder
                            // A pay tip shown during picture-in-picture or background playback
                            // keeps the current episode looping.
                            if (currentHolder?.currentEpisode?.showPayTip == true && (PipService.isRunning() || PlayBackService.isRunning())) {
                                currentPlayer?.seekTo(0)
                                currentPlayer?.play()
                                controllerView.updateProgressFromPosition(0)
                            } else if(
                                horizontalController?.curDialog?.isShowing != true &&
                                horizontalController?.rightCommentDialog?.isShowing != true &&
                                !AppForegroundState.isForeground()
                            ){
                                // It advances only while neither landscape dialog is showing and
                                // the app is not in the foreground. Otherwise the episode loops.
                                detailViewModel.playNextEpisode()
                            }else{
                                currentPlayer?.seekTo(0)
                                currentPlayer?.play()
                                controllerView.updateProgressFromPosition(0)
                            }
                        }
                        return@completion
                    }

                    // 3. 其他情况：横屏或有弹窗等展示时不播放下一集
                    if (!detailViewModel.isLandscape() && !isLandscapeState() && !PosterShareController.shown &&
                        !FeatureGate.isEnabled() && !AppForegroundState.isForeground() &&
                        !PictureInPictureHelper.getInstance(itemView.context).isDialogShowing &&
                        !CommentInputManager.isDialogShowing() &&
                        detailViewModel.playbackController?.isShowing != true &&
                        detailViewModel.episodeChangeListener?.isShowing != true &&
                        detailViewModel.coverSelectionManager?.isSheetShowing() != true &&
                        !CampaignWidgetManager.isPopupShowing() && !AutoPlayBlocker.isBlocking()
                    ) {
                        // 3.1 当前剧集需显示付费提示且画中画或后台播放时，从头重播
                        val currentHolder = detailViewModel.currentHolder
                        if (currentHolder?.currentEpisode?.showPayTip == true && (PipService.isRunning() || PlayBackService.isRunning())) {
                            currentPlayer?.seekTo(0)
                            currentPlayer?.play()
                            controllerView.updateProgressFromPosition(0)
                            return@completion
                        }

                        // A later episode is already loaded, so play it.
                        if (currentIndex() + 1 < detailViewModel.episodes.size) {
                            detailViewModel.playNextEpisode()
                            return@completion
                        }
                        // 4. 当前已经是播放片单最后一集时，则判断是否存在后台剧集服务
                        if (currentIndex() + 1 == detailViewModel.episodes.size) {
                            //4.1 如果不存在，则判断剧集总数量大于当前列表size且未在加载中时，才去加载剩余剧集
                            if (!PlayBackService.isRunning() && !PipService.isRunning()) {
                                // When there is no drama info, the count falls back to the
                                // adapter's own total.
                                val totalCounts = detailViewModel.viewModel.currentDramaInfo?.totalEpisodeCount
                                    ?: detailViewModel.totalEpisodeCount
                                val curEpisodeCount = detailViewModel.viewModel.currentDramaEpisodeSize
                                // Remaining episodes are requested only when more exist and no
                                // request is in flight, so repeated completions cannot start
                                // duplicate loads. Example: total 80 with 30 loaded starts one
                                // load, and the current episode loops meanwhile. When everything
                                // is loaded or a request is pending, playback wraps to the first
                                // episode.
                                if (totalCounts > curEpisodeCount && !detailViewModel.viewModel.remainingEpisodesRequestInfo.isRequesting()) {
                                    // A missing episode sends an empty oneId.
                                    val oneId = currentEpisode?.oneId ?: ""
                                    (itemView.context as? PlayDetailActivity)?.loadRemainingEpisodes(oneId)
                                    currentPlayer?.seekTo(0)
                                    currentPlayer?.play()
                                    controllerView.updateProgressFromPosition(0)
                                } else {
                                    //4.2 否则播放首集
                                    detailViewModel.playFirstEpisode()
                                }
                            } else {
                                // While background or picture-in-picture playback runs, the last
                                // episode rewinds and pauses instead of wrapping.
                                currentPlayer?.seekTo(0)
                                currentPlayer?.pause()
                                controllerView.updateProgressFromPosition(0)
                            }
                        }
                    } else {
                        // Any landscape state, open panel, popup or active blocker keeps the
                        // episode looping.
                        currentPlayer?.seekTo(0)
                        currentPlayer?.play()
                        controllerView.updateProgressFromPosition(0)
                    }
                }
                // This runs after every branch, including the early returns, so the next play is
                // always tagged as "autoplay".
                TrackPlay.updateSource("autoplay")
            }
        })
    }

    companion object {
        private const val TAG = "VideoDetailCard"

        @Composable
        private fun recomposeDanmakuOverlay(holder: DetailViewHolder, composeView: ComposeView) {
            // Both states are read before any early return, so a change to either still recomposes
            // this overlay after it has bailed out.
            val localOneId = holder.oneIdState.value
            val localEpisodeId = holder.episodeOneIdState.value

            if (!DanmakuPrefs.isDanmakuEnabled) {
                return
            }

            // Without both ids no view model can be built, so nothing is drawn.
            if (localOneId.isEmpty() || localEpisodeId.isEmpty()) {
                return

            }

            val vm = holder.getOrCreateDanmakuViewModel(localOneId, localEpisodeId)
            var positionMs by remember { mutableLongStateOf(0L) }
            var isPlaying by remember { mutableStateOf(false) }
            var episodeDurationMs by remember { mutableLongStateOf(0L) }

            val isPortrait = holder.selectedState.value

            // The sync loop restarts on an episode or orientation change. The remembered position,
            // playing flag and duration survive that restart.
            LaunchedEffect(localEpisodeId, isPortrait) {
                com.torrerex.storyline.biz_mainpage.trending.view.DanmakuSyncLoop(holder, vm, { positionMs },
                    { value -> positionMs = value },
                    { value -> isPlaying = value },
                    { value -> episodeDurationMs = value })
            }

            // A zero duration gives 0 instead of a division by zero. Example: 30000 ms of 120000
            // ms gives 25.
            val progressPercent =
                if (episodeDurationMs > 0) positionMs.toFloat() / episodeDurationMs * 100 else 0f

            InteractiveDanmakuOverlay(progress = positionMs,
                isVisible = isPlaying,
                speed = holder.currentPlayer?.playSpeed ?: 1f,
                showDanmakuList = vm.showDanmakuList,
                progressPercent = progressPercent,
                isPortrait = holder.selectedState.value,
                currentEpisode = holder.currentEpisode,
                modifier = Modifier.padding(top = 100.dp),
                opacityPercent = DanmakuPrefs.opacity.value,
                speedValue = DanmakuPrefs.speed.value,
                linePercent = DanmakuPrefs.line.value,
                fontSizeSp = DanmakuPrefs.fontSize.value,
                viewModel = vm,
                onTap = { holder.enableActivityFlag(composeView) },
                playOrder = holder.currentEpisode?.playOrder ?: 1,
                )

            // This re-runs on an episode change, an orientation change or a danmaku switch toggle.
            LaunchedEffect(
                localEpisodeId, holder.selectedState.value, DanmakuPrefs.switchState.value,
                holder.selectedState.value
            ) {
                // The loader is skipped for playOrder 1 and in landscape. A null playOrder still
                // loads.
                if (holder.currentEpisode?.playOrder != 1 && isPortrait) {
                    com.torrerex.storyline.biz_mainpage.trending.view.DanmakuToggleLoader(holder, vm)
                }
            }
        }
    }

    fun onPayGuideClick(view: View){
        // Without a player the guide opens at position 0.
        val curPos = currentPlayer?.currentPosition ?: 0L
        detailViewModel.payViewModel.showPayGuideDialog(
            itemView.context, currentEpisode?.oneId ?: "", currentEpisode?.freeUnlock ?: false,
            currentEpisode?.playOrder ?: 1, curPos, currentVertPoster
        )
    }

    fun onEpisodeSelectClick(view: View) {
        // Taps are ignored while the "video_detail" key is still marked as delayed.
        if (AppHelper.isKeyDelayed("video_detail")) {
            return
        }
        AppHelper.markKeyDelayed("video_detail")
        onEpisodeSelected(DramaDetailBottomSheetManager.State.none)
    }

    fun onFullscreenToggleClick(view: View){
        detailViewModel.changeOrientation(1)
        controllerView.binding.tvSlash.root.callOnClick()
    }

}
