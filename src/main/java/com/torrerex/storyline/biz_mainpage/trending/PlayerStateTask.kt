package com.torrerex.storyline.biz_mainpage.trending

import app.collect.CollectAndHistoryManager

/**
 * 播放器状态
 */
suspend fun PlayDetailActivity.playerStateTask(sharePlayDramaId: String, sharePlayEpId: String) {
    // Syncs the collect state for the given drama and episode ids.
    CollectAndHistoryManager.syncCollectState(sharePlayDramaId,sharePlayEpId)
}
