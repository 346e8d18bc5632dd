/*
 * Wraps a collector so that only pairs whose Boolean is false reach it; pairs carrying true are
 * dropped.
 */
package drama.detail.ui

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import kotlinx.coroutines.flow.FlowCollector

private class FilteredCollector(
    private val collector: FlowCollector<Pair<Boolean, LazyListLayoutInfo>>
) : FlowCollector<Pair<Boolean, LazyListLayoutInfo>> {

    override suspend fun emit(value: Pair<Boolean, LazyListLayoutInfo>) {
        if (!value.first) {
            collector.emit(value)
        }
    }
}
