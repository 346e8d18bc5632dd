package com.torrerex.storyline.biz_mainpage.trending.view

internal suspend inline fun DetailViewHolder.startPlayer(){
    // When hasRecommendPlayer() returns null, nothing starts and no error is raised.
    hasRecommendPlayer()?.start()
}
