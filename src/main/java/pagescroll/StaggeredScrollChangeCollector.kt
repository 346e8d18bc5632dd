/*
 * Handles staggered-grid scroll reporting as a FlowCollector of scrolling flags. The start index,
 * start offset and pending report job are kept in AtomicReferences that the caller supplies. A
 * true value records the start position once. A false value launches, in the given scope, a job
 * that waits 150 ms, compares positions and sends page_scroll with a direction and the page. A
 * later true cancels that job.
 */
package pagescroll

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import com.torrerex.dependencies.track.OneTrackAnalytics
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class StaggeredScrollChangeCollector(
    private val jobRef: AtomicReference<Job?>,
    private val firstIndexRef: AtomicReference<Int?>,
    private val state: LazyStaggeredGridState,
    private val scrollOffsetRef: AtomicReference<Int?>,
    private val scope: CoroutineScope,
    private val page: String
) : FlowCollector<Boolean> {

    /**
     * Collecting a Boolean flow into this object routes each value to onScrollStateChanged.
     */
    override suspend fun emit(value: Boolean) {
        onScrollStateChanged(value)
    }

    suspend fun onScrollStateChanged(isScrolling: Boolean) {
        if (isScrolling) {
            // 开始滚动：取消后续任务，记录初始位置
            jobRef.get()?.cancel()
            jobRef.set(null)

            // The start is captured only when no unreported span exists, so a scroll during the
            // pending delay keeps the original start.
            if (firstIndexRef.get() == null) {
                firstIndexRef.set(state.firstVisibleItemIndex)
                scrollOffsetRef.set(state.firstVisibleItemScrollOffset)
            }
        } else {
            // 停止滚动
            val startIndex = firstIndexRef.get() ?: return

            // The job is stored so that a new scroll can cancel it; a cancelled job never reaches
            // the reset, so the start index survives.
            jobRef.set(scope.launch {
                delay(150) // 消抖延迟

                val endIndex = state.firstVisibleItemIndex
                val endScrollOffset = state.firstVisibleItemScrollOffset
                
                // 判断是否有位移且发生了变化
                val hasScrolled = !(endIndex == startIndex && endScrollOffset == (scrollOffsetRef.get() ?: 0))

                if (hasScrolled) {
                    // 判断滑动方向
                    val isScrollingDown = !(
                            endIndex > startIndex || 
                            (endIndex == startIndex && endScrollOffset > (scrollOffsetRef.get() ?: 0))
                    )

                    OneTrackAnalytics.track(
                        "page_scroll",
                        mapOf(
                            "direction" to if (isScrollingDown) "down" else "up",
                            "page" to page
                        )
                    )
                }
                // Clearing the index lets the next scroll record a fresh start; the offset
                // reference is left as is and is overwritten at that point.
                firstIndexRef.set(null)
            })
        }
    }
}
