/*
 * Suspend block that asks CollectAndHistoryManager for one page of a video's list within a series,
 * with the page number and page size fixed when the block is built.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import app.collect.CollectAndHistoryManager
import kotlinx.coroutines.CoroutineScope

/**
 * 加载视频列表
 */
class LoadVideoListCoroutine(
    private val videoId: String,
    private val seriesId: String,
    private val page: Int,
    private val pageSize: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CollectAndHistoryManager.loadVideoList(videoId, seriesId, page, pageSize)
    }
}
