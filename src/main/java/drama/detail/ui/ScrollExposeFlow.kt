/*
 * Collecting this flow passes every upstream pair through FilteredCollector, so downstream sees
 * only pairs whose Boolean is false.
 */
package drama.detail.ui

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ScrollExposeFlow(
    private val flow: Flow<Pair<Boolean, LazyListLayoutInfo>>
) : Flow<Pair<Boolean, LazyListLayoutInfo>> {

    override suspend fun collect(collector: FlowCollector<Pair<Boolean, LazyListLayoutInfo>>) {
        flow.collect(FilteredCollector(collector))
    }
}
