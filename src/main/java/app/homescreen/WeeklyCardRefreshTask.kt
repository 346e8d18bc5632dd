/*
 * Sends a content_item_click analytics event for the homepage operate_weekly card, with its
 * position and the last page's from_page.
 */
package app.homescreen

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

internal class WeeklyCardRefreshTask(
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val savedPageInfo: Map<String, Any?>? = OneTrackAnalytics.lastPageInfo()
        // Positions are one-based, so index 0 reports 1; from_page is null if lastPageInfo returns
        // null.
        val fields = mutableMapOf<String, Any?>(
            "page"              to "homepage_interaction",
            "from_page"         to savedPageInfo?.get("from_page"),
            "main_tab"          to "homepage",
            "item_position"     to (index + 1),
            "card_id"           to "operate_weekly",
        )
        OneTrackAnalytics.track("content_item_click", fields)
    }
}
