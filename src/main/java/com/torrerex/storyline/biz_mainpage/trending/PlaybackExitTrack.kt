/*
 * Sends a playback_screen_exit analytics event when invoked, with parameters built from the given
 * episode by toTrackParams; the scope argument is not used.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import kotlinx.coroutines.CoroutineScope

class PlaybackExitTrack(private val episode: ShortVideoEpisodeVOEntity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val params = episode.toTrackParams()
        OneTrackAnalytics.track(
            "playback_screen_exit",
            params
        )
    }
}
