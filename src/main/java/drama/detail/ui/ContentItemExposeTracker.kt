/*
 * Sends a content_item_expose event for a drama critic card; unlike the click event, page is fixed
 * to drama_detail and the extra params come from the view model's current video detail.
 */
package drama.detail.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel

class ContentItemExposeTracker(private val model: DramaDetailActViewModel, private val index: Int) {

    suspend fun track() {
        val page = OneTrackAnalytics.lastPageInfo()
        val base = model.stateVideoDetail?.toTrackParams()
        val params = mutableMapOf<String, Any?>(
            "page" to "drama_detail",
            "from_page" to page?.get("from_page"),
            "item_position" to index + 1,
            "card_id" to "drama_critic",
        )
        // Matching keys from the video detail overwrite the base entries; with no detail only the
        // four base entries are sent.
        base?.let { params.putAll(it) }
        OneTrackAnalytics.track("content_item_expose", params)
    }

}
