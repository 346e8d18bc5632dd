package com.torrerex.storyline.biz_mainpage.fragment

import app.collect.CollectAndHistoryManager
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

/**
 * The play record kept for the video's drama, or null; no detail is fetched.
 */
internal suspend fun TrendingFragment.fetchVideoDetail(vo: ShortVideoVO) =
    CollectAndHistoryManager.loadPlayHistory(vo.oneId)
