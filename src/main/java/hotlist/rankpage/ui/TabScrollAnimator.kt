/*
 * Scrolls a tab list to the item at index. It animates only when the scroll lock is free, the
 * index is in range, and both the launch page and the pager's current page equal the target page.
 * Otherwise it falls back to scrollToPage, but only when the pager is on the target page and
 * skipScroll is false; that case is also the only one on the fallback path that clears
 * runningState.
 */
package hotlist.rankpage.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * Tab 滚动动画器 - 将列表动画滚动到目标项
 */
class TabScrollAnimator(
    private val items: SnapshotStateList<*>,
    private val index: Int,
    private val launchPage: Int,
    private val targetPage: Int,
    private val pagerState: PagerState,
    private val prefix: String,
    private val listRef: AtomicReference<LazyListState?>,
    private val skipScroll: Boolean,
    private val listState: LazyListState,
    private val runningState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    private val enableAnimation: Boolean
        get() = !isScrollLocked()

    /**
     * 核心逻辑执行方法
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // 只有在没有动画锁、索引有效且当前页就是目标页时才做动画滚动
        if (!enableAnimation || items.isEmpty() || index >= items.size || index < 0 ||
            launchPage != targetPage || pagerState.currentPage != launchPage) {
            if (pagerState.currentPage == targetPage && !skipScroll) {
                scrollToPage(targetPage, listState)
                runningState.value = false
            }
        } else {
            // The lock is set before animating, so later invocations take the fallback path while
            // it stays set.
            setScrollLocked(true)
            // 有前缀时列表头部多出一项
            val offset = if (prefix.isNotEmpty()) 1 else 0
            // Example: with a non-empty prefix, index 3 maps to list item 4.
            val realIndex = index + offset
            val safeIndex = realIndex.coerceAtMost(items.size + offset)
            listRef.get()?.run {
                animateScrollToItem(safeIndex, 0)
            }
            // runningState is cleared even when listRef holds no list state and nothing was
            // animated.
            runningState.value = false
        }
    }
}
