/*
 * Pushes the comment count from an EventComment into two cached video-detail entries, each keyed
 * by the video's oneId plus fixed arguments. For each key it reads the cached data, sets
 * commentCount on the episode whose episodeOneId equals the comment's episodeId, then saves the
 * data back.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.base_data.main.entity.EventComment
import kotlinx.coroutines.CoroutineScope
import app.repository.VideoDetailCacheManager

class UpdateEpisodeCommentCounts(
    private val comment: EventComment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Copy the new comment count into both cached detail pages of this video
        val reverseCacheKey =
            VideoDetailCacheManager.buildCacheKey(comment.oneId, 1, 3, false)
        val cachedDataReverse = VideoDetailCacheManager.getCachedData(reverseCacheKey)
        // If no episode matches, the entry is left unchanged but still saved under the same key.
        cachedDataReverse?.list?.find { it.episodeOneId == comment.episodeId }?.let { episode ->
            episode.commentCount = comment.commentCount
        }
        cachedDataReverse?.let {
            VideoDetailCacheManager.saveCachedData(
                reverseCacheKey,
                it
            )
        }

        val orderCacheKey =
            VideoDetailCacheManager.buildCacheKey(comment.oneId, 2, 10, true)
        // Same read-modify-save for the key built with 2, 10, true; a missing entry skips both the
        // update and the save.
        val cachedDataOrder = VideoDetailCacheManager.getCachedData(orderCacheKey)
        cachedDataOrder?.list?.find { it.episodeOneId == comment.episodeId }?.let { episode ->
            episode.commentCount = comment.commentCount
        }
        cachedDataOrder?.let { VideoDetailCacheManager.saveCachedData(orderCacheKey, it) }
    }
}
