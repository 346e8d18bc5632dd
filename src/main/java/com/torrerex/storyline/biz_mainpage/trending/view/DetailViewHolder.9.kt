package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.effect.SelfColor
import app.config.RemoteConfigManager
import com.torrerex.storyline.biz_mainpage.trending.view.DetailViewModel
import app.device.AppHelper
import kotlinx.coroutines.launch
import org.json.JSONObject
import config.RemoteConfig
import res.IdRes
import app.res2.RawRes

class DetailViewHolder : PlayerCardHolder() {
    private var videoId: String? = null
    private var currentTitle: String? = null
    private var currentVertPoster: String? = null
    private var currentDescription: String? = null
    private var childCards: List<ShortVideoEpisodeVOEntity>? = null
    private var currentEpisode: ShortVideoEpisodeVOEntity? = null
    private var isPendingRefresh = false
    private lateinit var containerLayout: FrameLayout
    /**
     * bindEpisodeData reads these lateinit fields and detailViewModel. Calling it before they are
     * assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var episodeOneIdState: MutableState<String>
    private lateinit var oneIdState: MutableState<String>
    private var isPaused = false
    private var isMuted = false
    private var isClickEnabled = false
    private var isInSeries = false
    private var hasRecommendPlayer = false
    private var collectCount = 0
    private var lottieView: LottieAnimationView? = null
    private var horizontalController: PlayDetailHorizontalControllerView? = null
    private var danmakuViewModel: DanmakuViewModel? = null
    private lateinit var selfColor: SelfColor
    private lateinit var mDanmakuComposeView: ComposeView
    private lateinit var orientationListener: OrientationListener
    private lateinit var positionRunnable: Runnable
    private lateinit var controllerView: PlayDetailControllerView
    private lateinit var detailViewModel: DetailViewModel

    fun bindEpisodeData(
        episode: ShortVideoEpisodeVOEntity,
        videoId: String,
        title: String,
        vertPoster: String,
        description: String,
        episodeCards: List<ShortVideoEpisodeVOEntity>?,
        autoPlay: Boolean,
    ) {
        currentEpisode = episode

        // 初始化横屏控制器
        if (isPortraitVideo()) {
            // The horizontal controller is created once per holder and reused across binds. A
            // holder first bound with a non-portrait video keeps it null.
            if (horizontalController == null) {
                horizontalController = PlayDetailHorizontalControllerView(itemView.context).apply {
                    visibility = View.GONE // 默认隐藏
                    itemView.findViewById<ConstraintLayout>(IdRes.root).addView(
                        this,
                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                    // 青少年模式下隐藏部分入口
                    if (SettingUtils.Setting.isTeenagerMode()) {
                        binding.btnShare.visibility = View.INVISIBLE
                        binding.btnCollect.visibility = View.INVISIBLE
                        binding.btnDanmaku.visibility = View.INVISIBLE
                        binding.btnComment.visibility = View.INVISIBLE
                    }
                }
            }
        }

        this.videoId = videoId
        this.currentTitle = title
        this.currentVertPoster = vertPoster
        this.currentDescription = description
        this.childCards = episodeCards
        this.isPaused = autoPlay

        // 计算当前剧集是否接近该短剧在列表中的末尾
        run {
            val episodeList = detailViewModel.getEpisodeList()
            val currentIndex = episodeList.indexOfFirst { it.oneId == episode.oneId }
            val lastIndex = episodeList.indexOfLast { it.oneId == episode.oneId }
            val totalEpisodeCount = episode.totalEpisodeCount ?: 0
            // Worked example: this drama fills list entries 10..15, so currentIndex is 10 and
            // episodeSize is 6. Item position 14 gives 4 >= 4, so it counts as near the end;
            // position 13 does not. When oneId is absent, episodeSize is 0 and the result is
            // false. The size-one branch checks the whole list, not only this drama's entries.
            // With a null totalEpisodeCount there, the threshold becomes -1, so any playOrder of 0
            // or more counts as near the end.
            isInSeries = if (episodeList.size == 1) {
                episode.playOrder >= totalEpisodeCount - 1
            } else {
                val episodeSize = if (currentIndex >= 0) lastIndex - currentIndex + 1 else 0
                when {
                    // 列表中该剧不超过 3 条时不算接近末尾
                    episodeSize <= 3 -> false
                    // 当前位置处于该剧在列表中的最后两条之内
                    else ->
                        getItemPosition() - currentIndex >= episodeSize - 2
                }
            }
        }

        // 完播分享引导
        run {
            val shareGuide = RemoteConfigManager.instance.getCompletionShareGuide()
            val desiredEpisodes = shareGuide?.lastEpisodes
            val thresholdMs = shareGuide?.playDurationMs
            if (desiredEpisodes != null && thresholdMs != null) {
                val displayedTotalEpisodes =
                    episode.totalEpisodeCount?.takeIf { it >= 1 } ?: 0
                val actualEpisodeIndex = episode.playOrder

                // The overlay is reset only before the last desiredEpisodes episodes. With 80
                // episodes and lastEpisodes 3, the bound is 78, so playOrder 77 resets and 78
                // keeps it. A missing or zero total skips the reset. thresholdMs is only checked
                // for presence.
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
        // The handed-over player is taken once. Removing the key means a later bind of the same
        // episode builds its own player instead of reusing this one.
        DataUtils.getInstance().removeData("play_recommend_player" + videoId + episode.playOrder)
        hasRecommendPlayer = recommendPlayer != null

        // 清空视频容器
        getVideoContainer().removeAllViewsInLayout()

        // 当前没有活跃短剧，或活跃短剧正是本短剧时初始化播放器
        val shouldInitPlayer = when {
            detailViewModel.getCurrentHolder()?.videoId == null -> true
            detailViewModel.getCurrentHolder()?.videoId == videoId -> true
            else -> false
        }
        // When another holder is active with a different video, no player is built and the
        // container stays empty after the clear above.
        if (shouldInitPlayer) {
            initPlayer2(recommendPlayer)
        }
        horizontalController?.initGestures(detailViewModel)

        // 更新UI
        val uiEpisode = episode
        controllerView.setEpisodeData(uiEpisode)
        horizontalController?.setEpisodeData(uiEpisode)
        controllerView.binding.tvTitle.text = uiEpisode.title
        controllerView.binding.tvLicenseRecord.text = uiEpisode.licenseRecord ?: ""
        horizontalController?.binding?.tvLicenseRecord?.text = uiEpisode.licenseRecord ?: ""
        // Both controllers get the license text, but the portrait controller shows it only for
        // non-portrait videos.
        if (isPortraitVideo()) {
            controllerView.binding.tvLicenseRecord.visibility = View.GONE
        } else {
            controllerView.binding.tvLicenseRecord.visibility = View.VISIBLE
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
        controllerView.binding.tvEpisodeNum.text = "选集·全 ${uiEpisode.totalEpisodeCount} 集"
        // In this mode the label drops its spaces and margins shrink, for example 8dp outside and
        // 2.5dp between items. Reassigning layoutParams is what makes the view lay out again.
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
        controllerView.binding.tvCommentHint.text = RemoteConfigManager.instance.getCommentPrompt()
        horizontalController?.binding?.tvCommentHint?.text = RemoteConfigManager.instance.getCommentPrompt()

        bindClickListeners(uiEpisode)
        // 绑定清屏模式，初始化清屏按钮状态
        if (detailViewModel.getViewModel().isClearMode.value == true) {
            showClearScreenIcon() // 清屏模式下显示清屏图标
        } else {
            // 重置动画
            resetLottieAnimation()
        }

        // 显示调试信息
        val traseKey = DataUtils.getInstance()
            .getData("debuginfo-traceKv-" + currentEpisode?.oneId) as? String
        if (isDebugInfoEnabled() && !traseKey.isNullOrEmpty()) {
            val recRecallKey = DataUtils.getInstance()
                .getData("debuginfo-recRecallKey-" + currentEpisode?.oneId) as? String
            controllerView.binding.tvDebugInfo.visibility = View.VISIBLE
            val text = """
                exp_id=${RemoteConfig.instance.expId()}
                oaid=${IdUtils.oaidOrDeviceIdIfEmpty}
                oneid=${currentEpisode?.oneId}
                recQueue=${JSONObject(traseKey).opt("recall_queue")}
                recRecallKey=${recRecallKey}
                traceKv=${traseKey}
            """.trimIndent()

            controllerView.binding.tvDebugInfo.text = text
            // A long press copies the whole debug block shown above.
            controllerView.binding.tvDebugInfo.setOnLongClickListener {
                // 调用 ClipboardManager 复制内容
                val clipboardManager =
                    it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("调试信息", text)
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(it.context, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show()
                true
            }
        } else {
            controllerView.binding.tvDebugInfo.visibility = View.GONE
        }

        // The horizontal controller is used only when orientation is 0 or 8 and either this video
        // is the active holder's or it is portrait. Every other case falls back to the portrait
        // controller.
        if (!((detailViewModel.getScreenOrientation() == 0 || detailViewModel.getScreenOrientation() == 8) &&
                    (detailViewModel.getCurrentHolder()?.videoId == videoId || isPortraitVideo()))
        ) {
            setVideoBottomMargin(true)
            controllerView.visibility = View.VISIBLE
            mDanmakuComposeView.visibility = View.VISIBLE
            horizontalController?.visibility = View.GONE
            bindVoteClick(isPortraitVideo())
            // 更新支付视图
            updatePaymentView(uiEpisode)

            bindTopicVote()
        } else {
            setVideoBottomMargin(false)
            controllerView.visibility = View.GONE
            mDanmakuComposeView.visibility = View.GONE
            horizontalController?.visibility = View.VISIBLE

            // 非竖屏视频仍使用竖屏控制器
            if (!isPortraitVideo()) {
                controllerView.visibility = View.VISIBLE
                horizontalController?.visibility = View.GONE
                detailViewModel.setScreenOrientation(1)
            }
            // 更新支付视图
            updatePaymentView(uiEpisode)

            bindTopicVote()
        }
    }

    fun setContainer(container: FrameLayout) {
        containerLayout = container
    }

    fun reportFullScreenExpose() {
        if (AppHelper.isSquareScreen()) return

        detailViewModel.getViewModel().viewModelScope.launch {
            val episode = getEpisode() ?: return@launch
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
            // Episode params are added last, so any key they share with page or button replaces
            // it.
            params.putAll(episodeParams)
            OneTrackAnalytics.track(
                "function_button_expose",
                params
            )
        }
    }

    /**
     * Loads the clear-screen-off animation and jumps to its final frame without playing it.
     */
    fun resetLottieAnimation() {
        lottieView?.let { view ->
            view.setAnimation(RawRes.clear_screen_off)
            view.progress = 1f
        }
    }
}
