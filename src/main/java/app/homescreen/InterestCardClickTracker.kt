/*
 * Sends a content_item_click event for the interest card at a given position, with fixed main_tab
 * and card_id values and page fields from the optional pageInfo map.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics

private class InterestCardClickTracker(
    private val pageInfo: Map<String, String>?,
    private val index: Int
) {
    suspend operator fun invoke() {
        val params = mutableMapOf<String, Any?>(
            "page" to pageInfo?.get("page"),
            "from_page" to pageInfo?.get("from_page"),
            "main_tab" to "homepage",
            "card_id" to "interest_card",
            "item_position" to index + 1
        )
        OneTrackAnalytics.track("content_item_click", params)
    }
}
