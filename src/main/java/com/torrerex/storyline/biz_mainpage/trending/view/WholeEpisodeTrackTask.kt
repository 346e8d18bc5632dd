/*
 * Records two events for one whole-episode click: content_item_whole_episode with click type, page
 * and from_page, then function_button_click for see_next. Both reuse one page lookup. Both default
 * item_chapter to 1 when oneId or its recommendEpisodeNumber is null, so a missing number is sent
 * as chapter 1.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

/**
 * 整集点击的埋点
 * <p>
 * 埋点：整集点击（content_item_whole_episode）; 下一集（function_button_click）
 */
class WholeEpisodeTrackTask(private val view: ControllerView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        val trackParams = mutableMapOf(
            "click_type" to "whole_episode",
            "item_chapter" to (view.oneId?.recommendEpisodeNumber ?: 1),
            "page" to lastPageInfo?.get("page"),
            "from_page" to lastPageInfo?.get("from_page")
        )
        view.oneId?.toTrackParams()?.let { trackParams.putAll(it) }
        OneTrackAnalytics.track("content_item_whole_episode", trackParams)

        val buttonParams = mutableMapOf(
            "page" to lastPageInfo?.get("page"),
            "button" to "see_next",
            "item_chapter" to (view.oneId?.recommendEpisodeNumber ?: 1),
        )
        // traceKv is left out of the button click event
        view.oneId?.toTrackParams()?.let {
            // Unlike the first event, this one removes traceKv from the episode parameters and
            // carries no from_page.
            buttonParams.putAll(it.filterKeys { key -> key != "traceKv" })
        }
        OneTrackAnalytics.track("function_button_click", buttonParams)
    }
}
