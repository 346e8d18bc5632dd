/*
 * Sends a content_item_serial_click event carrying the episode's oneId plus the page and from_page
 * values taken from the last page info.
 */
package app.series

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import trending.view.SeriesItem

/**
 * 埋点：剧集条目点击
 */
suspend fun SerialClickTrackCoroutine(episode: SeriesItem) {
    val info = OneTrackAnalytics.lastPageInfo()
    OneTrackAnalytics.track(
        event = "content_item_serial_click",
        params = mutableMapOf<String, Any?>().apply {
            // When the page info is null, page and from_page are sent as null and the event is
            // still tracked.
            this["page"] = info?.get("page")
            this["from_page"] = info?.get("from_page")
            this["item_docid"] = episode.oneId
        }
    )
}
