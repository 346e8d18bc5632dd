/*
 * Sends a content_item_click analytics event for a home card, with one of two parameter sets
 * depending on whether the card is a series drama.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item

private suspend fun fireClickReport(
    card: HomeListV2Item,
    index: Int,
    isSeriesDrama: Boolean
) {
    // Page info is read once for both branches; a null result still writes the page and from_page
    // keys, with null values.
    val currentPageInfo = OneTrackAnalytics.lastPageInfo()
    if (isSeriesDrama) {
        // Pairs later in mutableMapOf replace earlier ones, so a same-named key from toTrackParams
        // overrides page, from_page or interact_label; a null item adds nothing.
        OneTrackAnalytics.track(
            event = "content_item_click",
            params = mutableMapOf<String, Any?>(
                "page" to currentPageInfo?.get("page"),
                "from_page" to currentPageInfo?.get("from_page"),
                "interact_label" to "serial",
                *(card.item?.toTrackParams() ?: emptyMap()).entries.map { it.key to it.value }.toTypedArray()
            )
        )
    } else {
        OneTrackAnalytics.track(
            event = "content_item_click",
            params = mutableMapOf<String, Any?>().apply {
                put("page", currentPageInfo?.get("page"))
                put("from_page", currentPageInfo?.get("from_page"))
                // One-based position: index 0 is reported as 1.
                put("item_position", index + 1)
                put("card_id", "comment_homepage_card")
                put("cover_color", card.item?.commentCoverColor)
                put("item_chapter", card.item?.commentPlayOrder)
                putAll(card.item?.toTrackParams() ?: emptyMap())
            }
        )
    }
}
