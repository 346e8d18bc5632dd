/*
 * Sends a content_item_click analytics event that marks the drama overview as expand. The event
 * also carries the current video detail's tracking parameters.
 */
package drama.detail.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.main.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel

class ExpandOverviewTrack(private val viewModel: DramaDetailActViewModel) {
    suspend operator fun invoke() {
        val params = mutableMapOf<String, Any?>(
            "page" to "drama_detail",
            "drama_overview" to "expand"
        )
        viewModel.stateVideoDetail?.let {
            val standardParams = it.toTrackParams()
            // Merging happens after the fixed keys, so a same-named key from the detail wins. A
            // null detail or null parameters leaves only the two fixed fields.
            if (standardParams != null) params.putAll(standardParams)
        }
        OneTrackAnalytics.track("content_item_click", params)
    }
}
