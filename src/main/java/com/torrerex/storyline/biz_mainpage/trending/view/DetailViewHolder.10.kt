package com.torrerex.storyline.biz_mainpage.trending.view

import android.util.Log
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.biz_mainpage.trending.GestureView
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_video.effect.SelfColor
import app.telranix.SeekListener
import app.telranix.VideoDetailAdapter
import res.IdRes
import app.device.AppHelper
import danmaku.DanmakuPrefs
import kotlinx.coroutines.launch

internal class DetailViewHolder(
    itemView: View,
) : PlayerCardHolder(itemView) {

    lateinit var controllerView: PlayDetailControllerView
    private var currentEpisode: ShortVideoEpisodeVOEntity? = null
    val episode: ShortVideoEpisodeVOEntity?
        get() = currentEpisode
    private var collectCount = 0
    val playIndex: Int
        get() = collectCount
    var isInViewport: Boolean = false

    lateinit var oneIdState: MutableState<String>
    private var currentTitle: String? = null
    private var currentVertPoster: String? = null

    lateinit var videoId: String

    lateinit var detailViewModel: VideoDetailAdapter

    var lottieView: LottieAnimationView? = null

    var isInteracting = false

    /** 倍速提示视图 */
    private var playSpeedTipLayout: PlaySpeedTipLayout? = null

    /**
     * 屏幕方向监听
     */
    lateinit var orientationListener: OrientationListener

    lateinit var horizontalController: PlayDetailHorizontalControllerView

    private lateinit var mDanmakuComposeView: ComposeView

    lateinit var selfColor: SelfColor
        private set

    private lateinit var cardListener: CardGestureListener

    // 获取或创建弹幕 ViewModel
    val danmakuViewModel: DanmakuViewModel
        get() {
            // Resolved on every read, so it follows the current episode; videoId must be set
            // before the first read. With no episode, an empty episode id is passed.
            val episodeOneId = currentEpisode?.episodeOneId ?: ""
            return getOrCreateDanmakuViewModel(videoId, episodeOneId)
        }

    /** 上报相关短剧按钮曝光 */
    fun trackRelatedDramaExpose() {
        // The exposure is tracked only when neither the PiP nor the background-play service is
        // running, and only for sourceType 1.
        if (!PipService.isRunning() && !PlayBackService.isRunning() && detailViewModel.sourceType == 1) {
            detailViewModel.ownerViewModel.viewModelScope.launch {
                val entity = episode ?: return@launch
                // The flag is set on the entity before tracking, so each episode is reported at
                // most once while in series state.
                if (!isInSeriesState || entity.isRelatedHotDramaExpose) return@launch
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
        playSpeedTipLayout = PlaySpeedTipLayout(itemView.context)
        controllerView.apply {
            // 添加控制器视图
            itemView.findViewById<ConstraintLayout>(IdRes.root).addView(
                this,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                ),
            )

            // In teenager mode an unattached ComposeView is still assigned, so mDanmakuComposeView
            // is always initialized after this method.
            if (!SettingUtils.Setting.isTeenagerMode()) {
                val composeView = ComposeView(itemView.context)
                composeView.setContent {
                    renderDanmakuCompose(composeView)
                }
                mDanmakuComposeView = composeView
                binding.danmakuContainer.addView(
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
            // cardListener and controllerView are lateinit and must be set before initViews runs.
            findViewById<GestureView>(IdRes.gesture_view).setOnGestureListener(cardListener)
            this.setMOnSeekListener(object : SeekListener {
                override fun onSeekCompletion(progress: Int) {
                    Log.d("VideoDetailCard", "onSeekCompletion: ")
                    setTopicLoading(false)
                    detailViewModel.onRetry?.invoke()
                    // A negative progress skips the seek and the danmaku reload, but loading is
                    // still cleared and onRetry is still invoked.
                    if (progress >= 0) {
                        // seek 播放器
                        currentPlayer?.seekTo(progress)
                        // 加载新 seek 位置的弹幕
                        val vm = danmakuViewModel
                        // Danmaku is reloaded at the new position only when both the switch state
                        // and the enabled flag are true.
                        if (DanmakuPrefs.switchState.value &&
                            DanmakuPrefs.isDanmakuEnabled
                        ) {
                            vm.loadDanmakuList(progress, forceReload = true)
                        }
                    }
                }

                override fun onSeekStart() {
                    Log.d("VideoDetailCard", "onSeekStart: ")
                    // A seek shows topic loading and ends any interaction until onSeekCompletion
                    // clears it.
                    setTopicLoading(true)
                    setInteracting(false)
                }
            })
            // 下一集点击回调
            binding.nextEpisodeView.setOnClickListener(::onNextEpisodeClick)
        }
        // If the layout has no iv_full_screen, lottieView stays null and no clear-mode click is
        // set.
        lottieView = itemView.findViewById<LottieAnimationView>(IdRes.iv_full_screen)?.apply {
            setOnClickListener(::onClearModeClick)
        }
    }

    /** 切换视频视图的 bottomMargin */
    fun setVideoBottomMargin(needMargin: Boolean) {
        val view = itemView.findViewById<View>(IdRes.video_view)
        val lp = view.layoutParams as ConstraintLayout.LayoutParams
        lp.bottomMargin = if (needMargin) {
            // 56dp is converted to pixels, e.g. 168px at density 3.
            ConvertUtils.dp2px(56f)
        } else {
            0
        }
        // The params are reassigned so the view lays out again with the new margin.
        view.layoutParams = lp
    }

    fun onCommentClick(comment: String) {
        // When offline, a toast is shown and the method returns before the keyguard check or the
        // dialog.
        if (!NetworkUtils.isConnected()) {
            CustomToastUtil.showTop(itemView.context, "当前无网络", 0)
            return
        }
        AppHelper.runWithKeyGuard("VideoDetailCard-btnComment") {
            showVideoDetailDialog(comment)
        }
    }

    companion object
}
