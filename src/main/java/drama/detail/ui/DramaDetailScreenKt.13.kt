package drama.detail.ui

import android.app.Activity
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import com.torrerex.storyline.biz_mainpage.main.actor.ActorDetailActivity
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import com.google.accompanist.placeholder.placeholder
import app.selritro.SelriTroManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import res.Drawables

fun disSupportBackgroundView(context: Context): AppCompatImageView {
    val view = AppCompatImageView(context)
    view.setBackgroundResource(Drawables.ic_disappiont_bg)
    return view
}

fun recommendBackgroundView(context: Context): AppCompatImageView {
    val view = AppCompatImageView(context)
    view.setBackgroundResource(Drawables.ic_recommend_bg)
    return view
}

fun reloadDetail(model: DramaDetailActViewModel) {
    // The detail data and the recommend list are requested one after another on each reload.
    model.loadData()
    model.requestRecommendVideoList()
}

// Slides the dis-support count only once it differs from its initial value; otherwise just fades.
fun AnimatedContentTransitionScope<Int>.disSupportCountTransform(model: DramaDetailActViewModel): ContentTransform {
    // The slide only starts once the live count has moved away from the initial count, and a
    // negative initial count disables sliding; on first display the number fades in instead of
    // sliding.
    if (model.initDisSupportCount >= 0 && model.initDisSupportCount != model.stateDisSupportCount) {
        // A rising count enters from below and leaves upward; a falling count does the reverse.
        if (targetState > initialState) {
            return (slideInVertically { it } + fadeIn()) togetherWith (slideOutVertically { -it } + fadeOut())
        }
        return (slideInVertically { -it } + fadeIn()) togetherWith (slideOutVertically { it } + fadeOut())
    }
    return fadeIn() togetherWith fadeOut()
}

// Slides the support count only once it differs from its initial value; otherwise just fades.
fun AnimatedContentTransitionScope<Int>.supportCountTransform(model: DramaDetailActViewModel): ContentTransform {
    if (model.initSupportCount >= 0 && model.initSupportCount != model.stateSupportCount) {
        if (targetState > initialState) {
            return (slideInVertically { it } + fadeIn()) togetherWith (slideOutVertically { -it } + fadeOut())
        }
        return (slideInVertically { -it } + fadeIn()) togetherWith (slideOutVertically { it } + fadeOut())
    }
    return fadeIn() togetherWith fadeOut()
}

fun LazyStaggeredGridScope.contentView(
    manager: SelriTroManager,
    model: DramaDetailActViewModel,
    commentDetail: ShortPlayCommentDetailVO,
    color: Color,
    isExpand: MutableState<Boolean>,
    clickSeriesItem: () -> Unit,
    onActorItemClick: (ActorInfo) -> Unit,
    onFollowActor: (ActorInfo) -> Unit,
    contentKeyProvider: (index: Int, item: HomeListV2Item) -> Any,
    lazyGridState: LazyStaggeredGridState,
    headerState: MutableState<Boolean>,
    density: Density
) {
    item(span = StaggeredGridItemSpan.FullLine) {
        contentHeaderItem(
            manager,
            model,
            commentDetail,
            color,
            isExpand,
            clickSeriesItem,
            onActorItemClick,
            onFollowActor,
            contentKeyProvider,
            lazyGridState,
            headerState
        )
    }

    // The recommend list replaces the loading row; the loading row shows only while the list is
    // empty and a request is in flight.
    if (model.items.isNotEmpty()) {
        val items = model.items
        itemsIndexed(
            items,
            key = { index, item -> recommendItemKey(index, item) }
        ) { index, item ->
            DetailList(
                index = index,
                item = item,
                model = model
            )
        }
    } else {
        if (model.stateRequestLoadingRecommend) {
            item(span = StaggeredGridItemSpan.FullLine) {
                loadingRecommendItem(density)
            }
        }
    }

    // Only one footer is added, checked in the order done, loading, error; if none of these flags
    // is set, no footer is shown.
    if (model.isLoadDone) {
        item(span = StaggeredGridItemSpan.FullLine) {
            // 已加载完成
            loadDoneItem(density)

        }
    } else  if (model.isLoadLoading) {
        item(span = StaggeredGridItemSpan.FullLine) {
            // 加载中
            placeholders()
        }
    }else  if (model.isLoadError) {
        item(span = StaggeredGridItemSpan.FullLine) {
            //加载失败
            loadErrorItem(model, density)
        }
    }
    // This trailing row always shows a placeholder bar, 20dp tall and centred in a 40dp box, after
    // every other item.
    item(span = StaggeredGridItemSpan.FullLine) {
        Box(modifier = Modifier.height(40.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(20.dp)
                    .placeholder(visible = true)
                    .align(Alignment.Center)
            ) {}
        }
    }

}

fun openActorDetail(context: Context, info: ActorInfo) {
    // A null actorId opens the detail page with id 0.
    ActorDetailActivity.start(context, info.actorId ?: 0L)
    // The caller is finished only when ActorDetailActivity asks for it, and the context must then
    // be an Activity or the cast throws.
    if (ActorDetailActivity.shouldFinishCaller()) {
        (context as Activity).finish()
    }
}

fun recommendItemKey(index: Int, item: HomeListV2Item): Any {
    val video = item.item
    // The key joins oneId with the position, so a null video gives "null_3" and stays unique; the
    // same video moves to a new key when its position changes.
    return "${video?.oneId}_$index"
}

fun invokeActorClick(onClick: (ActorInfo) -> Unit, info: ActorInfo) {
    onClick(info)
}

fun loadMoreRecommend(model: DramaDetailActViewModel) {
    model.loadMore()
}

fun LazyListScope.actorRowContent(
    list: List<ActorInfo>,
    color: Color,
    model: DramaDetailActViewModel,
    context: Context
) {
    items(list.size) { index ->
        actorRowItem(list, color, model, context, index)
    }
}

fun toggleFollowActor(model: DramaDetailActViewModel, context: Context, actorInfo: ActorInfo) {
    // The follow state sent is the opposite of the actor's current isFans value.
    model.followActor(context, actorInfo, !actorInfo.isFans, false)
}

fun launchActorTask(scope: CoroutineScope, index: Int, item: ActorInfo) {
    scope.launch { }
}

fun showAndLaunch(scope: CoroutineScope, state: MutableState<Boolean>) {
    state.value = true
    scope.launch { }
}

fun hideState(state: MutableState<Boolean>) {
    state.value = false
}

fun resetState(state: MutableState<Boolean>) {
    state.value = false
}

// Measures the child wider than the parent by 16dp on each side.
fun MeasureScope.widenBy16Dp(measurable: Measurable, constraints: Constraints): MeasureResult {
    // Measuring at a fixed width wider than maxWidth lets the child pass the parent's edges. With
    // 16dp at 2.0 density, 32px per side, a 360px maxWidth becomes 424px. The child is placed at
    // 0, so the extra width overhangs on the right only.
    val roundToPx = 16.dp.roundToPx()
    val width = constraints.maxWidth + roundToPx * 2
    val placeable = measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
    return layout(placeable.width, placeable.height) {
        placeable.place(0, 0)
    }
}

// Measures the child wider than the parent by 17dp on each side.
fun MeasureScope.widenBy17Dp(measurable: Measurable, constraints: Constraints): MeasureResult {
    val roundToPx = 17.dp.roundToPx()
    val width = constraints.maxWidth + roundToPx * 2
    val placeable = measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
    return layout(placeable.width, placeable.height) {
        placeable.place(0, 0)
    }
}

fun launchCommentAction(scope: CoroutineScope, commentDetail: ShortPlayCommentDetailVO, index: Int, checked: Boolean) {
    scope.launch { }
}

fun showState(state: MutableState<Boolean>) {
    state.value = true
}

fun isScrolledPast(state: LazyStaggeredGridState, threshold: Float): Boolean {
    // Any item past the first counts as scrolled even when the threshold is not reached; the
    // offset is only compared while the first item is still on top.
    return state.firstVisibleItemIndex > 0 || state.firstVisibleItemScrollOffset >= threshold
}
