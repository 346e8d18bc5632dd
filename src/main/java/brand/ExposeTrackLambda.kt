/*
 * A suspend callback that reports an exposure of one brand page video item, but only when that
 * item's index is among the visible indexes it receives.
 */
package brand

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

class ExposeTrackLambda(
    private val index: Int,
    private val videoItem: RecommendShortVideoVO
) : suspend (List<Int>) -> Unit {
    override suspend fun invoke(visibleIndexes: List<Int>) {
        // For example, index 4 with visible indexes [3, 4, 5] is tracked with item_position 5,
        // while index 7 is skipped.
        if (visibleIndexes.indexOf(index) >= 0) {
            // The source page comes from the last page info, not from a passed-in track map.
            val from = OneTrackAnalytics.lastPageInfo()
            val params = videoItem.toTrackParams()
            OneTrackAnalytics.track(
                "content_item_expose",
                mutableMapOf<String, Any?>(
                    "page" to "brand_page",
                    "from_page" to from?.get("from_page"),
                    "item_position" to index + 1
                ).apply {
                    putAll(params)
                })
        }
    }
}
