/*
 * Sends a content_item_click analytics event for one hot-list video, combining page context from
 * the optional track map with trace, card and position data.
 */
package hotlist.rankpage.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.main.entity.toShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

suspend fun HotVideoClickTrack(
    item: HotVideoItem,
    track: Map<String, Any?>?,
    index: Int,
    traceId: String,
    cardId: String
) {
    val trackParams = item.toShortVideoVO().toTrackParams()
    OneTrackAnalytics.track("content_item_click", buildMap {
        put("page", track?.get("page"))
        put("from_page", track?.get("from_page"))
        // Position is one-based, so index 0 is reported as 1.
        put("item_position", index + 1)
        put("trace_id", traceId)
        // A null tag list gives an empty string.
        put("refined_label", item.rankTag?.joinToString(",") ?: "")
        put("card_id", cardId)
        // Video params go last so they override the entries above
        putAll(trackParams)
    })
}
