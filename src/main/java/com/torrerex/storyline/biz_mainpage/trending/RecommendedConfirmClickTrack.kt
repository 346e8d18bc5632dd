/*
 * Records a confirm click on the recommended_desktop popup as a function_popup_click event, tagged
 * with the page from the last recorded page info.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlinx.coroutines.CoroutineScope

class RecommendedConfirmClickTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val lastPage = OneTrackAnalytics.lastPageInfo()
        val params = mutableMapOf(
            "popup_type" to "recommended_desktop",
            "click_position" to "confirm",
            "page" to lastPage?.get("page")
        )
        OneTrackAnalytics.track(
            "function_popup_click",
            params
        )
    }
}
