package drama.detail.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.selritro.SelriTroManager
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.stranger.StrangerActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun navigateToHotList(context: Context, vo: ShortPlayCommentDetailVO) {
    val rankTypeCode = vo.shortPlayRankInfo?.rankTypeCode ?: 0
    val currentPos = vo.shortPlayRankInfo?.currentRank ?: 1
    // currentRank is 1-based and HotListActivity takes a 0-based position, so rank 3 opens index
    // 2; with no rank info the fallback rank 1 opens index 0 and rankTypeCode falls back to 0.
    HotListActivity.start(context, rankTypeCode, currentPos - 1)
}

/**
 * isSubscribed is the target state, not the current one: true launches the subscribe routine and
 * false the unsubscribe routine, each in its own coroutine on the given scope.
 */
fun toggleSubscription(scope: CoroutineScope, model: DramaDetailActViewModel, isSubscribed: Boolean) {
    if (isSubscribed) {
        scope.launch { subscribeRoutine(model) }
    } else {
        scope.launch { unsubscribeRoutine(model) }
    }
}

/**
 * Emits one fixed-width 105.dp card per item; an empty list adds no items.
 */
fun addSeriesWorksItems(itemsList: List<SeriesWorkItem>, onItemClick: (SeriesWorkItem) -> Unit, lazyListScope: LazyListScope) {
    lazyListScope.items(itemsList.size) { index ->
        val movie = itemsList[index]
        // The shadow modifier draws the elevation, so the card's own elevation is 0.dp to avoid a
        // second shadow.
        Card(
            modifier = Modifier
                .width(105.dp)
                .padding(horizontal = 2.dp)
                .shadow(elevation = 2.dp, shape = RoundedCornerShape(10.dp))
                .clickable { onItemClick(movie) },
            shape = RoundedCornerShape(10.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            // The white background sits on the column rather than the card so that the area under
            // the cover, text rows and bottom spacer is filled.
            Column(modifier = Modifier.background(color = Color.White)) {
                Box {
                    // The cover is cropped to a fixed 105 by 140 box, so every card has the same
                    // image height whatever the source aspect ratio.
                    AsyncImage(
                        model = movie.coverUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .width(105.dp)
                            .height(140.dp),
                        contentScale = ContentScale.Crop
                    )
                    // The view-count overlay is drawn first, under the centred play icon and the
                    // top tag in the box's stacking order.
                    if (movie.showEye) {
                        Row(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(start = 6.dp, bottom = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = D.json.mix_series_eye(),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = Color.Unspecified
                            )
                            Spacer(modifier = Modifier.width(2.dp))
                            // Forces left-to-right layout so the count text keeps its order next
                            // to the eye icon even under a right-to-left locale.
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                Text(
                                    text = movie.watchCount,
                                    fontSize = 12.sp,
                                    color = Color.White
                                )
                            }
                        }
                    }
                    // Half-transparent black play glyph centred on the cover; the tint alpha 0x80
                    // gives about 50 percent opacity.
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .align(Alignment.Center),
                        tint = Color(0x80000000)
                    )
                    // The tag needs both the showTag flag and non-empty text; an empty tag with
                    // showTag set draws nothing.
                    if (movie.showTag && movie.tagText.isNotEmpty()) {
                        Box(
                            modifier = Modifier
                                .padding(top = 5.dp)
                                .background(
                                    color = if (movie.tagText.startsWith("完结")) Color(0xFF7C4DFF) else Color(
                                        0xFFFC4A7E
                                    )
                                )
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = movie.tagText,
                                    fontSize = 8.sp,
                                    color = Color.White
                                )
                                // Only tags starting with "更新至" get the trailing arrow; the
                                // auto-mirrored icon flips under a right-to-left layout.
                                if (movie.tagText.startsWith("更新至")) {
                                    Spacer(modifier = Modifier.width(2.dp))
                                    Icon(
                                        imageVector = Icons.AutoMirrored.Filled.PlayArrow,
                                        contentDescription = null,
                                        modifier = Modifier.size(9.dp),
                                        tint = Color.White
                                    )
                                }
                            }
                        }
                    }
                }
                // The description is shown only when flagged and non-empty, capped at two lines
                // with an ellipsis.
                if (movie.showDesc && movie.desc.isNotEmpty()) {
                    Text(
                        text = movie.desc,
                        fontSize = 7.sp,
                        color = DesignTokens.Color.TextDescription,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(2.dp)
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight lets the name take the space left after the score and ellipsize
                    // at one line, so a long title never pushes the score out of the row.
                    Text(
                        text = movie.name,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp,
                        maxLines = 1,
                        modifier = Modifier.weight(1f),
                        overflow = TextOverflow.Ellipsis
                    )
                    if (movie.showScore) {
                        Text(
                            text = movie.score,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.Red,
                            lineHeight = 18.sp
                        )
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
            }
        }
    }
}

fun openSeriesItem(context: Context, item: SeriesWorkItem) {
    // Items with an empty oneId are ignored, so a click on them opens nothing.
    if (item.oneId.isNotEmpty()) PlayDetailActivity.start(context, item.oneId, screne = 1, source = "series_drama")
}

@Composable
fun updateDramaInfoView(model: DramaDetailActViewModel, title: String, actors: List<ActorInfo>, color: Color, changed: Int) {
    DramaInfoView(model, title, actors, color)
}

fun invokeItemCallback(onItemClick: (SeriesWorkItem) -> Unit, items: List<SeriesWorkItem>, index: Int) {
    // Throws IndexOutOfBoundsException when index is outside items.
    onItemClick(items[index])
}

@Composable
fun updateBasicInfoContent(reviewManager: SelriTroManager, model: DramaDetailActViewModel, shp: ShortPlayCommentDetailVO, items: List<Any>, color: Color, index: Int, state: MutableState<Boolean>, onClick: () -> Unit, onIndexChange: (Int) -> Unit, onCommentClick: (CommentEntity) -> Unit, onReplyClick: (CommentEntity, CommentReplyEntity) -> Unit, gridState: LazyStaggeredGridState, changed: Int, changed1: Int) {
    BasicInfoContent(reviewManager, model, shp, items, color, index, state, onClick, onIndexChange, onCommentClick, onReplyClick, gridState)
}

fun readListState(state: State<*>): List<*>? {
    // Unchecked cast: a null value returns null, but a non-list value throws ClassCastException.
    return state.value as List<*>?
}

@Composable
fun updateSeriesWorksSection(items: List<SeriesWorkItem>, modifier: Modifier, onItemClick: ((SeriesWorkItem) -> Unit)?, changed: Int, defaults: Int) {
    SeriesWorksSection(items, modifier, onItemClick)
}

fun setBooleanState4(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readFunctionState(state: State<*>): Function2<*, *, *>? {
    // Unchecked cast as in readListState; the argument and return types of the function are not
    // checked.
    return state.value as Function2<*, *, *>?
}

@Composable
fun updateSeriesWorksSectionPreview(changed: Int) {
    SeriesWorksSectionPreview()
}

fun launchRecord(scope: CoroutineScope, context: Context, reviewManager: SelriTroManager, index: Int) {
    scope.launch {
        recordRoutine(context, reviewManager, index)
    }
}

@Composable
fun <T> updateLazyRowExpose(rowState: LazyListState, recommendList: List<T>, onExpose: (Int, T) -> Unit, model: DramaDetailActViewModel, forceExpose: Boolean, changed: Int, defaults: Int) {
    HandleLazyRowExpose(rowState, recommendList, onExpose, model, forceExpose)
}

@Composable
fun updateTopBar(model: DramaDetailActViewModel, onSubscribeNavigation: () -> Unit, onExposeDuration: () -> Unit, collapseProgress: Float, changed: Int, defaults: Int) {
    TopBar(model, onSubscribeNavigation, onExposeDuration, collapseProgress)
}

fun playStateVideo(model: DramaDetailActViewModel, scope: CoroutineScope, context: Context, scene: Int) {
    // The detail screen opens only when stateVideoDetail is set, but playStateRoutine is launched
    // in either case.
    model.stateVideoDetail?.let {
        PlayDetailActivity.start(context, it.oneId, screne = scene, sourceDetail = null, traceJson = it.traceKv)
    }
    scope.launch { playStateRoutine() }
}

@Composable
fun updateRecommendVideoTitle(changed: Int) {
    RecommendVideoTitle()
}

fun assignBooleanState(state: MutableState<Boolean>, value: Boolean) {
    setBooleanState4(state, value)
}

@Composable
fun updateBottomBar(reviewManager: SelriTroManager, model: DramaDetailActViewModel, modifier: Modifier, color: Color, secondColor: Color, index: Int, changed: Int) {
    BottomBar(reviewManager, model, modifier, color, secondColor, index)
}

fun invokeReplyCallback(onReplyClick: ((CommentEntity, CommentReplyEntity) -> Unit)?, comment: CommentEntity, reply: CommentReplyEntity) {
    // A null callback makes this a no-op.
    onReplyClick?.invoke(comment, reply)
}

fun assignBoolState(state: MutableState<Boolean>, value: Boolean) {
    setBooleanValue(state, value)
}

fun readBooleanState3(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun openStrangerProfile(context: Context, replyItem: CommentReplyEntity) {
    StrangerActivity.start(context, replyItem.userId, replyItem.userStatus, false)
}

fun assignBoolFlag(state: MutableState<Boolean>, value: Boolean) {
    setFlag(state, value)
}

fun setBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readFlag2(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun assignIntState(state: MutableState<Int>, value: Int) {
    setIntState(state, value)
}

fun readBooleanSnapshot(state: State<Boolean>): Boolean {
    return state.value
}

fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readListAlias(state: State<*>): List<*>? {
    return readListState(state = state)
}

fun drawHighlightBackground(state: State<Boolean>, drawScope: DrawScope) {
    // The overlay is drawn only while the state is true; alpha 0x0A is about 4 percent white over
    // the full draw area.
    if (readBooleanSnapshot(state)) {
        // faint translucent white overlay
        drawScope.drawRect(
            color = Color(0x0AFFFFFF)
        )
    }
}

/**
 * The link argument is not read; any link click sets the flag to true.
 */
fun enableOnLinkClick(state: MutableState<Boolean>, link: LinkAnnotation) {
    writeBooleanState(state = state, value = true)
}

fun readFunctionAlias(state: State<*>): Function2<*, *, *>? {
    return readFunctionState(state = state)
}

fun invokeCommentCallback2(onCommentClick: ((CommentEntity) -> Unit)?, comment: CommentEntity) {
    onCommentClick?.invoke(comment)
}

/**
 * Mirror of enableOnLinkClick: the link is ignored and the flag is cleared.
 */
fun disableOnLinkClick(state: MutableState<Boolean>, link: LinkAnnotation) {
    writeBooleanState(state = state, value = false)
}

fun assignFloatState(state: MutableFloatState, value: Float) {
    setFloatStateValue(state, value)
}

fun readBooleanFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun invokeReplyPairCallback(onReplyClick: ((CommentEntity, CommentReplyEntity) -> Unit)?, comment: CommentEntity, reply: CommentReplyEntity) {
    onReplyClick?.invoke(comment, reply)
}

fun assignFloatValue(state: MutableFloatState, value: Float) {
    writeFloatState(state, value)
}
