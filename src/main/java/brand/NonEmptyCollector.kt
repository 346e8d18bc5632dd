package brand

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

class NonEmptyCollector(
    private val collector: FlowCollector<Boolean>,
    private val list: SnapshotStateList<RecommendShortVideoVO>
) : FlowCollector<Boolean> {
    /**
     * A true value, or any value while the list is empty, is dropped without notice.
     */
    override suspend fun emit(value: Boolean) {
        // Passes on only "false" values, and only while the list has items
        if (!value && list.isNotEmpty()) {
            collector.emit(value)
        }
    }
}
