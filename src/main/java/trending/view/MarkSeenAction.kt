/*
 * Records an exposure event for the interest card at item position 4, taking page and from_page
 * from the last page info.
 */
package trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

private class MarkSeenAction : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If lastPageInfo returns null, both page fields are sent as null values.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "content_item_expose",
            mutableMapOf(
                "page" to pageInfo?.get("page"),
                "from_page" to pageInfo?.get("from_page"),
                "card_id" to "rec_interest_card",
                "item_position" to 4,
            )
        )
    }
}
