/*
 * Sends an exposure analytics event for one content item, but only when its grid index is in the
 * exposed list. The event combines the fixed page name, the previous page's from_page, a 1-based
 * position and the item's own track params.
 */
package stranger.detail

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.CollectRespData
import com.torrerex.storyline.base_data.main.entity.toTrackParams

class ExposeTracker(
    private val index: Int,
    private val data: CollectRespData
){

    suspend fun track(exposedList: List<Int>) {
        // indexOf returns -1 when the index is absent, so nothing is tracked; the found offset is
        // only tested, never sent.
        val exposedOffset = exposedList.indexOf(index)
        if (exposedOffset >= 0) {
            val pageEntity = OneTrackAnalytics.lastPageInfo()
            val collectOneTrackEntity = data.toTrackParams()
            val properties = mutableMapOf(
                "page" to "user_profile",
                "from_page" to pageEntity?.get("from_page"),
                "item_position" to index + 1
            )
            // The item's params are added last, so they replace any same-named key above.
            properties.putAll(collectOneTrackEntity)
            OneTrackAnalytics.track("content_item_expose", properties)
        }
    }
}
