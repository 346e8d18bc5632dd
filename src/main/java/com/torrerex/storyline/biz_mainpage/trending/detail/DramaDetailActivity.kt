/*
 * Shows a drama detail page: a Compose screen drawn over a background color taken from the
 * launching Intent, with a coordinator layout on top for a sheet driven by SelriTroManager. The
 * companion launcher picks the tablet or phone class and packs oneId and optional colors as
 * extras. onCreate reads them back, gives the same oneId to the view model and the presenter, then
 * builds the layout. Screen callbacks show the coordinator before handing off to the presenter,
 * and back presses first collapse its sheet. EventBus subscribers, registered in onCreate and
 * removed in onDestroy, copy comment, vote, collect and follow changes into the view model.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.toColorInt
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.utils.getRealNavBarHeight
import com.torrerex.storyline.base_data.main.entity.EventCollect
import com.torrerex.storyline.base_data.main.entity.EventCommentAdd
import com.torrerex.storyline.base_data.main.entity.EventCommentRemove
import com.torrerex.storyline.base_data.main.entity.EventCommentReportRemove
import com.torrerex.storyline.base_data.main.entity.EventCommentUpdate
import com.torrerex.storyline.base_data.main.entity.EventFollowActor
import com.torrerex.storyline.base_data.main.entity.toTrackParams
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import com.torrerex.storyline.biz_mainpage.trending.view.ShareLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import drama.detail.ui.DramaDetailScreen
import mainres.R
import baseres.R as BaseR
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.selritro.SelriTroManager
import app.selritro.SelriTroVoteEvent
import app.selritro.ReviewVoteCache
import trending.view.PosterShareController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

open class DramaDetailActivity : WeiGuanFontScaleActivity() {
    internal val viewModel: DramaDetailActViewModel by viewModels()
    private val presenter = SelriTroManager()
    var reviewExpanded = false

    companion object Launcher {
        /**
         * Shared by every instance in the process: each instance is added in launchWithLimit and
         * removed in onDestroy.
         */
        private val activeActivities = mutableListOf<DramaDetailActivity>()

        /**
         * Only oneId and, when present, the poster background color string parsed with toColorInt
         * are written, so onCreate uses its defaults for every other extra.
         */
        fun startFromDetail(context: Context, dramaInfo: VideoDetailResult) {
            val intent = Intent(
                context,
                if (AppHelper.isTablet()) DramaDetailPadActivity::class.java else DramaDetailActivity::class.java
            )
            intent.putExtra("oneId", dramaInfo.oneId)
            dramaInfo.vertPosterBgColor?.let {
                intent.putExtra("bgColor", it.toColorInt())
            }
            context.startActivity(intent)
        }

        /**
         * The colors are nullable so their extras are written only when given, which lets onCreate
         * fall back to its own default; selriTroOpen and defaultRating are always written,
         * defaulting to false and -2.
         */
        fun start(
            context: Context,
            oneId: String = "",
            bgColor: Int?,
            btnColor: Int?,
            selriTroOpen: Boolean = false,
            defaultRating: Int = -2
        ) {
            val intent = Intent(
                context,
                if (AppHelper.isTablet()) DramaDetailPadActivity::class.java else DramaDetailActivity::class.java
            )
            intent.putExtra("oneId", oneId)
            if (bgColor != null) {
                intent.putExtra("bgColor", bgColor)
            }
            if (btnColor != null) {
                intent.putExtra("btnColor", btnColor)
            }
            intent.putExtra("selriTroOpen", selriTroOpen)
            intent.putExtra("defaultRating", defaultRating)
            context.startActivity(intent)
        }
    }

    /**
     * viewModel.init and presenter.init run before bindLayoutView, so the screen composes against
     * objects that already hold oneId; launchWithLimit runs first so older pages are finished
     * before this one sets up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchWithLimit()
        bindEventBus()
        val oneId = intent.getStringExtra("oneId") ?: ""
        // A missing extra gives the ARGB int of #FF2E2E33; Color wraps that int for Compose.
        val bgColor = Color(intent.getIntExtra("bgColor", "#FF2E2E33".toColorInt()))
        // The status bar becomes transparent and the nav bar takes the raw bgColor; light mode
        // false on both bars makes their icons draw light.
        applyTransparentBars(bgColor.toArgb())
        initComponents(oneId)
        bindLayoutView(oneId, bgColor)
    }

    // Only one detail page is kept open: earlier ones are finished.
    private fun launchWithLimit() {
        for (activity in activeActivities) {
            activity.finish()
        }
        activeActivities.add(this)
    }

    private fun bindEventBus() {
        EventBus.getDefault().register(this)
    }

    private fun applyTransparentBars(bgColor: Int) {
        BarUtils.transparentStatusBar(this)
        BarUtils.transparentNavBar(this)
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setNavBarLightMode(this, false)
        BarUtils.setNavBarColor(this, bgColor)
    }

    private fun initComponents(oneId: String) {
        viewModel.init(oneId)
        presenter.init(oneId)
    }

    private fun bindLayoutView(oneId: String, bgColor: Color) {
        setContentView(R.layout.activity_drama_detail)
        findViewById<ComposeView>(R.id.layout_compose)!!.setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = Color.Black.copy(alpha = 0.1f).compositeOver(bgColor)
            ) {
                DramaDetailScreen(
                    selriTroManager = presenter,
                    viewModel = viewModel,
                    oneId = oneId,
                    source = bgColor,
                    onBackClick = ::handleBack,
                    selriTroClick = { expandReviewSheet() },
                    onShareClick = ::onShareClicked,
                    onCommentClick = { openCommentDetail(it) },
                    onCommentLongPress = { openCommentThread(it) },
                    onReplyClick = { comment, reply ->
                        showReplyDetail(
                            comment,
                            reply
                        )
                    },
                )
            }
        }
        // Both calls need setContentView to have run, since they look up views and start
        // collecting from the view model.
        observeVideoDetail(oneId, bgColor)
        updateBottomSpacer()
    }

    /**
     * Makes the on-screen back button follow the same rule as onBackPressed: an expanded sheet is
     * hidden first, and only otherwise does the page go back.
     */
    private fun handleBack() {
        if (presenter.isExpanded()) {
            presenter.hide()
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun expandReviewSheet() {
        // prepareReviewSheet leaves the coordinator INVISIBLE, so each entry point makes it
        // VISIBLE before asking the presenter to expand; index 3 is the same one showCommentSheet
        // uses when openReview is set.
        findViewById<CoordinatorLayout>(R.id.layout_coordinator)!!.visibility = android.view.View.VISIBLE
        presenter.expandToIndex(3)
    }

    private fun onShareClicked() {
        // shareVideo is reached only through AppHelper.runWithKeyGuard, under a fixed key and
        // 1000L.
        AppHelper.runWithKeyGuard("DramaDetail_Share", 1000L) { shareVideo() }
    }

    /**
     * A long press on a comment leads to replyToComment, a plain click to expandComment and a
     * reply click to replyToReply, all keyed by reviewId.
     */
    private fun openCommentThread(item: CommentEntity) {
        findViewById<CoordinatorLayout>(R.id.layout_coordinator)!!.visibility =
            android.view.View.VISIBLE
        presenter.replyToComment(this, item.reviewId)
    }

    private fun openCommentDetail(item: CommentEntity) {
        findViewById<CoordinatorLayout>(R.id.layout_coordinator)!!.visibility =
            android.view.View.VISIBLE
        presenter.expandComment(item.reviewId)
    }

    private fun showReplyDetail(comment: CommentEntity, reply: CommentReplyEntity) {
        findViewById<CoordinatorLayout>(R.id.layout_coordinator)!!.visibility =
            android.view.View.VISIBLE
        presenter.replyToReply(this, comment.reviewId, reply.reviewId)
    }

    private fun observeVideoDetail(oneId: String, bgColor: Color) {
        lifecycleScope.launch {
            // snapshotFlow turns the Compose state into a flow: filterNotNull waits until a detail
            // is loaded and distinctUntilChanged passes on only values that differ by equals. The
            // job lives in lifecycleScope, so it stops when the activity is destroyed.
            snapshotFlow { viewModel.stateVideoDetail }
                .filterNotNull()
                .distinctUntilChanged()
                .collect(CommentDetailCollector(this@DramaDetailActivity, oneId, bgColor))
        }
    }

    private fun shareVideo() {
        // Does nothing until a detail has loaded.
        viewModel.stateVideoDetail?.let { d ->
            val dialog = BottomSheetDialog(this, BaseR.style.BottomSheetDialog)
            val share = ShareLayout(this)
            share.setVertPos(d.vertPoster)
            share.initChannels(this)

            val params = mutableMapOf<String, Any?>()
            // These two keys go in before putAll, so values of the same keys from toTrackParams
            // replace them.
            params["item_chapter"] = "1"
            params["item_position"] = ""
            params.putAll(d.toTrackParams())
            // The last argument is null when appraisalShareText is null; a null link appends
            // nothing to the text.
            share.setShareData(params, d.title, d.shortPlayTag, d.description, d.appraisalShareLink, d.vertPoster, d.appraisalShareText?.plus(d.appraisalShareLink.orEmpty()))

            share.setOnPosterClick {
                PosterShareController.showPosterShareDialog(
                    this,
                    d.appraisalShareLink ?: "",
                    d.vertPoster ?: "",
                    d.episodeCount ?: 0,
                    shareLabelBgColor = Color(d.vertPosterBgColor?.toColorInt() ?: 0xFF2F4578.toInt())
                ) {}
                dialog.dismiss()
            }
            dialog.setContentView(share)
            // Opens fully expanded, and skipCollapsed makes a downward drag dismiss the dialog
            // rather than stop at a collapsed height.
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            dialog.behavior.skipCollapsed = true
            dialog.show()
            dialog.setOnDismissListener {
                // Color 0 equals Color.Transparent.toArgb(), so setNavBarStyle clears the spacer's
                // background and its "bgSkip" tag.
                setNavBarStyle(0, true)
            }
            share.setOnClickClose { dialog.dismiss() }
            // While the dialog is open, the nav bar and bottom spacer take a dark or light gray
            // chosen by isHomeDarkMode, and the spacer is tagged "bgSkip" until dismissal.
            setNavBarStyle(
                if (RemoteConfigManager.instance.isHomeDarkMode) getColor(BaseR.color.color_0xFF1A1A1A) else getColor(
                    BaseR.color.color_0xFFF7F7F7
                ), true
            )
        }
    }

    /**
     * Hides the coordinator and builds the sheet on a later main-thread pass; openReview decides
     * whether it opens at once, and scrollToIndex is passed on to showUserDetail.
     */
    internal fun prepareReviewSheet(
        oneId: String,
        bgColor: Color,
        openReview: Boolean,
        scrollToIndex: Int
    ) {
        val layout = findViewById<CoordinatorLayout>(R.id.layout_coordinator)!!
        layout.visibility = View.INVISIBLE
        // Wait for layout so the sheet can be sized from the coordinator height.
        layout.post {
            showCommentSheet(layout, oneId, bgColor, openReview, layout, scrollToIndex)
        }
    }

    private fun showCommentSheet(
        root: CoordinatorLayout,
        oneId: String,
        bgColor: Color,
        openReview: Boolean,
        layout: CoordinatorLayout,
        scrollToIndex: Int
    ) {
        // A missing or malformed button color falls back to white.
        val btnColor = viewModel.stateVideoDetail?.vertPosterBtnColor?.let {
            runCatching { Color(it.toColorInt()) }.getOrNull()
        } ?: Color.White
        // Example: root height 2000 px, status bar 80 px and 56 dp at density 3 (168 px) give 2000
        // − 80 − 168 = 1752 px.
        val headerHeight = root.height - BarUtils.getStatusBarHeight() - ConvertUtils.dp2px(56f)
        // root and layout are the same coordinator here, passed twice by prepareReviewSheet; the
        // trailing lambda sends each expanded change from the presenter to setSelriTroOpen.
        presenter.show(
            root,
            oneId,
            headerHeight,
            0,
            bgColor,
            btnColor,
            viewModel.stateVideoDetail?.toTrackParams(),
            4,
        ) { expanded -> setSelriTroOpen(layout, expanded) }
        if (openReview) {
            layout.visibility = android.view.View.VISIBLE
            presenter.expandToIndex(3)

            // showUserDetail runs on the main thread 300 ms after expandToIndex has been issued.
            layout.postDelayed({
                presenter.showUserDetail(this, scrollToIndex)
            }, 300)
        }
    }

    /**
     * Keeps viewModel.stateSelriTroExpanded equal to the presenter's state; a collapsed sheet
     * hides the coordinator with INVISIBLE, which still keeps its place in the layout.
     */
    private fun setSelriTroOpen(layout: CoordinatorLayout, expanded: Boolean) {
        viewModel.stateSelriTroExpanded = expanded
        layout.visibility = if (expanded) {
            android.view.View.VISIBLE
        } else {
            android.view.View.INVISIBLE
        }
    }

    private fun setNavBarStyle(color: Int, isLight: Boolean) {
        BarUtils.setNavBarColor(this, color)
        BarUtils.setNavBarLightMode(this, isLight)
        val bottomSpacer = findViewById<View>(R.id.bottom_spacer)!!
        // Only a fully transparent color, ARGB 0, clears the spacer; any other color is painted on
        // it and tags it "bgSkip".
        if (color == Color.Transparent.toArgb()) {
            bottomSpacer.setBackgroundColor(0)
            bottomSpacer.tag = null
        } else {
            bottomSpacer.setBackgroundColor(color)
            bottomSpacer.tag = "bgSkip"
        }
    }

    override fun onBackPressed() {
        if (presenter.isExpanded()) {
            presenter.hide()
            return
        }
        super.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectEvent(event: EventCollect) {
        // Every EventCollect bumps the counter, whatever drama it concerns; onResume bumps it as
        // well.
        viewModel.stateCollectVersion++
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentAdded(event: EventCommentAdd) {
        if (viewModel.mOneId == event.oneId) {
            // A first comment with identifyType 1 stays on top; new comments go after it.
            val lastIsPinned =
                viewModel.stateTopCommentsList.firstOrNull() is CommentDisplayItem.Comment && (viewModel.stateTopCommentsList.first() as CommentDisplayItem.Comment).comment.identifyType == 1
            // Example: [pinned A, B, C] gets the new comment at index 1, giving [A, new, B, C];
            // the size check below then drops C, so at most three top comments are kept.
            viewModel.stateTopCommentsList.add(
                if (lastIsPinned) 1 else 0,
                CommentDisplayItem.Comment(event.commentEntity)
            )
            viewModel.stateCommentsCount += 1
            viewModel.stateFirstPageTopCommentCount += 1
            viewModel.stateHasCommit = true
            if (viewModel.stateTopCommentsList.size > 3) {
                viewModel.stateTopCommentsList.removeAt(viewModel.stateTopCommentsList.size - 1)
            }

            // The first-page count can exceed the three shown items: for example, 3 becomes 4 here
            // and turns the button on.
            viewModel.showMoreCommentBtn = viewModel.stateFirstPageTopCommentCount > 3
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentRemoved(event: EventCommentRemove) {
        if (viewModel.mOneId == event.oneId) {
            viewModel.stateTopCommentsList.removeAll { item ->
                item is CommentDisplayItem.Comment && item.comment.reviewId == event.commentEntity.reviewId
            }

            viewModel.stateCommentsCount -= 1
            // The first-page count is clamped so it never goes below zero.
            viewModel.stateFirstPageTopCommentCount =
                (viewModel.stateFirstPageTopCommentCount - 1).coerceAtLeast(0)

            viewModel.showMoreCommentBtn = viewModel.stateFirstPageTopCommentCount > 3
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentReportRemoved(event: EventCommentReportRemove) {
        if (viewModel.mOneId == event.oneId) {
            // Unlike onCommentRemoved, a removal after a report leaves stateCommentsCount
            // unchanged.
            viewModel.stateTopCommentsList.removeAll { item ->
                item is CommentDisplayItem.Comment && item.comment.reviewId == event.reviewId
            }

            viewModel.stateFirstPageTopCommentCount =
                (viewModel.stateFirstPageTopCommentCount - 1).coerceAtLeast(0)

            viewModel.showMoreCommentBtn = viewModel.stateFirstPageTopCommentCount > 3
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentUpdate(event: EventCommentUpdate) {
        // Only the first displayed comment with the same reviewId is updated, and only in its
        // observable state holders, so the list entry stays in place while Compose redraws it.
        val item = viewModel.stateTopCommentsList.firstOrNull { item ->
            item is CommentDisplayItem.Comment && item.comment.reviewId == event.commentEntity.reviewId
        } as? CommentDisplayItem.Comment
        item?.let {
            it.comment.supportState.value = event.commentEntity.supportState.value
            it.comment.supportNumState.value = event.commentEntity.supportNumState.value
            it.comment.countState.intValue = event.commentEntity.countState.intValue
        }

        // The total is taken from the event even when no displayed comment matches.
        viewModel.stateCommentsCount = event.commentCount
    }

    override fun onDestroy() {
        super.onDestroy()
        activeActivities.remove(this)
        presenter.release()
        // Clears the shared ReviewVoteCache after the presenter has been released.
        ReviewVoteCache.clear()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewModel.stateCollectVersion++
        lifecycleScope.launch(block = DetailPageTracker())
        presenter.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeiGuanSourceStateUpdate(event: SelriTroVoteEvent) {
        // Both the view model's oneId and the loaded detail's oneId must match before the score is
        // changed.
        if (viewModel.mOneId == event.oneId) {
            viewModel.stateSupportCount = event.supportCount
            viewModel.stateDisSupportCount = event.unSupportCount
            viewModel.stateVideoDetail?.let {
                if (it.oneId == event.oneId) {
                    // The percent is worked out by AppHelper.calcPercent from the three counts;
                    // the plain weiguanScore field is then kept equal to the state value.
                    it.weiguanScoreState.intValue = AppHelper.calcPercent(
                        event.supportCount,
                        event.unSupportCount,
                        event.defaultSupportCount
                    )
                    it.weiguanScore = it.weiguanScoreState.intValue
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFollowActor(event: EventFollowActor) {
        viewModel.actorItems.let { list ->
            val index = list.indexOfFirst { it.actorId == event.actorId }
            if (index != -1) {
                val old = list[index]
                if (old.isFans != event.follow) {
                    // The entry is replaced with a copy, not changed in place, so observers of
                    // actorItems see a new element; nothing is written when the follow flag
                    // already matches.
                    list[index] = old.copy(isFans = event.follow)
                }
            }
        }
    }

    // Keeps the spacer at least one pixel high so it always takes the nav bar color.
    private fun updateBottomSpacer() {
        findViewById<View>(R.id.bottom_spacer)!!.let {
            val params = it.layoutParams
            // Example: when getRealNavBarHeight returns 0, the spacer still gets 1 px.
            params.height = getRealNavBarHeight(this).coerceAtLeast(1)
            it.layoutParams = params
        }
    }
}
