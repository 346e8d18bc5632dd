/*
 * Reports a restart through TrackPlay only if the card has a player and awaitPlaying returns true.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.storyline.biz_video.ktx.awaitPlaying

/**
 * 重新播放埋点任务
 * 等待播放器开始播放后上报重新播放
 */
suspend fun RestartPlayTask(view: ImmersiveVideoCard) {
    val isPlay = view.getPlayer()?.awaitPlaying() == true
    if (isPlay) {
        TrackPlay.reStartPlay(true)
    }
}
