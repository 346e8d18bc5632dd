package com.torrerex.storyline.biz_mainpage.trending

import app.collect.CollectAndHistoryManager

/**
 * 播放记录
 */
suspend fun PlayDetailActivity.playbackRecordTask(sharePlayDramaId: String, sharePlayEpId: String, sharePlayOrder: Int, sharePlayProgress: Int) {
    // Collects the drama at this episode (locally and on the server); the last value is its collect count.
    CollectAndHistoryManager.fetchVideoPage(sharePlayDramaId,sharePlayEpId, sharePlayOrder, sharePlayProgress)
}
