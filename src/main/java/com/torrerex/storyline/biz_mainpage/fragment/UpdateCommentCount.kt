/*
 * Writes a new comment count into two cached video-detail entries for one drama. Each entry is
 * read, its matching episode is changed in place, and the entry is saved back.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import app.repository.VideoDetailCacheManager
import com.torrerex.storyline.base_data.main.entity.EventComment

internal suspend fun TrendingFragment.updateCommentCount(comment: EventComment) {
    // 更新详情页信息流缓存中的评论数
    val detailCache =
        VideoDetailCacheManager.buildCacheKey(comment.oneId, 1, 3, false)
    val detailData = VideoDetailCacheManager.getCachedData(detailCache)
    // Only the first episode whose id matches changes. With no match, the unchanged data is still
    // saved.
    detailData?.list?.firstOrNull { it.episodeOneId == comment.episodeId }
        ?.commentCount = comment.commentCount

    detailData?.let {
        VideoDetailCacheManager.saveCachedData(detailCache, it)
    }

    // This key differs in all three extra arguments, and a missing entry is skipped.
    val flowCache =
        VideoDetailCacheManager.buildCacheKey(comment.oneId, 2, 10, true)
    val flowData = VideoDetailCacheManager.getCachedData(flowCache)
    flowData?.list?.firstOrNull { it.episodeOneId == comment.episodeId }
        ?.commentCount = comment.commentCount
    flowData?.let {
        VideoDetailCacheManager.saveCachedData(flowCache, it)
    }
}
