/*
 * Runs on each emission of a list-layout flow: it measures the visible items, drops indices the
 * view model already holds as exposed, and reports the rest through the callback with their items.
 */
package drama.detail.ui

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reports items that are more than 80% inside the viewport and not yet in the exposed set.
 */
class ExposureFlowCollector(
    private val listState: LazyListState,
    private val model: DramaDetailViewModel,
    private val trackExposure: Boolean,
    private val itemsState: State<List<*>>,
    private val callbackState: State<(Int, Any?) -> Unit>,
) : FlowCollector<Pair<*, LazyListLayoutInfo>> {
    override suspend fun emit(value: Pair<*, LazyListLayoutInfo>) = onPairUpdate(value)

    private suspend fun onPairUpdate(pair: Pair<*, LazyListLayoutInfo>) {
        val (_, latestLayoutInfo) = pair
        val layoutInfo = listState.layoutInfo
        val viewportStart = layoutInfo.viewportStartOffset
        val viewportEnd = layoutInfo.viewportEndOffset
        val visibleItems = layoutInfo.visibleItemsInfo
        val totalVisible =
            visibleItems
                .filter {
                    // A zero-size item is skipped so the ratio below never divides by zero.
                    if (it.size == 0) return@filter false
                    val itemStart = it.offset
                    val itemEnd = it.offset + it.size
                    val overlapStart = maxOf(viewportStart, itemStart)
                    val visibleLen = maxOf(0, minOf(viewportEnd, itemEnd) - overlapStart)
                    // The ratio must be strictly above 0.8: with a 0 to 1000 viewport, an item at
                    // offset -20 with size 100 shows 80 pixels, and 80/100 is not above 0.8, so it
                    // is not reported.
                    visibleLen.toFloat() / it.size > 0.8f
                }.map { it.index }
        val alreadyExposed = model.functionButtonExposedSet.value
        val pending = totalVisible.filter { !alreadyExposed.contains(it) }
        val iterator = pending.iterator()
        while (iterator.hasNext()) {
            val idx = iterator.next()
            // Indices outside the current item list are skipped, so a stale layout cannot cause an
            // out-of-range lookup.
            if (idx !in exposureItemsOf(itemsState).indices) continue
            exposureCallbackOf(callbackState)(idx, exposureItemsOf(itemsState)[idx])
            // Only when trackExposure is true is the index added to the shared set; otherwise the
            // same item is reported again on later emissions.
            if (trackExposure) {
                val set = model.functionButtonExposedSet
                set.value += idx
            }
        }
    }
}
