package com.torrerex.storyline.biz_mainpage.trending.view

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.main.entity.TopicInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_video.attach.DefaultAttachMode
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.telranix.VideoDetailAdapter
import app.common.res.ColorRes
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.res2.Dimens
import drama.detail.DramaDetailBottomSheetManager
import panel.EpisodePanel
import app.res.Color2
import app.res.Style
import ui.UiUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DetailViewHolder(
    var adapter: VideoDetailAdapter,
    val controllerView: PlayDetailControllerView,
) : BasePlayHolder() {

    private var isInViewport = false
    private var isActive = false
    private var pendingJob: Job? = null
    private var horizontalControllerView: PlayDetailHorizontalControllerView? = null
    private var isFirstFrameRendered = false
    private var isSeeking = false
    private var isDragging = false
    private var isLongPress = false
    private var isShareShowing = false
    private var isPausedByUser = false
    private var currentEpisode: ShortVideoEpisodeVOEntity? = null
    private var currentTopic: TopicInfo? = null
    private var isPendingRefresh = false
    private var isMuted = false
    private var isInSeries = false
    private var isCollected = false
    private var isSizeAnimating = false
    private var tipVisibleState: MutableState<Boolean> = mutableStateOf(false)
    private var scope: CoroutineScope = MainScope()
    private var videoId: String? = null
    private var episodeId: String? = null
    private var sourcePage: String? = null
    private var touchDownY = 0f
    private var tagVisibility = 0

    companion object

    private fun onTopicClosed() {
        currentTopic = null
        // The topic is cleared before the side controls hide and the refresh is launched.
        hideSideControls()
        scope.launch { refreshTopic() }
    }

    private fun dismissHorizontalCommentDialog() {
        horizontalControllerView?.rightCommentDialog?.dismiss()
    }

    private fun onVoteYes() {
        controllerView.binding.voteLayout.onVoteYesListener?.invoke()
    }

    private fun onVoteNo() {
        controllerView.binding.voteLayout.onVoteNoListener?.invoke()
    }

    private fun showGuideIfCurrent() {
        // Only the holder the adapter reports as current, and only while active, shows the guide,
        // so holders off screen never do.
        if (adapter.currentHolder() === this && isActive) {
            controllerView.showGuide()
        }
    }

    private fun onVoteClose() {
        controllerView.binding.voteLayout.onCloseListener?.invoke()
    }

    private fun onPanelVisibilityChanged(visible: Boolean) {
        if (!visible) {
            hideSideControls()
        }
    }

    private fun fillContainerAndResize() {
        containerView().updateLayoutParams<ViewGroup.LayoutParams> {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Posted so the measurement runs after the container has been laid out at MATCH_PARENT;
        // measured now, width and height would still hold the old size.
        containerView().post { resizeRenderView() }
    }

    // Sizes the render view to the video inside the container; while paused the size is applied again later.
    private fun resizeRenderView() {
        // With no child there is no render view to size, so the whole step is skipped.
        if (containerView().childCount != 0) {
            val size = IntArray(2)
            val mode = DefaultAttachMode(scaleType())
            mode.getSize(
                size,
                containerView().width,
                containerView().height,
                player()?.videoWidth ?: 0,
                player()?.videoHeight ?: 0
            )
            renderView()!!.updateLayoutParams<ViewGroup.LayoutParams> {
                width = size[0]
                height = size[1]
            }
            adjustLicenseMargin(renderView()!!)
            val player = player()
            if (player != null && !player.isPlaying) {
                // Only the newest paused-size job may run; an earlier one would apply a stale
                // size.
                pendingJob?.cancel()
                // Main.immediate starts the job at once when already on the main thread instead of
                // queuing it.
                pendingJob = scope.launch(Dispatchers.Main.immediate) { applySizeWhenPaused(size) }
            }
        }
    }

    private fun onEpisodeListClick(view: View) {
        // Every click handler uses the same key "video_detail", so they all share one click
        // throttle.
        if (UiUtils.isFastClick("video_detail")) {
            return
        }
        UiUtils.markClick("video_detail")
        onEpisodeSelected(EpisodePanel.Tab.episodeListTab())
        scope.launch { reportEpisodeListClick() }
    }

    private fun onCollectSuccess() {
        // The refresh runs in the view model's scope rather than this holder's MainScope.
        adapter.viewModel().viewModelScope.launch { CollectEvents.refresh() }
        adapter.collectCallback()?.invoke()
        CustomToastUtil.navigateToMineCollectTab(itemView.context)
    }

    private fun onIntroClick(view: View) {
        if (!UiUtils.isFastClick("video_detail")) {
            UiUtils.markClick("video_detail")
            // In clear mode the intro panel does not open, although the click is still recorded.
            if (adapter.viewModel().isClearMode.value != true) {
                onEpisodeSelected(EpisodePanel.Tab.introTab())
            }
        }
    }

    // Enlarges the touch area of the description upwards and to the right.
    private fun expandDescriptionTouchArea(view: ExpandableDescriptionView) {
        val rect = Rect()
        view.getHitRect(rect)
        val extra = itemView.context.resources.getDimensionPixelSize(Dimens.dp_10)
        // Only the top and right edges grow. With a hit rect of (0, 100, 300, 160) and extra = 30
        // px, the delegate area becomes (0, 70, 330, 160).
        rect.top -= extra
        rect.right += extra
        controllerView.binding.contentLayout.touchDelegate = TouchDelegate(rect, view)
    }

    private fun showControls(show: Boolean) {
        if (show) {
            if (adapter.viewModel().isClearMode.value != true) {
                controllerView.binding.rightActionLayout.visibility = View.VISIBLE
                controllerView.binding.titleLayout.visibility = View.VISIBLE
                controllerView.binding.descriptionLayout.visibility = View.VISIBLE
                controllerView.refreshTitle()
                controllerView.binding.episodeEntryLayout.visibility = View.VISIBLE
                controllerView.binding.progressLayout.visibility = View.VISIBLE
                controllerView.binding.seekLayout.visibility = View.VISIBLE
                // Restores the tag's saved visibility instead of forcing it visible.
                controllerView.binding.aigcTag.visibility = tagVisibility
                controllerView.setAigc(currentEpisode?.aigc ?: 0)
                controllerView.binding.payTipLayout.root.visibility =
                    if (currentEpisode?.showPayTip == true) View.VISIBLE else View.GONE
                // The activity entry shows only when the remote flag is on, the entry is available
                // and teenager mode is off.
                controllerView.binding.ivActivityEntry.visibility =
                    if (RemoteConfigManager.entryEnabledState().value && RemoteConfigManager.isEntryAvailable()
                        && !SettingUtils.Setting.isTeenagerMode()
                    ) View.VISIBLE else View.GONE
                controllerView.showFloatingViews()
                horizontalControllerView?.showFloatingViews()
                adapter.onControlsShown()
                // Refreshes position-dependent UI at once instead of waiting for the next position
                // update.
                onPlayPositionChanged(player()?.currentPosition ?: 0L)
                return
            }
            // In clear mode only the progress and seek bars come back; everything else stays
            // hidden.
            controllerView.binding.progressLayout.visibility = View.VISIBLE
            controllerView.binding.seekLayout.visibility = View.VISIBLE
            setEpisodeHintVisible(false)
            updateClearModeUi(true)
            controllerView.hideFloatingViews()
            horizontalControllerView?.hideFloatingViews()
        } else {
            // Hiding covers more views than showing restores; collection, recommend, vote and
            // activity layouts are brought back elsewhere.
            controllerView.binding.rightActionLayout.visibility = View.GONE
            controllerView.binding.titleLayout.visibility = View.GONE
            controllerView.binding.descriptionLayout.visibility = View.GONE
            controllerView.binding.episodeEntryLayout.visibility = View.GONE
            controllerView.binding.progressLayout.visibility = View.GONE
            controllerView.binding.seekLayout.visibility = View.GONE
            setEpisodeHintVisible(false)
            controllerView.binding.collectionEntry.visibility = View.GONE
            controllerView.binding.payTipLayout.root.visibility = View.GONE
            controllerView.binding.ivActivityEntry.visibility = View.GONE
            controllerView.binding.recommendLayout.visibility = View.GONE
            controllerView.binding.voteLayout.visibility = View.GONE
            controllerView.binding.activityLayout.visibility = View.GONE
            controllerView.hideFloatingViews()
            horizontalControllerView?.hideFloatingViews()
        }
    }

    private fun onShareClick(entity: ShortVideoEpisodeVOEntity, view: View) {
        if (UiUtils.isFastClick("video_detail")) {
            return
        }
        UiUtils.markClick("video_detail")
        val dialog = BottomSheetDialog(itemView.context, Style.BottomSheetDialog)
        // Without the dim the video behind the sheet keeps its full brightness.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val layout = ShareLayout(itemView.context)
        layout.setVertPos(currentEpisode?.vertPoster)
        layout.initChannels(itemView.context)
        // Restore the black system bar on dismiss unless the poster flow took over
        var restoreBarColor = true
        val params = LinkedHashMap<String, Any?>()
        params["item_chapter"] = entity.playOrder
        params["item_position"] = adapter.currentPosition()
        adapter.viewModel().traceKv?.takeIf { it.isNotEmpty() }?.let { params["traceKv"] = it }
        params.putAll(entity.toTrackParams())
        layout.setShareData(
            params, entity.title, entity.shortPlayTag, entity.description, entity.h5ShareUrl,
            entity.vertPoster, entity.h5ShareText
        )
        layout.setOnPosterClick {
            restoreBarColor = false
            DramaDetailBottomSheetManager.showPosterSheet(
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
            // restoreBarColor is already false here, so the dismiss listener this triggers keeps
            // the poster's bar color.
            dialog.dismiss()
        }
        dialog.setContentView(layout)
        // Opens fully expanded, and with skipCollapsed a drag down hides the sheet instead of
        // stopping half open.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.behavior.skipCollapsed = true
        dialog.show()
        val darkMode = AppHelper.isDarkMode()
        (itemView.context as? PlayDetailActivity)?.updateSystemBarColor(
            itemView.context.getColor(if (darkMode) Color2.color_0xFF1A1A1A else ColorRes.c_f7f7f7),
            !darkMode
        )
        // Floating views stay hidden while the share sheet is open and come back in the dismiss
        // listener.
        isShareShowing = true
        controllerView.hideFloatingViews()
        horizontalControllerView?.hideFloatingViews()
        dialog.setOnDismissListener {
            isShareShowing = false
            controllerView.showFloatingViews()
            horizontalControllerView?.showFloatingViews()
            if (restoreBarColor) {
                (itemView.context as? PlayDetailActivity)
                    ?.updateSystemBarColor(itemView.context.getColor(Color2.color_0xFF000000))
            }
        }
        layout.setOnClickClose {
            // Also set by the dismiss listener; clearing it here first means the flag is already
            // false before dismissing.
            isShareShowing = false
            dialog.dismiss()
        }
        scope.launch { reportShare(entity) }
    }

    // Waits until the render view has been laid out before placing the license text.
    private fun placeLicenseWhenLaidOut(view: View) {
        // The view counts as laid out only if both top and bottom are non-zero, so a view whose
        // top is 0 also takes the delayed path. The retry happens once after 500 ms and is not
        // checked again.
        if (view.top != 0 && view.bottom != 0) {
            layoutLicense(view)
            return
        }
        view.postDelayed({ layoutLicense(view) }, 500L)
    }

    // Interpolates the video size while the animation runs.
    private fun onSizeAnimationUpdate(
        fromWidth: Int,
        toWidth: Int,
        fromHeight: Int,
        toHeight: Int,
        animation: ValueAnimator
    ) {
        // Linear interpolation, truncated by toInt. From 100 to 300 wide at fraction 0.5 gives
        // 200.
        val fraction = animation.animatedFraction
        applyVideoSize(
            (fromWidth + (toWidth - fromWidth) * fraction).toInt(),
            (fromHeight + (toHeight - fromHeight) * fraction).toInt()
        )
        if (fraction >= 1.0f) {
            // Cleared on a later main-loop turn, so the flag stays set while this final size is
            // applied.
            containerView().post { isSizeAnimating = false }
        }
    }

    private fun layoutLicense(view: View) {
        controllerView.binding.tvLicense.visibility = View.VISIBLE
        controllerView.binding.tvLicense.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // The license sits 12 dp below the render view's top, and the horizontal entry sits 20
            // dp below its bottom.
            topMargin = view.top + ConvertUtils.dp2px(12.0f)
        }
        // The horizontal entry is shown and placed only when it is not hidden; otherwise its
        // visibility is left unchanged.
        if (!UiUtils.isHorizontalEntryHidden()) {
            controllerView.binding.lyHorizontal.visibility = View.VISIBLE
            controllerView.binding.lyHorizontal.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = view.bottom + ConvertUtils.dp2px(20.0f)
            }
        }
    }

    private fun onCollectClick(entity: ShortVideoEpisodeVOEntity, view: View) {
        toggleCollect(entity)
    }

    private fun onTitleClick(view: View) {
        // A title tap reuses whatever click handler actionButton has.
        controllerView.binding.actionButton.performClick()
    }

    private fun onEpisodeClick(view: View) {
        if (UiUtils.isFastClick("video_detail")) {
            return
        }
        UiUtils.markClick("video_detail")
        playEpisode()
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
        scope.launch(Dispatchers.Main.immediate) { onSpeedClicked(view) }
    }
}
