/*
 * A suspend action, run with a coroutine scope it does not use, that reports a click on one brand
 * page video item to analytics, with the source page from the track map.
 */
package brand

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

class ClickTrackLambda(
    private val videoItem: RecommendShortVideoVO,
    private val trackMap: Map<String, Any?>?,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val params = videoItem.toTrackParams()
        OneTrackAnalytics.track(
            "content_item_click", mutableMapOf<String, Any?>(
                "page" to "brand_page",
                "from_page" to trackMap?.get("from_page"),
                "item_position" to index + 1
            ).apply {
                // Item parameters are added last, so any key they share with page, from_page or
                // item_position overwrites it.
                putAll(params)
            }
        )
    }
}
