/*
 * Watches a lazy list's scroll-in-progress flag. Each time the flag settles to idle, it calls
 * scrollToPage for the fixed page, but skips the call when blockState is true at that moment.
 */
package hotlist.rankpage.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * 滚动空闲监听器 - 监听用户滚动停止事件
 *
 * 策略：滚动停止且未被阻止时，将列表定位到目标页
 */
class ScrollIdleWatcher(
    private val listState: LazyListState,
    private val page: Int,
    private val blockState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // snapshotFlow emits the starting value first, so a list that is already idle at launch
        // triggers one call at once. After that, distinctUntilChanged lets only true-to-false
        // changes reach the idle filter.
        snapshotFlow { isScrolling(listState) }
            .distinctUntilChanged()
            .filterIdle()
            .collect { onScrollingChanged(it) }
    }

    private suspend fun onScrollingChanged(value: Boolean) {
        if (blockState.value) return
        scrollToPage(page, listState)
    }

    fun Flow<Boolean>.filterIdle(): Flow<Boolean> = filter {
        !it
    }

    fun isScrolling(state: LazyListState): Boolean {
        return state.isScrollInProgress
    }
}
