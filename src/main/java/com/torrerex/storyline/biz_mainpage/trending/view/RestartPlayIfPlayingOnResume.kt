/*
 * Reports a playback restart only when awaitPlaying on the holder's current player returns true; a
 * missing player counts as not playing.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.storyline.biz_video.ktx.awaitPlaying

/**
 * 等待播放器开始播放后上报重新播放埋点
 */
class RestartPlayIfPlayingOnResume(private val holder: DetailViewHolder) {

    suspend fun restart() {
        val isPlaying = holder.currentPlayer?.awaitPlaying() ?: false
        if (isPlaying) {
            TrackPlay.reStartPlay(true)
        }
    }
}
