/*
 * Sends a content_item_expose event for a hot-list video with a fixed secondary ranking page and
 * one-based position; entries in args are added last and replace same-named keys.
 */
package hotlist.rankpage.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.main.entity.HotVideoItem

suspend fun HotVideoExposeTrack(
    track: Map<String, Any?>?,
    item: HotVideoItem,
    index: Int,
    cardId: String,
    args: Map<String, Any?>
) {
    OneTrackAnalytics.track("content_item_expose", buildMap {
        put("page", "secondary_ranking")
        put("from_page", track?.get("from_page"))
        put("refined_label", item.rankTag?.joinToString(",") ?: "")
        put("item_position", index + 1)
        put("card_id", cardId)
        putAll(args)
    })
}
