/*
 * Collects lazy-list layout snapshots. On each one it asks the view model for earlier comments
 * near the top, or for more comments near the bottom, unless that direction is already loading or
 * finished.
 */
package comment.ui

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * 列表滚动时，
 * 自动加载前一页/后一页评论列表
 */
class CommentScrollCollector(
    private val model: CommentViewModel
) : FlowCollector<LazyListLayoutInfo> {

    override suspend fun emit(value: LazyListLayoutInfo) = onLazyListScrolled(value)

    suspend fun onLazyListScrolled(info: LazyListLayoutInfo) {
        val totalItemsCount: Int = info.totalItemsCount
        // An empty list requests no page in either direction.
        if (totalItemsCount == 0) return
        // With no visible items both indices fall back to 0, which passes the near-top check.
        val lastVisibleItem: Int = info.visibleItemsInfo.lastOrNull()?.index ?: 0
        val firstVisibleItem: Int = info.visibleItemsInfo.firstOrNull()?.index ?: 0

        if (firstVisibleItem <= 2 &&
                !model.stateLoadPreviousLoading &&
                !model.statePreviousLoadDone) {
            model.loadPreviousCommentList()
        }

        // Example: with 20 items, showing index 17 or later (17 >= 20 - 3) requests the next page.
        if (lastVisibleItem >= (totalItemsCount - 3) &&
                !model.stateLoadNextLoading &&
                !model.stateLoadDone) {
            model.loadCommentList()
        }
    }
}
