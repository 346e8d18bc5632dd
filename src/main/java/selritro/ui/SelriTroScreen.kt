package selritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torrerex.dependencies.utils.TimeConvertUtil
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel

/**
 * The drama's review sheet that SelriTroManager hosts: the reviews of [viewModel] with their
 * replies, earlier and later pages loaded as the list nears either end, replies opened and closed
 * in steps, support toggled on each review. The sheet scrolls to [scrollIndex] when it is set.
 */
@Composable
fun SelriTroScreen(
    viewModel: SelriTroViewModel,
    brandColorDark: Color,
    brandColorLight: Color,
    highlightColor: Color,
    actionColor: Color,
    scrollIndex: MutableIntState,
    trackParams: Map<String, Any?>?,
    isExpanded: Boolean,
    onAdjustPeekHeight: (Boolean) -> Unit,
) {
    // Both collectors are keyed on listState, so each starts once for the sheet and stops when the
    // sheet leaves composition.
    val context = LocalContext.current
    val listState = rememberLazyListState()
    LaunchedEffect(listState) { snapshotFlow { listState.layoutInfo }.collect(LoadMoreScrollCollector(viewModel)) }
    LaunchedEffect(listState) {
        // Emitting the pair means a scroll within the first row still counts as a change.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collect(ScrollPositionCollector(viewModel))
    }
    // Keyed on the value, so setting the same index again does not scroll again, and a negative
    // value never scrolls. The cap is the comment count: while the top loading row shows, that
    // index is the last comment.
    LaunchedEffect(scrollIndex.intValue) {
        if (scrollIndex.intValue >= 0) listState.animateScrollToItem(scrollIndex.intValue.coerceAtMost(viewModel.stateDisplayComments.size))
    }
    // A page of newer reviews waits until the list is idle, then goes on top.
    LaunchedEffect(viewModel.statePrependComment, listState.isScrollInProgress) {
        // Rerunning on either key commits a page flagged mid-fling as soon as the fling ends.
        if (viewModel.statePrependComment && !listState.isScrollInProgress) viewModel.commitPrependComments()
    }
    // Runs on first composition and on every later change of isExpanded, always passing false.
    LaunchedEffect(isExpanded) { onAdjustPeekHeight(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .background(Brush.verticalGradient(listOf(highlightColor, brandColorDark, brandColorLight)))
    ) {
        Text(
            text = "剧评 ${viewModel.stateCommentsCount}",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            color = Color.White,
            fontSize = 16.sp
        )
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            // While this row shows, every comment sits one index further down.
            if (viewModel.stateLoadPreviousLoading) item(content = SelriTroSingletons.selriTroLoadingItemLambda)
            // A hidden reply still takes a slot, rendered empty, so list indices do not move when
            // replies are hidden or shown.
            items(viewModel.stateDisplayComments) { item ->
                when (item) {
                    is CommentDisplayItem.Comment -> {
                        val comment = item.comment
                        ReviewRow(comment.icon, comment.name, comment.documents, comment.time, 0.dp,
                            comment.supportState.value, comment.supportNumState.intValue) {
                            // The state read before the request decides the new value. Heart and
                            // count change only on success, so a liked review at 10 becomes
                            // unliked at 9, and a failure leaves both as they were.
                            val liked = comment.supportState.value
                            viewModel.supportComment(context, comment.reviewId, !liked) { ok ->
                                if (ok) {
                                    comment.supportState.value = !liked
                                    comment.supportNumState.intValue += if (liked) -1 else 1
                                }
                            }
                        }
                        // The open link shows only while the review is closed and has at least one
                        // reply.
                        if (comment.countState.intValue > 0 && !comment.isExpand.value) {
                            Text(
                                text = "展开 ${comment.countState.intValue} 条回复",
                                modifier = Modifier
                                    .padding(start = 60.dp, bottom = 8.dp)
                                    .clickable { viewModel.expandComment(comment, null) },
                                color = actionColor,
                                fontSize = 13.sp
                            )
                        }
                    }
                    is CommentDisplayItem.Reply -> if (item.visibility.value) {
                        val reply = item.reply
                        // A reply to the review itself shows just the replier's name. A reply to
                        // another reply adds the target, e.g. "A ▸ B".
                        val name = reply.name + (reply.sourceUserName?.takeIf { reply.sourceId != item.comment.reviewId }?.let { " ▸ $it" } ?: "")
                        ReviewRow(reply.icon, name, reply.documents, reply.time, 44.dp,
                            reply.supportState.value, reply.supportNumState.intValue) {
                            val liked = reply.supportState.value
                            viewModel.supportComment(context, reply.reviewId, !liked) { ok ->
                                if (ok) {
                                    reply.supportState.value = !liked
                                    reply.supportNumState.intValue += if (liked) -1 else 1
                                }
                            }
                        }
                        // While isLoading is true the first link shows a loading label, and it
                        // stays tappable then.
                        if (reply.isExpand.value) {
                            Row(modifier = Modifier.padding(start = 104.dp, bottom = 8.dp)) {
                                Text(
                                    text = if (reply.isLoading.value) "加载中…" else "展开更多回复",
                                    modifier = Modifier.clickable { viewModel.expandComment(item.comment, reply) },
                                    color = actionColor,
                                    fontSize = 13.sp
                                )
                                Spacer(Modifier.width(16.dp))
                                Text(
                                    text = "收起",
                                    modifier = Modifier.clickable { viewModel.closeComment(item.comment, reply) },
                                    color = actionColor,
                                    fontSize = 13.sp
                                )
                            }
                        }
                    }
                    else -> Unit
                }
            }
            // One bottom loading row serves both the first request and each later page.
            if (viewModel.stateRequestLoading || viewModel.stateLoadNextLoading) {
                item(content = SelriTroSingletons.selriTroLoadingItemAltLambda)
            }
        }
    }
}

/** One review or reply: avatar, name, text and time, and its support heart with the count. */
@Composable
private fun ReviewRow(
    icon: String?,
    name: String,
    text: String,
    time: Long,
    indent: androidx.compose.ui.unit.Dp,
    supported: Boolean,
    supportCount: Int,
    onSupport: () -> Unit,
) {
    // indent is 0 for reviews and 44dp for replies, so a reply's avatar starts at 60dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp + indent, end = 16.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        AsyncImage(model = icon, contentDescription = name, modifier = Modifier.size(36.dp).clip(CircleShape))
        Column(modifier = Modifier.weight(1f).padding(start = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(text = name, color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(text = text, color = Color.White, fontSize = 15.sp)
            Text(text = TimeConvertUtil.formatCommentTime(time), color = Color.White.copy(alpha = 0.3f), fontSize = 12.sp)
        }
        // A negative count shows as 0.
        Text(
            text = (if (supported) "♥ " else "♡ ") + supportCount.coerceAtLeast(0),
            modifier = Modifier.clickable(onClick = onSupport).padding(start = 8.dp),
            color = if (supported) Color(0xFFFF002B) else Color.White.copy(alpha = 0.5f),
            fontSize = 13.sp
        )
    }
}
