/*
 * Suspend callable that logs an exposure event for the play_clean button on the detail page,
 * tagged with the chapter number, which may be null.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics

import kotlinx.coroutines.CoroutineScope

import java.util.LinkedHashMap

/**
 * play_clean 按钮曝光埋点
 */
class TrackPlayCleanExpose(private val itemChapter: Int?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        OneTrackAnalytics.track("function_button_expose", LinkedHashMap<String, Any?>().apply {
            put("page", "detail")
            put("button", "play_clean")
            put("item_chapter", itemChapter)
        })
    }
}
