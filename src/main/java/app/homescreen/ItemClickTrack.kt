/*
 * Each call builds the parameter map for a content_item_click event from the list item, the
 * optional card id, the page info map and a picked tag, then sends it with
 * OneTrackAnalytics.track; nothing is kept between calls.
 */
package app.homescreen

import app.tagstyle.TagStyles
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import kotlinx.coroutines.CoroutineScope

/** content_item_click 埋点。 */
private class ItemClickTrack(
    private val listItem: HomeListV2Item,
    private val cardId: String?,
    private val position: Int,
    private val showMainTab: Boolean,
    private val pageInfo: Map<String, Any?>?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val toTrackParams = listItem.item?.toTrackParams()
        val trackParams = buildMap {
            // page and from_page are put even when null or when pageInfo is null, while card_id
            // and cover_id below are left out entirely when absent.
            put("page", pageInfo?.get("page"))
            put("from_page", pageInfo?.get("from_page"))
            put("trace_id", listItem.item?.traceId ?: "")
            put("refined_label", listItem.item?.upperLeftCornerLabel ?: "")
            // position is zero-based and the event is one-based, so index 0 is reported as
            // item_position 1.
            put("item_position", position + 1)
            if (showMainTab) put("main_tab", "homepage")
            cardId?.let { put("card_id", it) }
            listItem.item?.picCoverId?.let { put("cover_id", it) }
            // These are put after the fixed keys, so any key they share with the entries above
            // replaces the earlier value.
            toTrackParams?.let { putAll(it) }
            val itemTag =
                TagStyles.pickTag(
                    listItem.item?.cornerBadgeDesc,
                    listItem.item?.upperLeftCornerLabel,
                )
            // When pickTag returns an empty string, the content_item_tag key is left out.
            if (itemTag.isNotEmpty()) put("content_item_tag", itemTag)
        }
        OneTrackAnalytics.track("content_item_click", trackParams)
    }
}
