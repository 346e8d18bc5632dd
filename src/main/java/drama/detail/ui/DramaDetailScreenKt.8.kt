package drama.detail.ui

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import app.common.res.ColorRes
import app.widget.ExpandableTextViewCompose
import app.selritro.SelriTroManager
import app.device.AppHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

@Composable
private fun DramaInfoView(model: DramaDetailActViewModel, synopsis: String?, actors: List<ActorInfo>?, dramaId: Long) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(38.dp))
        Text(
            text = "剧情简介",
            color = Color.White,
            fontSize = with(density) { 16.dp.toSp() },
            fontWeight = FontWeight(520)
        )
        Spacer(Modifier.height(16.dp))
        // A null synopsis is shown as empty text rather than hiding the view.
        ExpandableTextViewCompose(
            synopsis ?: "",
            fontSize = with(density) { 15.dp.toSp() }, color = colorResource(ColorRes.white_80_transparent),
            lineHeight = with(density) { 25.dp.toSp() }, fontWeight = FontWeight(330),
            arrowColor = colorResource(ColorRes.white_40_transparent),
            onExpand = { expanded -> toggleSubscription(scope, model, expanded) },
        )
        // Neither the actor row nor its leading spacer is drawn when the list is null or empty.
        if (!actors.isNullOrEmpty()) {
            Spacer(Modifier.height(14.dp))
            ActorRow(actors, dramaId, model)
        }
    }
}

/**
 * This top-level list is shared by every caller of getCommentList, and the shown code never clears
 * it.
 */
val items = mutableListOf<ActorInfo>()

/**
 * Reports the visible items of a lazy row once scrolling has stopped and the row is visible.
 */
@Composable
private fun <T> HandleLazyRowExpose(
    state: LazyListState,
    list: List<T>,
    trackRowItemExpose: (rowIndex: Int,item: T) -> Unit,
    model: DramaDetailActViewModel,
    isVisible: Boolean = true
) {
    val currentList = rememberUpdatedState(list)
    val currentTrackRowItemExpose = rememberUpdatedState(trackRowItemExpose)
    LaunchedEffect(state) {
        // isVisible is read once when the effect starts, because the effect is keyed only on
        // state. A later change to isVisible does not restart collection, so exposure keeps
        // following the first value.
        val visible = isVisible
        // Pairing the scroll flag with the layout info lets distinctUntilChanged drop repeats, so
        // one stop reports once. The filter then skips every frame while scrolling is in progress.
        snapshotFlow { state.isScrollInProgress to state.layoutInfo }
            .distinctUntilChanged()
            .filter { (scrolling, _) -> !scrolling }
            .collect { (_, layoutInfo) ->
                if (visible) {
                    layoutInfo.visibleItemsInfo.forEach { itemInfo ->
                        currentList.value.getOrNull(itemInfo.index)?.let { item ->
                            currentTrackRowItemExpose.value.invoke(itemInfo.index, item)
                        }
                    }
                }
            }
    }
}

private fun toggleCommentSupport(entity: CommentEntity, model: DramaDetailActViewModel, context: Context, manager: SelriTroManager, scope: CoroutineScope) {
    // The old state is captured before the request, so the callback toggles from the value the
    // user saw even if supportState changes in flight.
    val wasSupported = entity.supportState.value
    model.supportComment(context = context,reviewId = entity.reviewId, isSupport = !wasSupported) { success ->
        onSupportResult(entity, wasSupported, manager, scope, context, success)
    }
}

private fun isItemVisibleInView(
    itemCoordinates: LayoutCoordinates,
    view: View
): Boolean {
    // 检查item是否已经测量和放置 (非常重要)
    val height = itemCoordinates.size.height

    // An item that has not yet been measured has zero height, and reporting it would count an
    // exposure that was never seen.
    if (height <= 0) {
        return false
    }
    val itemBounds = itemCoordinates.boundsInWindow()
    val viewHeight = view.height.toFloat()

    // 如果view高度为0或负数 是一种无效状态或者还没有绘制
    if (viewHeight <= 0) {
        return false
    }

    // 完全在上方或下方，直接返回false
    if (itemBounds.bottom <= 0 || itemBounds.top >= viewHeight) {
        return false
    }

    // 计算可见区域
    val visibleTop = itemBounds.top.coerceAtLeast(0f)
    val visibleBottom = itemBounds.bottom.coerceAtMost(viewHeight)
    val visibleHeight = (visibleBottom - visibleTop).coerceAtLeast(0f)

    // 判断至少50%可见的条件
    return visibleHeight * 2 >= height
}

private fun readFloatState(state: MutableFloatState): Float = state.floatValue

private fun writeFloatState(state: MutableFloatState, value: Float) { state.floatValue = value }

private fun readIntState(state: MutableIntState): Int = state.intValue

private fun writeIntState(state: MutableIntState, value: Int) { state.intValue = value }

private fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value

private fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readNumberState2(state: State<*>): Float = (state.value as Number).toFloat()

/**
 * Non-members always get the fixed colour, whatever their identifyType.
 */
private fun getUserLevelColor(isMember: Boolean, identifyType: Int?): Color = when (isMember) {
    false -> Color(0x4DFFFFFF)
    else -> when (identifyType) {
        2 -> Color(0xB3FFC7A9)
        3 -> Color(0xB3EEF2FA)
        in 4..Int.MAX_VALUE -> Color(0xB3FFE899)
        else -> Color(0x99FFFFFF)
    }
}

private fun getCommentList(): List<ActorInfo> = items

private fun handleCommentRefresh(context: Context, manager: SelriTroManager, entranceIndex: Int) {
    showCommentGate(context, manager, entranceIndex)
}

private fun onCommentReplyExposed(view: View, model: DramaDetailActViewModel, entity: CommentReplyEntity, manager: SelriTroManager, hasExposed: MutableState<Boolean>, hasFocusChanged: MutableState<Boolean>, coords: LayoutCoordinates) {
    // A reply is reported at most once. The hasExposed flag latches the first report, and nothing
    // is sent until hasFocusChanged is set.
    if (!hasExposed.value && hasFocusChanged.value) {
        if (isItemVisibleInView(coords, view)) {
            hasExposed.value = true
            model.trackCommentExpose(entity.reviewId, isSubReview = true, recommendLanguage = entity.documents, identifyType = entity.identifyType, isHotComment = entity.ir, trackParams = manager.trackParams)
        }
    }
}

private fun onSupportResult(entity: CommentEntity, wasSupported: Boolean, manager: SelriTroManager, scope: CoroutineScope, context: Context, success: Boolean) {
    if (success) {
        // Local state changes only after the server reports success. The count moves by one in the
        // same direction as the new support state, and on failure both are left untouched.
        entity.supportState.value = !wasSupported
        if (entity.supportState.value) {
            entity.supportNumState.intValue += 1
        } else {
            entity.supportNumState.intValue -= 1
        }
        manager.updateCommentSupport(entity)
        scope.launch {
        }

    }else{
        CustomToastUtil.showTop(context, "网络异常，请重试")
    }
}

private fun onCommentSupportClick(entity: CommentEntity, model: DramaDetailActViewModel, context: Context, manager: SelriTroManager, scope: CoroutineScope) {
    // Taps with the same tag that come within 1000 ms of each other are collapsed into one, so
    // fast repeat taps do not send opposing requests.
    AppHelper.runWithKeyGuard(tag = "comment-support", intervalMs = 1000L) {
        toggleCommentSupport(entity, model, context, manager, scope)
    }
}

private fun invokeCommentCallback(callback: ((CommentEntity) -> Unit)?, entity: CommentEntity) {
    callback?.invoke(entity)
}

private fun getFloatStateValue(state: MutableFloatState): Float = state.floatValue

private fun setFloatStateValue(state: MutableFloatState, value: Float) { state.floatValue = value }

private fun readNumberStateFloat(state: State<*>): Float = (state.value as Number).toFloat()

private fun getUserLevelSuffix(isMember: Boolean, identifyType: Int?): Int? = when (isMember) {
    false -> null
    else -> when (identifyType) {
        2 -> drama.module.resources.R.drawable.user_level_suffix1
        3 -> drama.module.resources.R.drawable.user_level_suffix2
        in 4..Int.MAX_VALUE -> drama.module.resources.R.drawable.user_level_suffix3
        else -> null
    }
}

private suspend fun requestSuspend(text: String): Any? = trackButtonClick(text)

private fun syncStaggeredGrid(state: LazyStaggeredGridState, list: List<*>) = notifyVisibleListeners(state, list)
