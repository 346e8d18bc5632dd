/*
 * Logs a submit click on the search-retention popup of the search result page as one
 * function_popup_click analytics event.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class RetentionPopupTrack : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
OneTrackAnalytics.track(
    "function_popup_click",
    mutableMapOf(
        "popup_type" to "search_retention",
        "page" to "search_result_page",
        "click_position" to "submit"
    )
)
    }
}
