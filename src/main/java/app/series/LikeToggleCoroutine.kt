/*
 * Flips an item's like state optimistically. It first writes a copied item into the manager's list
 * and reports the new state through the sheet callback. It then calls CollectAndHistoryManager,
 * with one call for unlike and another for like. After that it shows a toast, and the like toast's
 * action dismisses the sheet and opens the collect tab.
 */
package app.series

import app.collect.CollectAndHistoryManager
import app.res.Strings
import com.torrerex.dependencies.utils.CustomToastUtil
import trending.view.SeriesItem

/**
 * 切换剧集条目的点赞状态，同步后提示结果 (协程)
 */
suspend fun LikeToggleCoroutine(item: SeriesItem, position: Int, manager: SeriesListManager) = with(manager) {
    val wasLiked = item.isCollected == true
    val newLiked = !wasLiked
    // The count never drops below zero: a liked item with a null count gives 0 + (-1) = -1, which
    // is clamped to 0.
    val newLikeCount = ((item.collectCount ?: 0) + if (wasLiked) -1 else 1).coerceAtLeast(0)

    // When the position is out of range, only the list update is skipped; the callback, manager
    // call and toast still run.
    if (position in seriesItems.indices) {
        seriesItems[position] = item.copy(collectCount = newLikeCount, isCollected = newLiked)
    }
    sheetContentCallback?.invoke(item.oneId, newLiked, newLikeCount)

    if (wasLiked) {
        CollectAndHistoryManager.syncCollectState(item.oneId, "")
        CustomToastUtil.showTop(context, Strings.has_cancelled_like)
    } else {
        CollectAndHistoryManager.fetchVideoPage(item.oneId, "", 1, newLikeCount)
        CustomToastUtil.showActionToast(context, Strings.like_successfully, Strings.view_collect) {
            openCollectTab()
        }
    }
}

private fun SeriesListManager.openCollectTab() {
    dismissSheetQuietly()
    CustomToastUtil.navigateToMineCollectTab(context)
}
