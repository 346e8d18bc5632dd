/*
 * Sends content_item_expose for one list item the first time its position is among the visible
 * indices, then prefetches that item's detail for the current user. The shared exposedItems
 * collection is both checked and added to, so later calls with the same position and oneId do
 * nothing. The page, main_tab and page-info values are fixed here rather than passed in.
 */
package app.homescreen

import app.repository.VideoDetailCacheManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item

/** content_item_expose 埋点，按 position + oneId 去重（[exposedItems]）。 */
private class ItemExposeTrack(
    private val listItem: HomeListV2Item,
    private val position: Int,
) {
    suspend operator fun invoke(
        visibleIndices: List<Int>,
        scrollStopToken: Int?,
    ) {
        // Returns without tracking when this item's position is not in the visible list.
        if (visibleIndices.indexOf(position) < 0) return
        // Position and oneId are joined with no separator, so position 3 with id "7" gives "37"; a
        // null oneId adds the text null.
        val exposedEntry = "$position${listItem.item?.oneId}"

        if (!exposedItems.contains(exposedEntry)) {
            // The key is added before tracking, so a repeat call sees it even if the track or
            // prefetch call below throws.
            exposedItems.add(exposedEntry)
            val lastPageInfo = OneTrackAnalytics.lastPageInfo()
            val toTrackParams = listItem.item?.toTrackParams()
            val trackParams = buildMap {
                put("page", "homepage_interaction")
                put("from_page", lastPageInfo?.get("from_page"))
                put("main_tab", "homepage")
                put("refined_label", listItem.item?.upperLeftCornerLabel ?: "")
                put("item_position", position + 1)
                // A missing score counts as 0, and only scores above 0 are reported.
                val score = listItem.item?.criticsScore ?: 0
                if (score > 0) put("drama_review_score", score)
                listItem.item?.picCoverId?.let { put("cover_id", it) }
                toTrackParams?.let { putAll(it) }
            }

            OneTrackAnalytics.track("content_item_expose", trackParams)

            // Runs only on first exposure; a null oneId becomes an empty string and null user info
            // becomes user id 0L.
            VideoDetailCacheManager.prefetchDetail(
                listItem.item?.oneId.orEmpty(),
                AccountManager.getUserInfo()?.userId ?: 0L,
            )
        }
    }
}
