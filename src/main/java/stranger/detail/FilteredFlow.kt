/*
 * Wraps a Boolean flow so downstream collectors receive only false values, and only while the list
 * has entries. True values are always dropped, as are false values that arrive while the list is
 * empty.
 */
package stranger.detail

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrerex.storyline.base_data.main.entity.CollectRespData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow(
    private val flow: Flow<Boolean>,
    private val list: SnapshotStateList<CollectRespData?>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(
            NonEmptyFilterCollector(
                list = list,
                collector = collector
            )
        )
    }

    class NonEmptyFilterCollector(
        private val collector: FlowCollector<Boolean>,
        private val list: SnapshotStateList<CollectRespData?>,
    ) : FlowCollector<Boolean> {

        override suspend fun emit(value: Boolean) {
            // The list is checked at each emission, not once when collection starts, so its
            // current size decides each value.
            if (!value && list.isNotEmpty()) {
                collector.emit(value)
            }
        }
    }
}
