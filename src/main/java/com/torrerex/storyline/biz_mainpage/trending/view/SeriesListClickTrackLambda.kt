package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

/** A tap on the series label, which opens the series list: a function button click with the shown episode's fields. */
class SeriesListClickTrackLambda(private val view: PlayDetailControllerView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val params = mutableMapOf<String, Any?>(
            "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
            "button" to "series_label"
        )
        // With no episode shown the event goes out with only page and button; episode keys
        // override those two.
        view.currentEpisode?.toTrackParams()?.let { params.putAll(it) }
        OneTrackAnalytics.track("function_button_click", params)
    }
}
