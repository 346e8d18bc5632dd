package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo

internal class WeeklyCardTracker(
    private val index: Int,
    private val cardId: String,
) : suspend (List<Int>, Int) -> Unit {
    override suspend fun invoke(indexList: List<Int>, unused: Int) {
        // Reports only when this card's index is visible and cardId is not yet in exposedItems, so
        // a card reports once per exposedItems contents.
        if (indexList.indexOf(index) >= 0 && !exposedItems.contains(cardId)) {
            exposedItems.add(cardId)

            val savedPageInfo: Map<String, Any?>? = OneTrackAnalytics.lastPageInfo()
            // item_position is one-based: index 0 reports 1.
            val fields = mutableMapOf<String, Any?>(
                "page"              to "homepage_interaction",
                "from_page"         to savedPageInfo?.get("from_page"),
                "main_tab"          to "homepage",
                "item_position"     to (index + 1),
                "card_id"           to "operate_weekly"
            )
            OneTrackAnalytics.track("content_item_expose", fields)
        }
    }
}
