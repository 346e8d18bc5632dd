package com.torrerex.storyline.biz_mainpage.trending.view

import com.torrerex.storyline.biz_video.ktx.awaitPlaying

internal suspend inline fun DetailViewHolder.adjustPlayerSize(pair: IntArray){
    // Waits for playback before resizing. pair holds width then height, and each is reduced by
    // one.
    hasRecommendPlayer()?.awaitPlaying()
    lastChildView?.run {
        layoutParams.apply {
            width = pair[0] - 1
            height = pair[1] - 1
        }.let { layoutParams = it }
    }
}
