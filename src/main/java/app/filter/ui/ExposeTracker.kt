/*
 * Acts as a suspend callback that gets the currently visible positions and sends one
 * "content_item_expose" event for its own item. The caller owns exposedIds and can share it across
 * trackers to drop repeats.
 */
package app.filter.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams

class ExposeTracker(
    private val position: Int,
    private val exposedIds: MutableList<String>,
    private val video: ShortVideoVO,
    private val levelType: String?,
    private val isDrama: Boolean
) : suspend (List<Int>) -> Unit {
    override suspend fun invoke(items: List<Int>) {
        // Each position/video pair is reported only once
        if (items.indexOf(position) >= 0 && !exposedIds.contains(position.toString() + video.oneId)) {
            // The key is stored before the event is built, and this code never removes entries, so
            // the list gains one entry for each new pair.
            exposedIds.add(position.toString() + video.oneId)
            // Page info is read when the event is sent, not when the tracker is made.
            val lastPageInfo = OneTrackAnalytics.lastPageInfo()
            val videoParams = video.toTrackParams()
            val params = mutableMapOf<String, Any?>(
                "page" to (lastPageInfo?.get("page")),
                "from_page" to lastPageInfo?.get("from_page"),
                "item_position" to (position + 1),
                "refined_label" to video.upperLeftCornerLabel.orEmpty()
            )
            levelType?.let {
                params["level_type"] = it
            }
            // Video params override matching base keys, and main_tab is applied last.
            params.putAll(videoParams)
            if (isDrama) {
                params["main_tab"] = "drama"
            }
            OneTrackAnalytics.track(
                "content_item_expose",
                params
            )
        }
    }
}
