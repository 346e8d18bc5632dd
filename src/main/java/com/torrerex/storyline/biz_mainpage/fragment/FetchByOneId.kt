package com.torrerex.storyline.biz_mainpage.fragment

import app.collect.CollectAndHistoryManager

/**
 * Despite the name, this deletes the history entry for oneId and fetches nothing.
 */
internal suspend fun TrendingFragment.fetchByOneId(oneId: String) =
    CollectAndHistoryManager.loadPlayHistory(oneId)
