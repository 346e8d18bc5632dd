/*
 * When invoked, sends one content_item_click analytics event for a hot-list item, joining page
 * context, a 1-based position, a trace id and a fixed card id to the item's track parameters.
 */
package app.torledex

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.main.entity.toShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

import kotlinx.coroutines.CoroutineScope

class ClickTraceTrackLambda2(
    private val item: HotVideoItem,
    private val pageInfo: Map<String, Any?>?,
    private val position: Int,
    private val traceId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val trackMap = item.toShortVideoVO().toTrackParams()

        // An item at position 2 is reported as item_position 3; page and from_page are null if
        // pageInfo is null.
        val trackBaseMap = mutableMapOf<String, Any?>(
            "page" to pageInfo?.get("page"),
            "from_page" to pageInfo?.get("from_page"),
            "item_position" to position + 1,
            "trace_id" to traceId,
            "card_id" to "热播榜"
        ).apply {
            // Merged last, so item parameters win over base entries that share a key.
            putAll(trackMap)
        }

        OneTrackAnalytics.track(
            "content_item_click",
            trackBaseMap
        )
    }
}
