/*
 * Records two analytics events for one tapped search result, a content item click and then a
 * suggestion click. Both share the page fields, the 1-based position and the item's track params.
 * The second event adds the query text, the suggestion text and the search session.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import androidx.compose.foundation.text.input.TextFieldState
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.search.SearchResult
import com.torrerex.storyline.base_data.video.entity.toTrackParams

suspend fun PlayClickTrackCoroutine(
    result: SearchResult,
    pageTrackMap: Map<String, Any>?,
    localIndex: Int,
    searchContent: TextFieldState
) {
    // 播放点击
    val itemParams = result.item.toTrackParams()
    // localIndex 0 is sent as position 1, and a null pageTrackMap sends null page fields.
    val trackParams = mutableMapOf(
        "page" to pageTrackMap?.get("page"),
        "trace_id" to result.item.traceId,
        "from_page" to pageTrackMap?.get("from_page"),
        "item_position" to localIndex + 1
    )
    // Added last, so any same-named item param overwrites the click fields.
    trackParams.putAll(itemParams)
    OneTrackAnalytics.track("content_item_click", trackParams)



    // sug 点击
    val suggestContent = if (result.item.word?.isNotEmpty() == true) {
        result.item.word
    } else {
        result.item.title
    }
    val suggestParams = mutableMapOf(
        "page" to pageTrackMap?.get("page"),
        "from_page" to pageTrackMap?.get("from_page"),
        "item_position" to localIndex + 1,
        "content" to searchContent.text.toString(),
        "sug_content" to suggestContent,
        "search_session" to SearchRecommendActivity.searchSession()
    )
    suggestParams.putAll(itemParams)
    OneTrackAnalytics.track("search_sug_click", suggestParams)

}
