/*
 * Logs a search_preset_click event for the view model's default hint, tagged with the previous
 * page and the current search session.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.suspendLastPageInfo
import kotlinx.coroutines.CoroutineScope

class SearchPresetTrack(private val model: SearchRecommendViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
// Skipped when the hint is empty or still the plain placeholder text, so only a real preset is
// logged.
if (model.defaultHint.isNotEmpty() && model.defaultHint != "搜索") {
    // Suspends to read the last page info; from_page stays null when that info or its key is
    // missing.
    val from_page = OneTrackAnalytics.suspendLastPageInfo()?.get("from_page")
    val props = mapOf(
        "page" to "search_find",
        "from_page" to from_page,
        "content" to model.defaultHint,
        "search_session" to SearchRecommendActivity.Companion.searchSession()
    )
    OneTrackAnalytics.track(
        event = "search_preset_click",
        params = props
    )
}
    }
}
