package com.torrerex.storyline.biz_mainpage.trending.view

import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.TopicInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_video.attach.DefaultAttachMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.telranix.VideoDetailAdapter
import app.res2.RawRes
import app.effects.VoteState
import danmaku.DanmakuPrefs
import app.device.fadeIn
import app.device.fadeOut
import app.device.guardedAction

/**
 * Card holder for the detail page. It owns its controller views and topic vote state, and it
 * coordinates with the other attached holders through detailViewModel.
 */
class DetailViewHolder(val view: ViewGroup?, converter: VideoViewGestureConverter? = null) :
    PlayerCardHolder(view, converter) {

    private lateinit var controllerView: PlayDetailControllerView
    private lateinit var mDanmakuComposeView: ComposeView
    private lateinit var detailViewModel: VideoDetailAdapter
    private lateinit var scope: CoroutineScope
    private var isPendingRefresh = false
    private var isRevealed = false
    var videoId: String? = null
        private set
    var currentEpisode: ShortVideoEpisodeVOEntity? = null
        private set
    var isClickEnabled = false
        private set
    private var hasRecommendPlayer = false
    private var isCommentDialogShowing = false
    private var lottieView: LottieAnimationView? = null
    private var childCards: List<DetailViewHolder>? = null
    private var horizontalController: PlayDetailHorizontalControllerView? = null
    private var currentTopic: TopicInfo? = null
    var currentTitle: String? = null
        private set
    var currentVertPoster: String? = null
        private set
    var currentDescription: String? = null
        private set
    private var isInViewport = false
    private var isActive = false
    private var selectedState: MutableState<Int>? = null
    private var animating = false
    private var isCollapsed: Boolean = false
    private var isInteracting = false
    private lateinit var orientationListener: OrientationListener

    /**
     * Shows or hides the topic vote cards for a playback position in milliseconds. If the topic,
     * its show time or its duration is missing, it returns without touching visibility.
     */
    fun onPlayPositionChanged(currentPosition: Long) {
        val topic = currentTopic ?: return
        val startSec = topic.showTime ?: return
        val durationSec = topic.showDuration ?: return

        // Integer division truncates toward zero. With showTime 30 and showDuration 10, positions
        // 30_000 to 40_999 ms count as 30 to 40 s and are in range, while 41_000 ms is not. Both
        // ends of the window are inclusive.
        val currentSec = currentPosition / 1000
        val inRange = currentSec >= startSec && currentSec <= (startSec + durationSec)

        if (!inRange) {
            hideSideControls()
            return
        }

        // The topic card needs the local danmaku switch to be on
        val prefs = DanmakuPrefs
        if (!prefs.localSwitch) {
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
            // This returns without hiding, so the cards keep whatever visibility they already
            // have.
            return
        }

        // Apply viewing mode visibility based on DanmakuPrefs state
        when {
            prefs.isPartialDisplay -> {
                // Partial display only turns the top vote card visible. The other overlays stay as
                // they are.
                controllerView.binding.pkVoteView.visibility = View.VISIBLE
            }
            prefs.isFullDisplay -> {
                // Full display: fade out the overlapping UI, fade in the PK vote bottom card
                fadeOut(controllerView.binding.mask)
                fadeOut(controllerView.binding.linearTitle)
                fadeOut(controllerView.binding.layoutDescribe)
                fadeOut(controllerView.binding.layoutPayTip.root)
                fadeOut(controllerView.binding.btnDanmakuInput)
                fadeOut(controllerView.binding.aiGeneratedContent)
                fadeOut(controllerView.binding.labelStartWatch)
                fadeIn(controllerView.binding.pkVoteBottom)
            }
        }

        // Track topic card exposure
        scope.launch {
            val params = mutableMapOf<String, Any>()
            params["popup_type"] = "bullet_topic_vote"
            params["page"] = "detail"
            episode?.toTrackParams()?.let { params.putAll(it) }
            OneTrackAnalytics.track("function_popup_expose", params)
        }
    }

    /** Hide the next-episode hint */
    fun hideBottomControls() = setEpisodeHintVisible(false)

    val isCommentOpenState: Boolean get() = animating

    fun isUpdatable(): Boolean = isPendingRefresh

    val isReadyForVote: Boolean get() = isCommentDialogShowing

    /** Hooks up the start-play button of [holder]; hides this card's button when [visible] is false. */
    fun bindStartPlayButton(holder: DetailViewHolder, visible: Boolean) {
        // This only acts when pageType is 1. On other pages it neither hides nor binds anything.
        if (detailViewModel.pageType != 1) return
        if (!visible) {
            // This hides this card's button, not holder's.
            controllerView.binding.btnStartPlay.visibility = View.GONE
            return
        }
        // The listener is set on holder's button, which may be a different card from this one.
        holder.controllerView.binding.btnStartPlay.setOnClickListener { onStartPlayClick(holder, it) }
    }

    fun openHorizontalComment() {
        if (!NetworkUtils.isConnected()) {
            // When offline, only a toast is shown and the comment dialog is not opened.
            CustomToastUtil.showTop(itemView.context, "\u5f53\u524d\u65e0\u7f51\u7edc", Toast.LENGTH_SHORT)
            return
        }
        guardedAction("VideoDetailCard-horizontalComment") {
            showCommentDialog(this)
        }
    }

    fun bindTopicVote() {
        // Hide the side cards and drop the previous topic before reading the new topic data
        hideSideControls()
        // The old topic is cleared before the early returns below. A stale topic from the previous
        // episode therefore never stays active, and onPlayPositionChanged stops at its first line
        // while currentTopic is null.
        currentTopic = null

        // No topic vote in teenager mode or when danmaku display is off
        if (SettingUtils.Setting.isTeenagerMode) return
        val prefs = DanmakuPrefs
        // The danmaku feature, expanded mode and the local switch must all be on.
        if (!prefs.isDanmakuEnabled || !prefs.isExpandedMode || !prefs.localSwitch) return

        val topicInfo = detailViewModel.viewModel.currentDramaInfo?.topicInfo

        val options = topicInfo?.optionList
        // Exactly two options are required because index 0 feeds the yes side and index 1 feeds
        // the no side of both cards.
        if (topicInfo?.topicName != null && options != null && options.size == 2) {
            // Verify this topic belongs to the current episode
            if (topicInfo.episodeId == currentEpisode?.getEpisodeOneId()) {
                currentTopic = topicInfo

            // Populate normal vote
            controllerView.binding.pkVoteView.title.value = topicInfo.topicName ?: ""
            controllerView.binding.pkVoteView.yesText.value = options[0].optionDesc ?: ""
            controllerView.binding.pkVoteView.noText.value = options[1].optionDesc ?: ""
            // A missing choice count is shown as 0.
            controllerView.binding.pkVoteView.yes.value = options[0].choiceCount ?: 0
            controllerView.binding.pkVoteView.no.value = options[1].choiceCount ?: 0

            // Populate PK vote
            controllerView.binding.pkVoteBottom.title.value = topicInfo.topicName ?: ""
            controllerView.binding.pkVoteBottom.yesText.value = options[0].optionDesc ?: ""
            controllerView.binding.pkVoteBottom.noText.value = options[1].optionDesc ?: ""
            controllerView.binding.pkVoteBottom.yes.value = options[0].choiceCount ?: 0
            controllerView.binding.pkVoteBottom.no.value = options[1].choiceCount ?: 0

            val holder = this
            // Restore the previous vote state
            when (topicInfo.choice) {
                1 -> {
                    controllerView.binding.pkVoteView.voteState.value = VoteState.SELECTED_YES
                    controllerView.binding.pkVoteBottom.voteState.value = VoteState.SELECTED_YES
                }
                2 -> {
                    controllerView.binding.pkVoteView.voteState.value = VoteState.SELECTED_NO
                    controllerView.binding.pkVoteBottom.voteState.value = VoteState.SELECTED_NO
                }
                else -> {
                    // No server-side choice: fall back to the locally cached vote
                    val cachedChoice = DanmakuPrefs.settingsDb.decodeInt("pk_vote_${topicInfo.topicId}", 0)
                    if (cachedChoice == 1) {
                        controllerView.binding.pkVoteView.voteState.value = VoteState.SELECTED_YES
                        controllerView.binding.pkVoteBottom.voteState.value = VoteState.SELECTED_YES
                        // The cached vote is added to the displayed total. A server yes count of
                        // 12 with a cached yes shows 13.
                        controllerView.binding.pkVoteView.yes.value = controllerView.binding.pkVoteView.yes.value + 1
                        controllerView.binding.pkVoteBottom.yes.value = controllerView.binding.pkVoteBottom.yes.value + 1
                    } else if (cachedChoice == 2) {
                        controllerView.binding.pkVoteView.voteState.value = VoteState.SELECTED_NO
                        controllerView.binding.pkVoteBottom.voteState.value = VoteState.SELECTED_NO
                        controllerView.binding.pkVoteView.no.value = controllerView.binding.pkVoteView.no.value + 1
                        controllerView.binding.pkVoteBottom.no.value = controllerView.binding.pkVoteBottom.no.value + 1
                    }
                }
            }
            // Normal vote: choice on click
            controllerView.binding.pkVoteView.setOnVoteYesListener {
                onTopicVoteOne(holder, options, topicInfo)
            }
            controllerView.binding.pkVoteView.setOnVoteNoListener {
                onTopicVoteTwo(holder, options, topicInfo)
            }
            controllerView.binding.pkVoteView.setOnCloseListener {
                resetTopicAndRefresh(holder)
            }
            // PK vote: choice on click
            controllerView.binding.pkVoteBottom.setOnVoteYesListener {
                notifyVoteYes(holder)
            }
            controllerView.binding.pkVoteBottom.setOnVoteNoListener {
                notifyVoteNo(holder)
            }
            controllerView.binding.pkVoteBottom.setOnCloseListener {
                notifyClose(holder)
            }
            prefs.addListener { enabled ->
                resetIfNotVisible(holder, enabled)
            }
            }
        }
    }

    fun pausePlayback() {
        currentPlayer?.pause()
        controllerView.showPauseButton()
        detailViewModel.onClose?.invoke()
    }

    /**
     * INVISIBLE keeps the progress bar's layout space while the loading animation replaces it.
     */
    override fun setLoading(visible: Boolean) {
        if (visible) {
            controllerView.binding.playProgress.visibility = View.INVISIBLE
            controllerView.binding.loadingAnim.visibility = View.VISIBLE
            controllerView.binding.loadingAnim.t()
        } else {
            controllerView.binding.playProgress.visibility = View.VISIBLE
            controllerView.binding.loadingAnim.visibility = View.GONE
            controllerView.binding.loadingAnim.k()
        }
        horizontalController?.setEpisodeLoading(visible)
    }

    fun setClearScreenIcon(enabled: Boolean) {
        lottieView?.let {
            it.setAnimation(if (enabled) RawRes.clear_screen_on else RawRes.clear_screen_off)
            it.t()
        }
    }

    /**
     * When playback has ended on this active card, clear the ended flag and refresh the card
     * if the current drama belongs to a series.
     */
    fun onSeriesEntered() {
        // This only runs on the current, active holder after playback has ended.
        if (!detailViewModel.isPlaybackEnded || detailViewModel.currentHolder !== this || !isActive) return
        val currSeries = detailViewModel.viewModel.currentDramaInfo?.seriesDramaId
        // The ended flag is cleared whether or not the drama has a series.
        detailViewModel.setPlaybackEnded(false)
        if (!currSeries.isNullOrEmpty()) {
            val holder = this
            // The refresh is posted so that it runs after the current message on the container's
            // thread.
            videoContainer.post { refreshIfActive(holder) }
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
        // Width or height is 0 until the player knows the video size. Resizing then would give a
        // zero-sized view.
        if (videoWidth <= 0 || videoHeight <= 0) return

        val screenWidth = videoContainer.width
        val screenHeight = videoContainer.height
        if (screenWidth <= 0 || screenHeight <= 0) return

        // getSize writes the width into index 0 and the height into index 1.
        val size = IntArray(2)
        DefaultAttachMode(scaleType).getSize(size, screenWidth, screenHeight, videoWidth, videoHeight)
        val ctrlWidth = size[0]
        val ctrlHeight = size[1]

        val videoView = lastChildView
        // If the attach mode yields a non-positive size, the view keeps its old layout.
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
        // The filter includes this card itself, because its own videoId matches.
        val holders = detailViewModel.attachedHolders.filter { it.videoId == videoId || it.isPortraitVideo }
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
                bindStartPlayButton(holder, isPortraitVideo)
            }
            holder.currentEpisode?.let { holder.updatePaymentView(it) }
            // This card keeps its player and refits its container after the visibility changes
            // have been laid out. The other matching cards release their player and drop their
            // video views.
            if (holder == this) {
                holder.itemView.post { fitContainerToParent(holder, this) }
                continue
            }
            holder.releasePlayer2()
            holder.videoContainer.removeAllViews()
        }
    }

    /** Clear/unclear mode toggle: hide/show danmaku + controller overlays */
    fun setControlsMode(clear: Boolean) {
        if (clear) {
            hideBottomControls()
            controllerView.binding.mask.visibility = View.GONE
            controllerView.binding.linearTitle.visibility = View.GONE
            controllerView.binding.layoutDescribe.visibility = View.GONE
            controllerView.binding.layoutBottomInfo.visibility = View.GONE
            controllerView.binding.layoutPayTip.root.visibility = View.GONE
            controllerView.binding.btnDanmakuInput.visibility = View.GONE
            controllerView.binding.aiGeneratedContent.visibility = View.GONE
            controllerView.binding.labelStartWatch.visibility = View.GONE
            // Alpha is used instead of visibility, so the danmaku view keeps its layout while
            // hidden.
            mDanmakuComposeView.alpha = 0f
            // Disable the description texts while cleared
            controllerView.binding.layoutDescribe.apply {
                tvDesc.isEnabled = false
                tvExpand.isEnabled = false
            }
            // Hide vote cards in clear-screen mode
            controllerView.binding.pkVoteView.visibility = View.GONE
            controllerView.binding.pkVoteBottom.visibility = View.GONE
        } else {
            controllerView.binding.mask.visibility = View.VISIBLE
            controllerView.binding.linearTitle.visibility = View.VISIBLE
            controllerView.refreshSeriesLabel()
            controllerView.binding.layoutDescribe.visibility = View.VISIBLE
            controllerView.binding.layoutBottomInfo.visibility = View.VISIBLE
            // Evaluate payment banner eligibility when exiting clear-screen mode
            controllerView.binding.layoutPayTip.root.visibility = if (currentEpisode?.showPayTip ?: false) View.VISIBLE else View.GONE
            // Respect danmaku input switch
            controllerView.binding.btnDanmakuInput.visibility = if (DanmakuPrefs.switchState.value && DanmakuPrefs.isDanmakuEnabled && !SettingUtils.Setting.isTeenagerMode) View.VISIBLE else View.GONE
            controllerView.setAigc(currentEpisode?.aigc ?: 0)
            mDanmakuComposeView.alpha = 1f
            controllerView.binding.layoutDescribe.apply {
                tvDesc.isEnabled = true
                tvExpand.isEnabled = true
            }
            // The controls leave clear mode before the pending start is refreshed.
            detailViewModel.refreshPendingStart()
            // Re-evaluate the topic card for the current playback position
            onPlayPositionChanged(currentPlayer?.currentPosition ?: 0L)
        }
        controllerView.setClearMode(clear)

        // Refresh the next-episode hint when leaving clear mode
        if (!clear) refreshNextEpisodeHint()
    }

    override fun clearPlayer() {
        LogUtils.iTag("VideoDetailCard", "clearPlayer($cardKey)")
        super.clearPlayer()
        // Every attached holder is released, including this one.
        onPlayerCleared()
        for (holder in detailViewModel.attachedHolders) {
            // orientationListener is lateinit. runCatching absorbs the exception thrown when a
            // holder never initialised it, so the remaining holders are still released.
            runCatching { holder.orientationListener.disable() }
            holder.releasePlayer2()
        }
    }
}
