/*
 * Calls onHotListScrolled with the held grid state on every emission, ignoring the emitted Boolean
 * value.
 */
package app.torledex

import androidx.compose.foundation.lazy.grid.LazyGridState

import kotlinx.coroutines.flow.FlowCollector

class GridStateCollector(
    private val state: LazyGridState
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        onHotListScrolled(state)
    }
}
