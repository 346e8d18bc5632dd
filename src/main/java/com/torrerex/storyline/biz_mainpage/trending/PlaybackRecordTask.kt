package com.torrerex.storyline.biz_mainpage.trending

import app.collect.CollectAndHistoryManager

/**
 * 播放记录
 */
suspend fun PlayDetailActivity.playbackRecordTask(sharePlayDramaId: String, sharePlayEpId: String, sharePlayOrder: Int, sharePlayProgress: Int) {
    // Passes the shared-play ids, order and progress through unchanged.
    CollectAndHistoryManager.addPlaybackRecord(sharePlayDramaId,sharePlayEpId, sharePlayOrder, sharePlayProgress)
}
