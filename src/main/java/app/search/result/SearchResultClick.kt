/*
 * Sends two analytics events for one clicked search result: a generic content item click and a
 * search-specific click, both built from the item's tracking parameters.
 */
package app.search.result

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity

/**
 * Reports the click on a search result item.
 * */
suspend fun SearchResultClick(item: ShortVideoVO, pageInfo: Map<String, Any?>?, index: Int, content: String) {
    val trackParams = item.toTrackParams()

    val clickParams = mutableMapOf<String, Any?>()
    clickParams["page"] = pageInfo?.get("page")
    clickParams["from_page"] = pageInfo?.get("from_page")
    clickParams["trace_id"] = item.traceId
    clickParams["refined_label"] = item.upperLeftCornerLabel ?: ""
    // Positions are sent one-based, so index 0 is reported as 1.
    clickParams["item_position"] = index + 1


    // Added last, so any key that is also in the item's tracking parameters overrides the value
    // set above.
    clickParams.putAll(trackParams)

    OneTrackAnalytics.track("content_item_click", clickParams)

    // 搜索结果点击
    val searchClickParams = mutableMapOf<String, Any?>()
    searchClickParams["page"] = pageInfo?.get("page")
    searchClickParams["content"] = content
    searchClickParams["item_position"] = index + 1
    searchClickParams["search_session"] = SearchRecommendActivity.searchSession()
    // Type 1 for any nonzero source, and 2 when source is 0.
    searchClickParams["search_result_type"] = if (item.source != 0) 1 else 2
    searchClickParams["from_page"] = pageInfo?.get("from_page")

    searchClickParams.putAll(trackParams)

    OneTrackAnalytics.track("search_result_click", searchClickParams)
}
