/*
 * Records a single suggestion-click event for a tapped search result, with the query given as a
 * plain string. It sends no content item event, and its page fields, 1-based position and session
 * are built as in the play-click variant.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.search.SearchResult
import com.torrerex.storyline.base_data.video.entity.toTrackParams

suspend fun ResultClickTrackCoroutine(
    result: SearchResult,
    pageTrackMap: Map<String, Any>?,
    searchContent: String,
    localIndex: Int
) {

    val trackParams = result.item.toTrackParams()
    // A null or empty word falls back to the title.
    val suggestContent = if (result.item.word?.isNotEmpty() == true) {
        result.item.word
    } else {
        result.item.title
    }
    // item params are added last and take precedence over the click fields
    val suggestParams = mutableMapOf(
        "page" to pageTrackMap?.get("page"),
        "from_page" to pageTrackMap?.get("from_page"),
        "content" to searchContent,
        "sug_content" to suggestContent,
        "search_session" to SearchRecommendActivity.searchSession(),
        "item_position" to localIndex + 1
    )
    suggestParams.putAll(trackParams)
    OneTrackAnalytics.track("search_sug_click", suggestParams)


}
