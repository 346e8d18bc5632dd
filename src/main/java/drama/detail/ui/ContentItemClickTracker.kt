/*
 * Sends a content_item_click event for a drama critic card, combining page and from_page from the
 * last page info, a 1-based position and a fixed card id with the detail's own tracking params.
 */
package drama.detail.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import com.torrerex.storyline.base_data.main.entity.toTrackParams

class ContentItemClickTracker(private val detail: ShortPlayCommentDetailVO?, private val index: Int) {

    suspend fun track() {
        val page = OneTrackAnalytics.lastPageInfo()
        val base = detail?.toTrackParams()
        val params = mutableMapOf<String, Any?>(
            "page" to page?.get("page"),
            "from_page" to page?.get("from_page"),
            "item_position" to index + 1,
            "card_id" to "drama_critic",
        )
        // Merged last, so any matching keys from the detail overwrite the base values; a null
        // detail leaves only those four.
        base?.let { params.putAll(it) }
        OneTrackAnalytics.track("content_item_click", params)
    }

}
