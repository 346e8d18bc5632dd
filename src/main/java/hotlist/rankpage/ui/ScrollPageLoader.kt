/*
 * Watches the last visible index and the total item count of a lazy list. Whenever the final item
 * becomes visible, it asks the view model to load the next page for this list's page key; the
 * range itself is not passed on.
 */
package hotlist.rankpage.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.RankListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * 滚动加载处理器 - 监听用户滚动到列表末尾，触发加载下一页逻辑
 *
 * 策略：只要用户滑动到当前列表的最后一个 item，就立即调用 loadNextPage
 */
class ScrollPageLoader(
    private val listState: LazyListState,
    private val viewModel: RankListViewModel,
    private val page: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        snapshotFlow { visibleRange(listState) }
            .distinctUntilChanged()
            .filterTotal()
            .collect { onPageChanged(it) }
    }

    private suspend fun onPageChanged(newRange: Pair<Int, Int>) {
        viewModel.loadNextPage(page)
    }

    fun Flow<Pair<Int, Int>>.filterTotal(): Flow<Pair<Int, Int>> = filter {
        val total = it.second
        // Example: with 20 items, last visible index 19 passes, while an empty list yields (-1, 0)
        // and is dropped. Because pairs are deduplicated, staying at (19, 20) fires only once, and
        // after the list grows to 40 the next load needs index 39.
        total > 0 && it.first == total - 1
    }

    /** 当前可见的最后一个 item 索引与总数 [lastVisibleIndex, totalCount] */
    private fun visibleRange(state: LazyListState): Pair<Int, Int> {
        val visible = state.layoutInfo.visibleItemsInfo
        return Pair(visible.lastOrNull()?.index ?: -1, state.layoutInfo.totalItemsCount)
    }
}
