/*
 * Wraps a Boolean flow so a collector gets only the false values that arrive while the video list
 * has items; each collect wraps the collector in NonEmptyCollector.
 */
package brand

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScrollIdleFlow(
    private val source: Flow<Boolean>,
    private val list: SnapshotStateList<RecommendShortVideoVO>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NonEmptyCollector(collector, list)
        )
    }
}
