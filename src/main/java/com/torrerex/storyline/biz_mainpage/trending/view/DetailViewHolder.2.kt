package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.viewModelScope
import app.collect.CollectAndHistoryManager
import com.airbnb.lottie.LottieAnimationView
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.DataUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.TopicInfo
import com.torrerex.storyline.base_data.main.entity.TopicOption
import com.torrerex.storyline.base_data.video.entity.PlayHistory
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.danmaku.DanmakuViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.PipManager
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_video.effect.SelfColor
import comment.CommentDialogHelper
import comment.CommentReporter
import app.telranix.VideoDetailAdapter
import app.device.AppHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import resources.R
import app.series.PlaySpeedManager
import storage.MmkvManager

/**
 * 详情页播放卡片。
 */
class DetailViewHolder(
) : PlayerCardHolder() {

    companion object {
        private fun isDebugParamsEnabled(): Boolean =
            SettingUtils.getBoolean("debug_params", false)
    }

    private val orientationListener: OrientationListener
    private var detailViewModel: VideoDetailAdapter
    private lateinit var mPlaySpeedTipLayout: PlaySpeedTipLayout
    private var scope: CoroutineScope
    private var danmakuViewModel: DanmakuViewModel? = null
    private val cardListener: GestureListener

    // 倍速提示的容器
    private var speedTipContainer: FrameLayout? = null

    // 状态标志
    private var isInViewport = false
    private var isHorizontalMode = false
    // 当前选集位置
    private var selectedIndex: Int = 0

    private var isMuted = false
    private var isCommentDialogShowing = false
    private var isUserDraggingSeekBar = false
    private var isPendingRefresh = false

    private var pendingPosition: Int = 0

    private var seriesId: String = ""

    // ========== 控制器层 ==========
    private val controllerView: PlayDetailControllerView
    private var horizontalController: PlayDetailHorizontalControllerView? = null

    // ========== UI 面板组件 ==========
    private var lottieView: LottieAnimationView? = null

    // ========== 当前剧信息与 SelfColor ==========
    private var currentTitle: String = ""
    private var isPrepared = false
    private var currentEpisode: ShortVideoEpisodeVOEntity? = null

    private var hasRecommendPlayer = false
    private val selfColor = SelfColor()
    private var isAnimating = false
    private var isCollected = false

    /**
     * 点击下一集：仅当前卡片且不是最后一条时滚动到下一条。
     */
    private fun onNextEpisodeClick(view: View) {
        val position = bindPosition
        // Only the card the adapter reports as current may advance, and never from the last item.
        // With 5 items, positions 0 to 3 scroll and position 4 does nothing.
        if (detailViewModel.getCurrentHolder() === this && position >= 0 && position < detailViewModel.getItemCount() - 1) {
            detailViewModel.scrollToNext()
            scope.launch { }
        }
    }

    private fun onLandscapeSelection(value: Int) {
        if (isHorizontalMode) {
            handleLandscapeSelection(value)
        }
    }

    /**
     * 清屏按钮点击：未解锁的剧集不响应。
     */
    private fun onClearScreenClick(view: View) {
        // A payStatus of 2 returns before anything changes, so clear mode, its icon and the toast
        // all stay as they were.
        if (currentEpisode?.payStatus == 2) {
            return
        }
        // A null clear-mode value counts as not clear, so the first tap turns clear mode on. The
        // toast is shown only when entering clear mode.
        val wasClear = detailViewModel.getViewModel().isClearMode.value == true
        val clear = !wasClear
        detailViewModel.getViewModel().setClearMode(clear)
        updateClearScreenIcon(clear)
        if (!wasClear) {
            CustomToastUtil.showTop(rootView.context, R.string.play_screen_clear, 0)
        }
        switchClearMode(clear)
        scope.launch { }
    }

    private fun onLandscapePanelSelection(value: Int) {
        if (isHorizontalMode) {
            handleLandscapeSelection(value)
        }
    }

    /**
     * 判断屏幕坐标是否落在倍速提示区域内。
     */
    private fun isTouchInSpeedTip(x: Float, y: Float): Boolean {
        // The tip must be attached to a parent before it can be hit. Bounds are screen coordinates
        // and include the edges. A tip at (0, 1800) sized 1080x120 matches x 0..1080 and y
        // 1800..1920.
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

    /**
     * 退出全屏后恢复状态栏颜色。
     */
    private fun onFullScreenExit() {
        exitFullScreen()
        // The status bar is recoloured only when the context is PlayDetailActivity.
        val activity = rootView.context as? PlayDetailActivity
        activity?.updateStatusBarColor(rootView.context.getColor(R.color.color_0xFF000000))
    }

    private fun showPayGuide(entity: ShortVideoEpisodeVOEntity) {
        detailViewModel.getPayViewModel().showPayGuideDialog(
            rootView.context,
            currentEpisode?.oneId ?: "",
            currentEpisode?.freeUnlock ?: false,
            vertPoster = entity.vertPoster
        )
    }

    /**
     * 切回竖屏后弹出解锁弹窗。
     */
    private fun showPayGuideInPortrait(entity: ShortVideoEpisodeVOEntity) {
        // Orientation is switched to portrait before the pay dialog is shown.
        detailViewModel.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        detailViewModel.getPayViewModel().showPayGuideDialog(
            rootView.context,
            currentEpisode?.oneId ?: "",
            currentEpisode?.freeUnlock ?: false,
            vertPoster = entity.vertPoster
        )
    }

    private fun performHorizontalAction() {
        horizontalController?.binding?.actionButton?.callOnClick()
    }

    /**
     * 移除倍速提示，容器为空时隐藏容器。
     */
    private fun removeSpeedTip() {
        // The container is hidden only when no other child is left in it.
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
            // A View may have only one parent, so it is removed before being re-added. Adding it
            // while it is still attached throws IllegalStateException.
            speedTipContainer?.removeView(mPlaySpeedTipLayout)
            mPlaySpeedTipLayout.binding.tipText.text = text
            mPlaySpeedTipLayout.binding.tipIcon.setImageResource(R.drawable.play_speed_down_lock)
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
        // The same key is checked and then marked, so repeated taps inside the delay window are
        // ignored.
        if (AppHelper.isKeyDelayed("video_detail")) {
            return
        }
        AppHelper.markKeyDelayed("video_detail")
        // The open panel is dismissed and the controllers are swapped before the orientation
        // request.
        detailViewModel.getPanelController()?.dismiss()
        controllerView.visibility = View.GONE
        horizontalController?.visibility = View.VISIBLE
        setControlsMode(false)
        detailViewModel.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        horizontalController?.onEnterFullScreen()
        detailViewModel.getViewModel().viewModelScope.launch { }
    }

    /**
     * 显示横屏右侧评论弹窗。
     */
    private fun showCommentDialog() {
        // Nothing happens without a current episode, or when the context is not
        // PlayDetailActivity.
        val episode = currentEpisode ?: return
        if (rootView.context !is PlayDetailActivity) {
            return
        }
        CommentReporter.reportOpen(currentPlayer?.uri.toString(), episode.title)
        controllerView.onCommentDialogShow()
        // Any previous dialog is dismissed before a new one replaces it, so at most one right-side
        // dialog is shown.
        horizontalController?.rightCommentDialog?.dismiss()
        horizontalController?.let { controller ->
            val helper = CommentDialogHelper.getInstance(rootView.context)
            controller.rightCommentDialog = helper.createCommentDialog(
                rootView.context,
                episode.oneId ?: "",
                episode.episodeOneId,
                episode.commentCount,
                episode.toTrackParams(),
                episode.playOrder,
                detailViewModel.getTrackSource(),
                { onCommentInput(it) },
                { seekFromComment(it) },
                { onCommentDialogDismiss() },
                { onCommentDialogAction() }
            )
        }
        horizontalController?.rightCommentDialog?.show()
        isCommentDialogShowing = true
        scope.launch { }
    }

    private fun onCommentInput(value: Int) {
        if (isHorizontalMode) {
            horizontalController?.visibility = View.GONE
            handleLandscapeCommentInput(value)
        }
    }

    /**
     * PK 话题投第一个选项：发弹幕、提交投票并记录本地投票结果。
     */
    private fun voteFirstOption(options: List<TopicOption>, info: TopicInfo) {
        // This reads options[0], so the list must hold at least one option. The vote value 1 is
        // also stored locally under the topic's key.
        danmakuViewModel?.addDanmaku(
            rootView.context,
            options[0].optionDesc ?: "",
            currentPlayer?.currentPosition ?: 0L
        )
        danmakuViewModel?.topicVote(
            currentEpisode?.oneId ?: "",
            currentEpisode?.episodeOneId ?: "",
            info.topicId?.toInt() ?: 0,
            1
        )
        MmkvManager.getMmkv().encode("pk_vote_${info.topicId}", 1)
        scope.launch { }
    }

    private fun onRetry() {
        detailViewModel.retryLoad()
    }

    /**
     * 评论中的时间点跳转，仅在时长范围内生效。
     */
    private fun seekFromComment(position: Long): Boolean {
        val duration = currentPlayer?.duration ?: 0L
        // An unknown duration of 0 rejects every seek. A position equal to the duration is still
        // accepted.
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
        // This reads options[1], so the list must hold at least two options. Fewer than two throws
        // IndexOutOfBoundsException.
        danmakuViewModel?.addDanmaku(
            rootView.context,
            options[1].optionDesc ?: "",
            currentPlayer?.currentPosition ?: 0L
        )
        danmakuViewModel?.topicVote(
            currentEpisode?.oneId ?: "",
            currentEpisode?.episodeOneId ?: "",
            info.topicId?.toInt() ?: 0,
            2
        )
        MmkvManager.getMmkv().encode("pk_vote_${info.topicId}", 2)
        scope.launch { }
    }

    /**
     * 播放器准备完成回调
     */
    private fun onPlayerPrepared() {
        Log.d("VideoDetailCard", "onPrepared: ")

        // The saved speed is applied and reported before playback may start, so playback never
        // begins at a different speed.
        val speed = PlaySpeedManager.getSpeed()
        DataUtils.getInstance().addData("play_speed", speed)
        currentPlayer?.setPlaySpeed(speed)
        detailViewModel.getSpeedChangeCallback().invoke(speed, true)
        controllerView.resetSeekBar()

        // 按集数序号恢复历史播放进度
        val history: PlayHistory? = runBlocking { CollectAndHistoryManager.deleteHistory(getPlayingEpisode()?.oneId ?: "") }
        if (history != null) {
            // History progress is keyed by the episode's playOrder, which falls back to 1 when
            // missing. The duration is set on each controller before its progress is restored.
            val targetEpisode = currentEpisode?.playOrder ?: 1
            val pos = history.positionMap[targetEpisode]
            if (pos != null) {
                controllerView.setDuration(currentPlayer?.duration)
                controllerView.restoreProgress(pos)
                horizontalController?.setDuration(currentPlayer?.duration)
                horizontalController?.restoreProgress(pos)
            }
        }

        // Autoplay needs the card in the viewport, isMuted set, and either an idle player or a
        // running PiP or background-play service. In every other case the player is paused.
        val shouldAutoPlay =
            detailViewModel.isPlayerIdle() ||
            PipService.isServiceRunning() ||
            PlayBackService.isServiceRunning()
        if (isInViewport && isMuted && shouldAutoPlay) {
            currentPlayer?.apply {
                // 应用静音配置（如果用户开启了默认静音）
                val muteEnabled = SettingUtils.getBoolean("player_mute_switch", false)
                // The default-mute setting is applied only on the autoplay path.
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
        horizontalController?.rightCommentDialog = null
        if (containerLayout.childCount != 0) {
            val view = videoView!!
            // The running animation is cancelled first, so the reset to scale 1 and zero
            // translation starts from the current state and takes 200 ms.
            view.animate().cancel()
            view.animate().scaleX(1f).scaleY(1f).translationX(0f).setDuration(200L).start()
        }

        // The horizontal controller is shown again only while the screen is still landscape.
        if (rootView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            horizontalController?.visibility = View.VISIBLE
        }
        controllerView.onRatingDismissed()
        isCommentDialogShowing = false
    }

}
