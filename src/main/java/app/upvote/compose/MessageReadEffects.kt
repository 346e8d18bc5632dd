/*
 * Marks unread messages as read once they are fully visible on the settled pager page. A snapshot
 * flow recomputes the visible id list whenever pager or list layout state changes. Consecutive
 * equal lists are dropped, and MessageReadCollector maps the remaining ids back to entities.
 */
package app.upvote.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import com.torrerex.storyline.base_data.main.entity.MessageEntity
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun VisibleMessageReadEffect(
    listState: LazyListState,
    pagerState: PagerState,
    pageIndex: Int,
    items: List<MessageEntity>,
    markAsRead: (MessageEntity) -> Unit
) {
    // Any change to these keys restarts the effect, so a new items list gets a fresh collector
    // bound to it.
    LaunchedEffect(listState, pagerState, pageIndex, items) {
        // Reads of pager and layout state inside this block are tracked. Through
        // distinctUntilChanged, a scroll that yields the same id list emits nothing new.
        snapshotFlow {
            collectVisibleMessageIds(
                pagerState = pagerState,
                pageIndex = pageIndex,
                listState = listState,
                messages = items
            )
        }.distinctUntilChanged()
            .collect(
                MessageReadCollector(
                    items = items,
                    markAsRead = markAsRead
                )
            )
    }
}

// Ids of unread messages that are fully inside the viewport while this page is settled.
private fun collectVisibleMessageIds(
    pagerState: PagerState,
    pageIndex: Int,
    listState: LazyListState,
    messages: List<MessageEntity>
): List<String> {
    // During a swipe, settledPage still holds the previous page, so a page being dragged in marks
    // nothing until it settles.
    if (pagerState.settledPage != pageIndex) return emptyList()
    val layoutInfo = listState.layoutInfo
    // The item index is used directly as a position in messages. An index past the end gives null,
    // and that item is dropped.
    return layoutInfo.visibleItemsInfo.mapNotNull { itemInfo ->
        val entity = messages.getOrNull(itemInfo.index)
        // For example, with a viewport of 0..1000, an item at offset 900 with size 200 ends at
        // 1100 and is excluded. An item at offset 100 with size 200 is kept if its status is 0.
        entity?.takeIf {
            itemInfo.offset >= layoutInfo.viewportStartOffset &&
                    itemInfo.offset + itemInfo.size <= layoutInfo.viewportEndOffset &&
                    it.status == 0
        }?.id
    }
}
