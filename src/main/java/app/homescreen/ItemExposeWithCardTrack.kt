/*
 * Tracks content_item_expose for an entry inside the continue-watching card once per itemIndex and
 * oneId, using the shared exposedItems collection, and then prefetches its detail. It differs from
 * the plain item expose in that card_id is fixed and cover_id is never sent.
 */
package app.homescreen

import app.repository.VideoDetailCacheManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item

/** 继续观看卡片的 content_item_expose 埋点，按 itemIndex + oneId 去重（[exposedItems]）。 */
private class ItemExposeWithCardTrack(
    private val listItem: HomeListV2Item,
    private val itemIndex: Int,
) {
    suspend operator fun invoke(
        visibleIndices: List<Int>,
        scrollStopToken: Int?,
    ) {
        // Returns without tracking when itemIndex is not among the visible indices.
        if (visibleIndices.indexOf(itemIndex) < 0) return
        // No separator between the parts: index 2 with id "45" gives "245", and a null oneId adds
        // the text null.
        val exposedKey = "$itemIndex${listItem.item?.oneId}"

        if (!exposedItems.contains(exposedKey)) {
            exposedItems.add(exposedKey)
            val lastPageInfo = OneTrackAnalytics.lastPageInfo()
            val toTrackParams = listItem.item?.toTrackParams()
            val trackParams = buildMap {
                put("page", "homepage_interaction")
                put("from_page", lastPageInfo?.get("from_page"))
                put("main_tab", "homepage")
                put("refined_label", listItem.item?.upperLeftCornerLabel ?: "")
                // itemIndex is zero-based, so index 0 is reported as 1.
                put("item_position", itemIndex + 1)
                put("card_id", "continue_watch_card")
                val score = listItem.item?.criticsScore ?: 0
                if (score > 0) put("drama_review_score", score)
                // Put last, so a card_id or other key from the item's own params replaces the
                // fixed value above.
                toTrackParams?.let { putAll(it) }
            }
            OneTrackAnalytics.track("content_item_expose", trackParams)
            // Runs only on first exposure; a null oneId becomes an empty string and null user info
            // becomes 0L.
            VideoDetailCacheManager.prefetchDetail(
                listItem.item?.oneId.orEmpty(),
                AccountManager.getUserInfo()?.userId ?: 0L,
            )
        }
    }
}
