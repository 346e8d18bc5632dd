/*
 * Builds the parameters for a content_item_click event from a home list item and sends them
 * through OneTrackAnalytics.track when the tracker is invoked. Page fields come from the optional
 * pageInfo map and item fields from the wrapped item's data. Optional keys are added only when
 * their inputs are present.
 */
package app.homescreen

import app.tagstyle.TagStyles
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item

private class ContentItemClickTracker(
    private val item: HomeListV2Item,
    private val pageInfo: Map<String, String>?,
    private val index: Int,
    private val homepageTab: Boolean,
    private val cardId: String?
) {
    suspend operator fun invoke() {
        val trackParams = item.item?.toTrackParams().orEmpty()
        val params = mutableMapOf<String, Any?>()
        params["page"] = pageInfo?.get("page")
        params["from_page"] = pageInfo?.get("from_page")
        params["trace_id"] = item.item?.traceId
        // A missing label is sent as an empty string, while trace_id may stay null.
        params["refined_label"] = item.item?.upperLeftCornerLabel ?: ""
        // The position is one-based, so index 0 is reported as 1.
        params["item_position"] = index + 1
        if (homepageTab) {
            params["main_tab"] = "homepage"
        }
        if (cardId != null) {
            params["card_id"] = cardId
        }
        item.item?.picCoverId?.let { params["cover_id"] = it }
        // the video's own track params override the fields above
        params.putAll(trackParams)

        val tag = TagStyles.pickTag(item.item?.cornerBadgeDesc, item.item?.upperLeftCornerLabel)
        // The tag is added only when pickTag returns a non-empty string, and it is set after
        // putAll so the track params cannot replace it.
        if (tag.isNotEmpty()) {
            params["content_item_tag"] = tag
        }

        OneTrackAnalytics.track("content_item_click", params)
    }
}
