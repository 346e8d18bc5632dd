package com.torrerex.storyline.biz_mainpage.fragment

import app.collect.CollectAndHistoryManager

/**
 * The play record kept for oneId (last episode and positions), or null.
 */
internal suspend fun TrendingFragment.fetchByOneId(oneId: String) =
    CollectAndHistoryManager.loadPlayHistory(oneId)
