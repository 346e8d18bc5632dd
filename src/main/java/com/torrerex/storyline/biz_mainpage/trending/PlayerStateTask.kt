package com.torrerex.storyline.biz_mainpage.trending

import app.collect.CollectAndHistoryManager

/**
 * 播放器状态
 */
suspend fun PlayDetailActivity.playerStateTask(sharePlayDramaId: String, sharePlayEpId: String) {
    // Takes back the collect of the given drama and episode (locally and on the server).
    CollectAndHistoryManager.cancelCollect(sharePlayDramaId,sharePlayEpId)
}
