/*
 * Sends exposure analytics for a search result that is currently visible, skipping keys already
 * recorded in viewedItems. It then emits a generic content exposure and a search-specific
 * exposure, both using the last page info and the item's tracking parameters.
 */
package app.search.result

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity

/**
 * Reports the exposure of a search result item once it is among the visible indexes,
 * at most once per position and item.
 * */
suspend fun SearchResultExposure(visibleIndexes: List<Int>, index: Int, item: ShortVideoVO, content: String) {
    // Only whether index appears matters; a result of -1 means the item is not visible, so nothing
    // is sent.
    val exposureIndex = visibleIndexes.indexOf(index)

    // The key joins position and oneId, e.g. index 3 with oneId "ab" gives "3ab", so the same item
    // at another position is reported again.
    if (exposureIndex >= 0 && !viewedItems.contains(index.toString() + item.oneId)) {

        viewedItems.add(index.toString() + item.oneId)

        val pageInfo = OneTrackAnalytics.lastPageInfo()
        val trackParams = item.toTrackParams()

        val exposureParams = mutableMapOf<String, Any?>()
        // Fixed here, while the search event below takes page from the last page info.
        exposureParams["page"] = "search_result"
        exposureParams["refined_label"] = item.upperLeftCornerLabel ?: ""
        exposureParams["from_page"] = pageInfo?.get("from_page")
        exposureParams["item_position"] = index + 1

        exposureParams.putAll(trackParams)

        OneTrackAnalytics.track("content_item_expose", exposureParams)

        // 搜索结果曝光
        val searchResultParams = mutableMapOf<String, Any?>()
        searchResultParams["page"] = pageInfo?.get("page")
        searchResultParams["content"] = content
        searchResultParams["item_position"] = index + 1
        searchResultParams["search_session"] = SearchRecommendActivity.searchSession()
        searchResultParams["search_result_type"] = if (item.source != 0) 1 else 2
        searchResultParams["from_page"] = pageInfo?.get("from_page")

        searchResultParams.putAll(trackParams)

        OneTrackAnalytics.track("search_result_expose", searchResultParams)
    }

}
