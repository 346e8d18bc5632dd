/*
 * Starts a DetailViewHolder's player after seeking to the position saved in play history for this
 * episode's play order.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.storyline.base_data.video.entity.PlayHistory
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity

internal suspend fun DetailViewHolder.seekAndStart(
    history: PlayHistory?, shortDetailVO: ShortVideoEpisodeVOEntity
) {
    if (history != null){
        val position = history.positionMap[shortDetailVO.playOrder] as Long?
        position?.let {
            currentPlayer?.run {
                seekTo(it.toInt())
            }
        }
    }
    // Runs whether or not a seek happened.
    currentPlayer?.start()

}
