/*
 * Builds one "content_item_click" analytics event for a single video item and sends it through
 * OneTrackAnalytics each time the instance is invoked. The caller supplies the page info, unlike
 * ExposeTracker, which reads it itself.
 */
package app.filter.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

class ClickTracker(
    private val video: ShortVideoVO,
    private val lastPageInfo: Map<String, Any?>?,
    private val position: Int,
    private val levelType: String?,
    private val isDrama: Boolean
) {
    /**
     * Nothing here stops repeats, so each invocation sends another event.
     */
    suspend operator fun invoke() {
        val videoParams = video.toTrackParams()
        val params = mutableMapOf<String, Any?>(
            "page" to lastPageInfo?.get("page"),
            "from_page" to lastPageInfo?.get("from_page"),
            "item_position" to (position + 1),
            "refined_label" to video.upperLeftCornerLabel.orEmpty(),
            "trace_id" to video.traceId
        )
        // When levelType is null, the level_type key is left out rather than sent with a null
        // value.
        levelType?.let {
            params["level_type"] = it
        }
        // Any key that toTrackParams also returns replaces the value set above, and main_tab is
        // set afterwards so that it wins over the video params.
        params.putAll(videoParams)
        if (isDrama) {
            params["main_tab"] = "drama"
        }
        OneTrackAnalytics.track(
            "content_item_click",
            params
        )
    }
}
