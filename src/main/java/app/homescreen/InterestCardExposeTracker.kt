/*
 * Reports a content_item_expose event for one interest card item the first time its index is among
 * the visible indices. The shared exposedItems set keeps the keys already reported, so later calls
 * for the same index do nothing, and activeIndex is not read.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

private class InterestCardExposeTracker(
    private val index: Int
) {
    suspend operator fun invoke(visibleIndices: List<Int>, activeIndex: Int?) {
        if (visibleIndices.indexOf(index) >= 0) {
            // each interest card item is reported only once
            val itemId = "${index}item_preference"
            if (itemId !in exposedItems) {
                exposedItems.add(itemId)

                // Only from_page comes from the last page info, and page is fixed.
                val pageInfo = OneTrackAnalytics.lastPageInfo()
                val params = mutableMapOf<String, Any?>(
                    "page" to "homepage_interaction",
                    "from_page" to pageInfo?.get("from_page"),
                    "main_tab" to "homepage",
                    "card_id" to "interest_card",
                    "item_position" to index + 1
                )
                OneTrackAnalytics.track("content_item_expose", params)
            }
        }
    }
}
