package com.torrerex.storyline.biz_mainpage.trending.view

internal suspend inline fun DetailViewHolder.startPlayer(){
    // Without a current player nothing starts and no error is raised.
    currentPlayer?.start()
}
