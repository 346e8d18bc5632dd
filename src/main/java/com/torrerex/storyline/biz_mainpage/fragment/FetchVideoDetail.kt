package com.torrerex.storyline.biz_mainpage.fragment

import app.collect.CollectAndHistoryManager
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * Despite the name, this only deletes the play history entry for the video's oneId; no detail is
 * fetched.
 */
internal suspend fun TrendingFragment.fetchVideoDetail(vo: ShortVideoVO) =
    // ✅ 删除播放记录
    CollectAndHistoryManager.loadPlayHistory(vo.oneId)
