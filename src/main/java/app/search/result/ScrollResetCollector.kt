/*
 * Calls reportVisibleItems with the grid state on each emission and ignores the emitted value
 * itself.
 */
package app.search.result

import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.flow.FlowCollector

class ScrollResetCollector(
    private val state: LazyGridState
) : FlowCollector<Boolean> {
    override suspend fun emit(it: Boolean) = reportVisibleItems(state)
}
