package drama.detail.ui

import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

/**
 * Items is checked on every emission, not once when this collector is built.
 */
class NonEmptyIndexCollector(
    private val collector: FlowCollector<Boolean>,
    private val items: List<RecommendShortVideoVO>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Only false values pass, and only while the list has items
        if (!value && items.isNotEmpty()) {
            collector.emit(value)
        }
    }
}
