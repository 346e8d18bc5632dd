/*
 * Requests one page of a drama's episodes from the collect-and-history manager, passing the
 * current episode, or null.
 */
package com.torrerex.storyline.biz_mainpage.trending

import app.collect.CollectAndHistoryManager

/**
 * 集合剧集的播放进度
 */
suspend fun PlayDetailActivity.playbackProgressTask(playDramaId: String, page: Int, size: Int) {
    val curEpisode = playerController?.currentHolder?.episode
    CollectAndHistoryManager.fetchShortVideoEpisodes(playDramaId, page, size, detail = curEpisode)
}
