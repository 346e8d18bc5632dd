/*
 * Mirrors each emitted tag list into a snapshot map, with every tag set to false, then calls
 * updateLoading with whether the map is empty.
 */
package trending.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.flow.FlowCollector

private class TagCollector(
    private val map: SnapshotStateMap<String, Boolean>,
    private val state: MutableState<Boolean>
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        // Clearing first drops tags absent from the new list. Duplicate tags collapse into one
        // key.
        map.clear()
        value.forEach { map[it] = false }
        updateLoading(state, map.isEmpty())
    }
}
