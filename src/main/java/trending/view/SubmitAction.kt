/*
 * Records a click event for the interest card at item position 4, with the same payload as the
 * exposure event.
 */
package trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

private class SubmitAction : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null page info sends page and from_page as null.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "content_item_click",
            mutableMapOf(
                "page" to pageInfo?.get("page"),
                "from_page" to pageInfo?.get("from_page"),
                "card_id" to "rec_interest_card",
                "item_position" to 4
            )
        )
    }
}
