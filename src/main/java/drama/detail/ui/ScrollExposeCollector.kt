/*
 * Reports list items that have become mostly visible, calling a callback with each item's index
 * and value. Each emission reads the list state's current layout, keeps items more than 80% inside
 * the viewport and skips indices already in the view model's exposed set. When markExposed is
 * true, each reported index is added to that set so later emissions skip it; otherwise the item is
 * reported again on every emission.
 */
package drama.detail.ui

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.max
import kotlin.math.min

private class ScrollExposeCollector(
    private val listState: LazyListState,
    private val viewModel: DramaDetailActViewModel,
    private val markExposed: Boolean,
    private val itemsState: State<List<Any?>>,
    private val callbackState: State<(Int, Any?) -> Unit>
) : FlowCollector<Pair<Boolean, LazyListLayoutInfo>> {

    override suspend fun emit(value: Pair<Boolean, LazyListLayoutInfo>) {
        reportExposure(value)
    }

    suspend fun reportExposure(value: Pair<Boolean, LazyListLayoutInfo>) {
        // The layout is read from listState directly, so the emitted pair, including its Boolean,
        // is not used.
        val visibleDetails = listState.layoutInfo
        val viewportStart = visibleDetails.viewportStartOffset
        val viewportEnd = visibleDetails.viewportEndOffset

        // An item counts as exposed once more than this share of it lies inside the viewport.
        val visibilityThreshold = 0.8f

        val visibleIndices = visibleDetails.visibleItemsInfo
            .filter { item ->
                if (item.size == 0) return@filter false

                val itemStart = item.offset
                val itemEnd = item.offset + item.size

                val visibleStart = max(viewportStart, itemStart)
                val visibleEnd = min(viewportEnd, itemEnd)
                // Example: viewport 0..1000, item offset 900 and size 200 give visible 900..1000,
                // so 100px, ratio 0.5, not exposed.
                val visiblePx = max(0, visibleEnd - visibleStart)

                val ratio = visiblePx.toFloat() / item.size.toFloat()
                ratio > visibilityThreshold
            }
            .map { it.index }

        val exposedSet = viewModel.functionButtonExposedSet.value
        val newExposed = visibleIndices.filter { !exposedSet.contains(it) }

        newExposed.forEach { index ->
            if (index in 0 until itemsState.value.size) {
                // The callback is read from State at call time, so the latest lambda is used.
                callbackState.value(index, itemsState.value[index])
                if (markExposed) {
                    viewModel.functionButtonExposedSet.value =
                        viewModel.functionButtonExposedSet.value + index
                }
            }
        }
    }
}
