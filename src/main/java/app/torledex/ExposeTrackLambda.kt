/*
 * Sends content_item_expose for a hot-list item the first time its position appears among the
 * visible indexes passed in, using the shared exposedItems record to skip repeats and the page
 * info current at call time.
 */
package app.torledex

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.main.entity.toShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import exposure.exposedItems

// Reports an item's exposure once per position when it shows among the visible indexes
class ExposeTrackLambda(
    private val position: Int,
    private val item: HotVideoItem
) : suspend (List<Int>) -> Unit {

    override suspend fun invoke(visibleItemIndexs: List<Int>) {
        if (visibleItemIndexs.indexOf(position) >= 0) {
            // The key joins the position and the item's oneId, e.g. position 3 and oneId "ab" give
            // "3ab", so the same item at another position is reported again.
            if (!exposedItems.contains(position.toString() + item.oneId)) {
                // Recorded before tracking, so a failed track call is not retried on a later
                // visibility change.
                exposedItems.add(position.toString() + item.oneId)
                val lastPageInfo = OneTrackAnalytics.lastPageInfo()
                val trackMap = item.toShortVideoVO().toTrackParams()

                val trackBaseMap = mutableMapOf<String, Any?>(
                    "page" to lastPageInfo?.get("page"),
                    "from_page" to lastPageInfo?.get("from_page"),
                    "item_position" to position + 1,
                    "card_id" to "热播榜"
                ).apply {
                    putAll(trackMap)
                }

                OneTrackAnalytics.track(
                    "content_item_expose",
                    trackBaseMap
                )
            }
        }
    }
}
