/*
 * Hosts a comment bottom sheet inside a CoordinatorLayout. init creates the view model and starts
 * loading comments, and show attaches a ComposeView driven by a BottomSheetBehavior and renders
 * SelriTroScreen into it. Sheet state changes update the shared expandedState, scrollIndex and
 * stopwatch and send read and duration analytics events. The reply, user-detail and expand methods
 * expand the sheet first and then launch actions on the view model's scope. init has to run before
 * show because the screen is given viewModel!!, and release drops both references so that calls
 * guarded by them skip their work.
 */
package app.selritro

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.viewModelScope
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.MilliStopwatch
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import selritro.ui.SelriTroScreen
import kotlinx.coroutines.launch

class SelriTroManager {

    private var viewModel: SelriTroViewModel? = null
    private var sheetBehavior: BottomSheetBehavior<ComposeView>? = null
    /**
     * Set by show and merged into each analytics event after the fixed keys, so a caller key with
     * the same name replaces page or comment_area_type.
     */
    var trackParams: Map<String, Any?>? = null
        private set
    /**
     * Times how long the sheet stays expanded: started on each expand and on resume while
     * expanded, then read and reset by reportCommentDuration.
     */
    internal val stopwatch = MilliStopwatch()
    /**
     * Last expanded or collapsed state seen, -1 until show seeds it; the callback compares against
     * it to ignore repeated reports of the same state.
     */
    internal var sheetState: Int = -1
    /**
     * List index the screen should scroll to, with -1 meaning none; collapse and hide put it back
     * to -1.
     */
    val scrollIndex: MutableIntState = mutableIntStateOf(-1)
    /**
     * The composition reads this as isExpanded, so writing it recomposes the screen.
     */
    val expandedState: MutableState<Boolean> = mutableStateOf(false) // 跟踪展开状态

    /**
     * The comment list is requested as soon as the view model exists, before any sheet is shown.
     */
    fun init(oneId: String) {
        val vm = SelriTroViewModel(oneId = oneId)
        vm.requestCommentList()
        viewModel = vm
    }

    fun show(
        parent: CoordinatorLayout,
        oneId: String,
        expandAnchorOffset: Int,
        collapsedPeekHeight: Int,
        linearGradientColor1: Color,
        linearGradientColor2: Color,
        trackParams: Map<String, Any?>?,
        initState: Int,
        onExpandState: (Boolean) -> Unit
    ) {
        // With an empty oneId nothing is attached and trackParams keeps its previous value.
        if (oneId.isEmpty()) return
        this.trackParams = trackParams
        val context = parent.context
        val reviewSheet = ComposeView(context)

        parent.addView(
            reviewSheet,
            CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                // BottomSheetBehavior.from below finds the behavior through these layout params,
                // so it has to be set before that call.
                setBehavior(BottomSheetBehavior<ComposeView>())
            }
        )
        val sheetBehavior = run {
            val behavior = BottomSheetBehavior.from(reviewSheet)
            this.sheetBehavior = behavior
            behavior.peekHeight = collapsedPeekHeight
            behavior.expandedOffset = expandAnchorOffset
            // With fit-to-contents off, the expanded position follows expandedOffset, so the sheet
            // stops expandAnchorOffset pixels below the parent's top.
            behavior.isFitToContents = false
            behavior.state = initState
            sheetState = initState
            // The callback is registered only after this, so it never sees the initial state, and
            // an initially expanded sheet does the expand work here instead.
            if (initState == BottomSheetBehavior.STATE_EXPANDED) {
                expandedState.value = true
                onExpandState.invoke(true)
                reportCommentRead()
                stopwatch.start()
            }
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}

                // Only moves into EXPANDED or COLLAPSED that differ from sheetState count;
                // dragging, settling and hidden are ignored and leave sheetState alone. For
                // example collapsed, dragging, settling, expanded runs the expand branch once.
                override fun onStateChanged(bottomSheet: View, newState: Int) {

                    if (newState == BottomSheetBehavior.STATE_EXPANDED &&
                        sheetState != newState
                    ) {
                        sheetState = newState

                        expandedState.value = true
                        onExpandState.invoke(true)
                        reportCommentRead()
                        stopwatch.start()

                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED &&
                        sheetState != newState
                    ) {
                        sheetState = newState

                        expandedState.value = false
                        onExpandState.invoke(false)
                        // Collapsing reports the time spent expanded and clears the scroll target.
                        reportCommentDuration()
                        scrollIndex.intValue = -1

                    }
                }
            })
            behavior
        }

        reviewSheet.setContent {
            // onAdjustPeekHeight makes the sheet hideable while it is collapsed or when the screen
            // forces it, and turns hiding off in any other state.
            SelriTroScreen(
                viewModel = viewModel!!,
                brandColorDark = linearGradientColor1,
                brandColorLight = linearGradientColor2,
                highlightColor = lightenColor(linearGradientColor1),
                actionColor = linearGradientColor1,
                scrollIndex = scrollIndex,
                trackParams = trackParams,
                isExpanded = expandedState.value,
                onAdjustPeekHeight = { isForceHide: Boolean ->
                    sheetBehavior.isHideable = sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED || isForceHide
                }
            )
        }
    }

    /**
     * Collapses the sheet first and then makes it hideable, as the screen does when it forces a
     * hide.
     */
    fun hide() {
        sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        sheetBehavior?.isHideable = true
        // Clearing it here matters because the callback resets it only on a collapse it has not
        // already seen.
        scrollIndex.intValue = -1
    }

    /**
     * The view model is created with its constructor, so onCleared is called here directly;
     * afterwards viewModel and sheetBehavior are null.
     */
    fun release() {
        viewModel?.onCleared()
        viewModel = null
        sheetBehavior = null
    }

    /**
     * Reports the duration so far; the report resets the stopwatch, and onResume restarts it only
     * if the sheet is still expanded.
     */
    fun onPause() {
        reportCommentDuration()
    }

    fun onResume() {
        if (sheetState == BottomSheetBehavior.STATE_EXPANDED) {
            stopwatch.start()
        }
    }

    /**
     * Finds the displayed top-level comment with the same reviewId and copies the support flag and
     * count into its state objects; with no match or no view model nothing changes.
     */
    fun updateCommentSupport(comment: CommentEntity) {
        viewModel?.stateDisplayComments?.find {
            it is CommentDisplayItem.Comment && it.comment.reviewId == comment.reviewId
        }.takeIf { it is CommentDisplayItem.Comment }
            ?.let {
                it as CommentDisplayItem.Comment
                it.comment.supportState.value = comment.supportState.value
                it.comment.supportNumState.value = comment.supportNumState.value.toInt()
            }
    }

    /**
     * False when no view model exists.
     */
    fun hasCommitted() = viewModel?.stateHasCommit == true

    /**
     * Each reply entry point expands the sheet and then launches its action on the view model
     * scope; without a view model only the expand happens.
     */
    fun replyToComment(context: Context, reviewId: String) {
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        viewModel?.let { vm ->
            vm.viewModelScope.launch(
                block = ReplyCommentAction(
                    viewModel = vm,
                    context = context,
                    owner = this@SelriTroManager,
                    reviewId = reviewId
                )
            )
        }
    }

    fun replyToReply(
        context: Context,
        commentReviewId: String,
        replyReviewId: String
    ) {
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        viewModel?.let { vm ->
            vm.viewModelScope.launch(
                block = ReplySubCommentAction(
                    viewModel = vm,
                    context = context,
                    owner = this@SelriTroManager,
                    commentReviewId = commentReviewId,
                    replyReviewId = replyReviewId
                )
            )
        }
    }

    /**
     * point defaults to -2 and is handed to CommentInputAction as its position.
     */
    fun showUserDetail(context: Context, point: Int = -2) {
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        viewModel?.let { vm ->
            vm.viewModelScope.launch(
                block = CommentInputAction(
                    context = context,
                    viewModel = vm,
                    owner = this@SelriTroManager,
                    position = point,
                )
            )
        }
    }

    /**
     * The index stays set until a collapse or hide resets it to -1.
     */
    fun expandToIndex(index: Int) {
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        scrollIndex.intValue = index
    }

    /**
     * Only a top-level Comment item with a matching reviewId is expanded; the sheet itself expands
     * even when nothing matches.
     */
    fun expandComment(reviewId: String) {
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        val vm = viewModel ?: return
        val targetItem = vm.stateDisplayComments.find {
            it is CommentDisplayItem.Comment && it.comment.reviewId == reviewId
        } as? CommentDisplayItem.Comment

        targetItem?.let { vm.expandComment(it.comment, null) }
    }

    fun isExpanded() = sheetState == BottomSheetBehavior.STATE_EXPANDED

    /**
     * Moves each colour channel 5% of the way toward 1, keeping alpha: a red of 0.2 becomes 0.2 +
     * 0.8 × 0.05 = 0.24.
     */
    private fun lightenColor(color: Color): Color {
        val factor = 0.05f
        return Color(
            red = (color.red + (1f - color.red) * factor).coerceIn(0f, 1f),
            green = (color.green + (1f - color.green) * factor).coerceIn(0f, 1f),
            blue = (color.blue + (1f - color.blue) * factor).coerceIn(0f, 1f),
            alpha = color.alpha
        )
    }

    internal fun reportCommentDuration() {
        // Returns early when the stopwatch is not running, for example a pause while collapsed
        // after the previous report has already reset it.
        if (!stopwatch.isRunning) return
        viewModel?.let { vm ->
            vm.viewModelScope.launch {
                val pageInfo = OneTrackAnalytics.lastPageInfo()
                val params = mutableMapOf<String, Any?>(
                    "page" to pageInfo?.get("page"),
                    "comment_area_type" to "drama_review_comment",
                    "duration" to stopwatch.duration,
                )
                trackParams?.let { params.putAll(it) }
                OneTrackAnalytics.track("content_item_comment_duration", params)
                // The reset runs inside the coroutine after the event is sent, so the duration has
                // already been read.
                stopwatch.reset()
            }
        }
    }

    /**
     * Sent on every new expand and when the sheet is shown expanded; unlike the duration report it
     * has no running-state guard.
     */
    internal fun reportCommentRead() {
        viewModel?.let { vm ->
            vm.viewModelScope.launch {
                val pageInfo = OneTrackAnalytics.lastPageInfo()
                val params = mutableMapOf<String, Any?>(
                    "page" to pageInfo?.get("page"),
                    "from_page" to pageInfo?.get("from_page"),
                    "comment_area_type" to "drama_review_comment"
                )
                trackParams?.let { params.putAll(it) }
                OneTrackAnalytics.track("content_item_comment_read", params)
            }
        }
    }
}
