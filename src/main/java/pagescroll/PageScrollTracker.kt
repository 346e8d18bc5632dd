/*
 * Sends one page_scroll analytics event per settled scroll of a lazy grid, tagged with a direction
 * and the caller's page string. The LazyGridState overload watches isScrollInProgress through a
 * snapshot flow and records the first visible index and offset when scrolling starts. When
 * scrolling stops, it waits 150 ms and then compares that start against the current position. A
 * new scroll inside that wait cancels the pending job but keeps the earlier start, so quick
 * successive flings produce a single event. The staggered-grid overload passes the same work to
 * StaggeredScrollMonitor.
 */
package pagescroll

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * 页面滑动埋点监听
 * @param state 列表状态
 * @param page  页面自定义参数
 */
@Composable
fun TrackPageScroll(state: LazyGridState, page: String) {
    // Keyed on both state and page, so a new list state or page string cancels this collector and
    // restarts it with empty start values.
    LaunchedEffect(state, page) {
        /**
         * 监听列表滚动状态
         */
        coroutineScope {
            /**
             * 初始屏幕第一个展示的行
             */
            var firstVisibleItemIndexOnScrollStart: Int? = null
            /**
             * 初始滑动位置
             */
            var firstVisibleItemScrollOffsetOnScrollStart = 0
            /**
             * 处理触发上传任务的Job类
             */
            var uploadJob: kotlinx.coroutines.Job? = null
            // The start index, start offset and pending job are locals of this effect run, shared
            // only by the collector and the job it launches.
            snapshotFlow { state.isScrollInProgress }
                    // 只在滚动状态变化时处理
                    .distinctUntilChanged()
                    .collect {
                        // true means a scroll began and false means it ended; distinctUntilChanged
                        // guarantees the two alternate.
                        if (it) {
                            // 如果在滑动中，先取消待执行的 job，防止误报
                            uploadJob?.cancel()
                            uploadJob = null
                            // 只有在首次滑动时才记录（开始值）
                            if (firstVisibleItemIndexOnScrollStart == null) {
                                // Skipped while a start is already held, so a scroll that
                                // interrupts a pending report extends the measured span instead of
                                // restarting it.
                                firstVisibleItemIndexOnScrollStart = state.firstVisibleItemIndex
                                firstVisibleItemScrollOffsetOnScrollStart =
                                        state.firstVisibleItemScrollOffset
                            }
                        } else {
                            // 用户停止滑动
                            val startIndex = firstVisibleItemIndexOnScrollStart ?: return@collect
                            //启动一个延迟任务用来执行相关操作
                            uploadJob = launch {
                                //延迟一个时间
                                delay(150)
                                // Read after the 150 ms wait; a scroll that begins within the wait
                                // cancels this job before these reads.
                                val endIndex = state.firstVisibleItemIndex
                                val endOffset = state.firstVisibleItemScrollOffset

                                // 是否有实际滚动位移
                                val hasScrolled =
                                        !(endIndex == startIndex && endOffset == firstVisibleItemScrollOffsetOnScrollStart)

                                // Landing exactly on the start index and offset counts as no
                                // movement: nothing is sent, but the start is still cleared below.
                                if (hasScrolled) {
                                    // 判断滑动方向（向下为 true，向上为 false）
                                    val scrolledDown =
                                        !(endIndex > startIndex || (endIndex == startIndex && endOffset > firstVisibleItemScrollOffsetOnScrollStart))
                                    // Example: start index 3 offset 40 and end index 5 gives
                                    // endIndex > startIndex, so scrolledDown is false and
                                    // direction is "up"; end index 3 offset 10 gives "down".
                                    OneTrackAnalytics.track(
                                        "page_scroll",
                                        mapOf("direction" to (if (scrolledDown) "down" else "up"), "page" to page)
                                    )
                                }
                                // 重置记录点，等待下次滑动结束时上报
                                firstVisibleItemIndexOnScrollStart = null
                            }
                        }
                    }
        }
    }
}

@Composable
fun TrackPageScroll(state: LazyStaggeredGridState, page: String) {
    // Restarted when state or page changes; a new StaggeredScrollMonitor is built for each run and
    // given this coroutineScope to launch work in.
    LaunchedEffect(state, page) {
        coroutineScope { StaggeredScrollMonitor(state, page).run(this) }
    }
}
