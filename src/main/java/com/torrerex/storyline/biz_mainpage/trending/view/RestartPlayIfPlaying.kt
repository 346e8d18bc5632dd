/*
 * Suspends on the current player's awaitPlaying and reports a playback restart only if it returns
 * true; without a current player nothing is reported.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.storyline.biz_video.ktx.awaitPlaying

/**
 * 等待播放器开始播放后上报重新播放埋点
 */
class RestartPlayIfPlaying(private val holder: DetailViewHolder) {

    suspend fun restart() {
        val isPlaying = holder.currentPlayer?.awaitPlaying() ?: false
        if (isPlaying) {
            // 上报重新播放
            TrackPlay.reStartPlay(true)
        }
    }
}
