package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

/** The series label showed on a drama's first episode: a function button exposure with the episode's fields. */
class SeriesImgExposeTrackLambda(
    private val oneId: String,
    private val media: ShortVideoEpisodeVOEntity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The page is read when this runs, not when the lambda is built.
        val params = mutableMapOf<String, Any?>(
            "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
            "button" to "series_label",
            "item_docid" to oneId
        )
        // Added after the fixed fields, so keys from the episode override page, button or
        // item_docid.
        params.putAll(media.toTrackParams())
        OneTrackAnalytics.track("function_button_expose", params)
    }
}
