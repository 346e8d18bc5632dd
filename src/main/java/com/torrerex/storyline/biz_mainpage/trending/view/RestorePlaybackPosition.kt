/*
 * Seeks the card's player to the saved position for the current episode when history has one, then
 * starts playback and notifies the card.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.storyline.base_data.video.entity.PlayHistory

/**
 * 恢复播放位置
 */
internal class RestorePlaybackPosition(private val history: PlayHistory?, private val card: ImmersiveVideoCard) {

    operator fun invoke() {
        if (history != null) {
            // Episode defaults to 1 when the card has no video or episode number.
            val episode = card.shortVideo?.recommendEpisodeNumber ?: 1
            // 恢复播放位置
            val time = history.positionMap[episode]
            if (time != null) {
                card.getPlayer()?.seekTo(time.toInt())
            }
        }
        card.getPlayer()?.start()
        card.onPlayStarted()
    }
}
