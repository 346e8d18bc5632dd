/*
 * Reports an exposure of the play-setting icon on the detail page, tagged with the play order of
 * the current holder's current episode.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import kotlinx.coroutines.CoroutineScope

class TrackPlaySettingExpose(private val activity: PlayDetailActivity) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // item_chapter is null when the controller, holder or episode is absent, and the event is
        // still sent.
        OneTrackAnalytics.track(
            "function_button_expose",
            mapOf(
                "page" to "detail",
                "button" to "play_setting_icon",
                "item_chapter" to activity.playerController?.currentHolder?.currentEpisode
                    ?.playOrder
            )
        )
    }
}
