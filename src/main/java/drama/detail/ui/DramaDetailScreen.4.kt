package drama.detail.ui

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.LottieComposition
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import app.homescreen.CombinedHomeScreenKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import t3.FloatProvider
import t3.LottieSpec
import app.selritro.SelriTroManager

@JvmField
val items = ArrayList<Any>()
@JvmField
val hiddenItems = ArrayList<Any>()
@JvmField
val lock = Any()

// Passes the indices (shifted by one) of items that are more than half visible to every registered listener
fun LazyStaggeredGridState.notifyVisibleListeners(listeners: List<suspend (List<Int>, Int) -> Unit>) {
    synchronized(CombinedHomeScreenKt.getLock()) {
        // runBlocking blocks the calling thread until every suspending listener has returned, and
        // the shared lock is held for that whole time.
        runBlocking {
            val visibleItems = layoutInfo.visibleItemsInfo
                .filter { it.size.height > 0 }
                .map {
                    val itemHeight = it.size.height
                    val itemTop = it.offset.y
                    val itemBottom = itemTop + itemHeight
                    val visibleTop = maxOf(itemTop, layoutInfo.viewportStartOffset)
                    val visibleBottom = minOf(itemBottom, layoutInfo.viewportEndOffset)
                    val visibleHeight = visibleBottom - visibleTop

                    // The share of the item's height that lies inside the viewport must exceed
                    // half. Example: an item 400 px tall that shows 201 px counts, one that shows
                    // exactly 200 px does not.
                    if (visibleHeight > 0 && (visibleHeight.toFloat() / itemHeight > 0.5f)) {
                        it
                    } else null
                }
                .filterNotNull()
                .map { it.index - 1 }

            // The listeners come from CombinedHomeScreenKt.getHiddenItems(), not from the
            // listeners parameter, and each one gets -1 as its second argument.
            CombinedHomeScreenKt.getHiddenItems().forEach { it(visibleItems, -1) }
        }
    }
}

fun isVisible(flagState: MutableState<Boolean>): Boolean {
    return flagState.value
}

fun updateWidthState(state: MutableIntState, size: IntSize) {
    setIntStateValue(state, size.width)
}

suspend fun trackButtonClick(name: String) {
    OneTrackAnalytics.track(
        "function_button_click",
        mutableMapOf(
            "button" to name,
            "page" to "drama_detail"
        )
    )
}

fun setVisibleFlag(flagState: MutableState<Boolean>, value: Boolean) {
    flagState.value = value
}

fun getLottieValue(spec: LottieSpec): LottieComposition {
    return spec.value as LottieComposition
}

fun showCommentGate(context: Context, reviewManager: SelriTroManager, watchedCount: Int) {
    when {
        // This check comes first, so after a commit the watch count is never checked.
        reviewManager.hasCommitted() -> {
            CustomToastUtil.showTop(context, "每部短剧仅可评论一次")
        }

        // A count of exactly 3 still shows the prompt, so the comment flow starts only from a
        // count of 4.
        watchedCount <= 3 -> {
            CustomToastUtil.showTop(context, "观看3集即可评论")
        }

        else -> {
            reviewManager.startComment(context)
        }
    }
}

fun isExposed(exposedState: MutableState<Boolean>): Boolean {
    return exposedState.value
}

fun readBooleanFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun setExposedFlag(exposedState: MutableState<Boolean>, value: Boolean) {
    exposedState.value = value
}

fun writeBooleanFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun onCommentExposed(
    view: View,
    actViewModel: DramaDetailActViewModel,
    commentItem: CommentDisplayItem,
    reviewManager: SelriTroManager,
    exposedState: MutableState<Boolean>,
    visibleState: MutableState<Boolean>,
    coords: LayoutCoordinates
) {
    // 已曝光或不需要曝光的项直接返回
    if (isExposed(exposedState) || !isVisible(visibleState)) {
        // Each item is reported at most once, because the exposed flag is set before the tracking
        // call and never cleared here.
        return
    }

    // 检查是否满足曝光条件
    if (isItemVisibleInView(coords, view)) {
        // 标记为已曝光
        setExposedFlag(exposedState, true)

        // This cast throws if the item is any other kind of CommentDisplayItem, so only comment
        // items may reach this point.
        val comment = commentItem as CommentDisplayItem.Comment
        actViewModel.trackCommentExpose(
            comment.comment.reviewId,
            false,
            comment.comment.documents,
            comment.comment.identifyType,
            comment.comment.ir,
            reviewManager.hasSubmittedComment()
        )
    }
}

fun readFloat(provider: FloatProvider): Float {
    return provider.floatValue()
}

fun runThenLaunch(before: () -> Unit, scope: CoroutineScope) {
    // before() finishes synchronously before the review request coroutine is launched.
    before()
    scope.launch {
        AppReviewManager.requestReview()
    }
}

fun getLottieSpecValue(spec: LottieSpec): LottieComposition {
    return spec.value as LottieComposition
}

@Composable
fun RecommendVideoTitle() {
    val density = LocalDensity.current
    Column {
        Spacer(modifier = Modifier.height(38.dp))
        Text(
            text = "猜你喜欢",
            color = Color.White,
            fontSize = with(density) { 16.dp.toSp() },
            fontWeight = FontWeight(520),
            lineHeight = with(density) { 21.dp.toSp() }
        )
        Spacer(modifier = Modifier.height(6.dp))
    }
}
