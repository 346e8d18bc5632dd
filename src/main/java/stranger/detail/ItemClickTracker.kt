/*
 * Sends a click analytics event for one content item, using page info passed in by the caller
 * rather than looked up here.
 */
package stranger.detail

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.main.entity.CollectRespData
import com.torrerex.storyline.base_data.main.entity.toTrackParams

class ItemClickTracker(
    private val data: CollectRespData,
    private val pageEntity: Map<String, Any?>?,
    private val index: Int
) {

    suspend fun track() {
        val collectOneTrackEntity = data.toTrackParams()
        // Position is 1-based: index 0 is sent as 1. The item's track params are merged
        // afterwards, so they win on any clashing key.
        val properties = mutableMapOf(
            "page" to "user_profile",
            "from_page" to pageEntity?.get("from_page"),
            "item_position" to index + 1
        ).apply {
            putAll(collectOneTrackEntity)
        }

        OneTrackAnalytics.track("content_item_click", properties)
    }
}
