/*
 * Sends a content_item_click analytics event that marks the drama overview as not_expand. The
 * event also carries the current video detail's tracking parameters.
 */
package drama.detail.ui

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.main.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel

class CollapseOverviewTrack(private val viewModel: DramaDetailActViewModel) {
    suspend operator fun invoke() {
        val params = mutableMapOf<String, Any?>(
            "page" to "drama_detail",
            "drama_overview" to "not_expand"
        )
        viewModel.stateVideoDetail?.let {
            val standardParams = it.toTrackParams()
            // These keys are merged after the fixed ones, so a clashing key from the detail
            // replaces page or drama_overview. A null detail or a null result adds nothing.
            if (standardParams != null) params.putAll(standardParams)
        }
        OneTrackAnalytics.track("content_item_click", params)
    }
}
