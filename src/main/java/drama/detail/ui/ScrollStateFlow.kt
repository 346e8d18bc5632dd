/*
 * Wraps an upstream Boolean flow so that its collectors receive only false values, and only while
 * the items list is non-empty, using NonEmptyIndexCollector.
 */
package drama.detail.ui

import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScrollStateFlow(
    private val flow: Flow<Boolean>,
    private val items: List<RecommendShortVideoVO>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(NonEmptyIndexCollector(collector, items))
    }
}
