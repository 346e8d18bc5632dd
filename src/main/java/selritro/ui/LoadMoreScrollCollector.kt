/*
 * Collector for list layout snapshots that drives paging in both directions. Near the top it asks
 * the view model for earlier comments and near the bottom for later ones, each guarded by that
 * direction's loading and done flags.
 */
package selritro.ui

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import com.torrerex.storyline.biz_mainpage.main.selritro.SelriTroViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * 加载更多滚动监听器
 */
internal class LoadMoreScrollCollector(
    private val model: SelriTroViewModel,
) : FlowCollector<LazyListLayoutInfo> {
    override suspend fun emit(value: LazyListLayoutInfo) {
        // 列表为空时不处理
        val totalItemCount = value.totalItemsCount
        if (totalItemCount == 0) {
            return
        }

        // With no visible items both indexes fall back to 0, which meets the top check below.
        val lastVisibleItem = value.visibleItemsInfo.lastOrNull()?.index ?: 0
        val firstVisibleItem = value.visibleItemsInfo.firstOrNull()?.index ?: 0

        // 向前加载
        if (firstVisibleItem <= 2) {
            // The top threshold is index 2 or less; on a short list both this branch and the
            // bottom one can fire on one emission.
            if (!model.stateLoadPreviousLoading && !model.statePreviousLoadDone) {
                model.loadPreviousCommentList()
            }
        }

        // 向后加载
        if (lastVisibleItem >= totalItemCount - 3) {
            // The bottom threshold is three from the end: with 20 items, a last visible index of
            // 17 or more qualifies.
            if (!model.stateLoadNextLoading && !model.stateLoadDone) {
                model.loadCommentList()
            }
        }
    }
}
