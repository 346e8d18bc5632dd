/*
 * Watches whether a staggered grid is being scrolled and hands each change to a
 * StaggeredScrollChangeCollector. run creates new atomic holders for the first item index, its
 * offset and a job, then passes them to that collector with the state, scope and tag. It reads
 * isScrollInProgress inside snapshotFlow, so Compose state changes cause a new value. Collection
 * suspends the caller until its coroutine is cancelled.
 */
package pagescroll

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import java.util.concurrent.atomic.AtomicReference

/**
 * LazyStaggeredGridState 滚动监听辅助类
 * 用来监听滚动状态变化
 */
class StaggeredScrollMonitor(
    private val state: LazyStaggeredGridState,
    private val tag: String
) {

    suspend fun run(scope: CoroutineScope) {
        // The holders are new on each run call, so two calls never share index, offset or job
        // state.
        val firstItemIndexRef = AtomicReference<Int?>()
        val firstItemOffsetRef = AtomicReference<Int?>()
        val monitorJobRef = AtomicReference<Job?>()

        // Repeated values are dropped, so the collector sees only switches between scrolling and
        // idle.
        val isScrollingFlow = snapshotFlow { isScrolling(state) }
            .distinctUntilChanged()

        isScrollingFlow.collect(
            StaggeredScrollChangeCollector(
                jobRef = monitorJobRef,
                firstIndexRef = firstItemIndexRef,
                state = state,
                scrollOffsetRef = firstItemOffsetRef,
                scope = scope,
                page = tag
            )
        )
    }

    private fun isScrolling(state: LazyStaggeredGridState): Boolean {
        return state.isScrollInProgress
    }
}
