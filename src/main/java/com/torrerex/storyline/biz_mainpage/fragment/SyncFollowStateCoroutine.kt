/*
 * Suspend block that writes a brand's new follow state into two cached detail lists for one video,
 * changing matching items and the cache's own followed flag.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import com.torrerex.storyline.base_data.main.entity.EventFollowBrand
import kotlinx.coroutines.CoroutineScope
import app.repository.VideoDetailCacheManager

/**
 * 同步关注状态
 */
class SyncFollowStateCoroutine(
    private val videoId: String,
    private val brand: EventFollowBrand,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the key arguments differ between the two caches; the second block repeats this
        // update with 2, 10, true.
        val videoKey = VideoDetailCacheManager.buildCacheKey(videoId, 1, 3, false)
        val videoCache = VideoDetailCacheManager.getCachedData(videoKey)
        // Only items whose cpId equals the brand's get the new flag; a missing cache skips its
        // whole update and saves nothing.
        videoCache?.list?.forEach { item ->
            if (item.cpId == brand.cpId) {
                item.followed = brand.follow
            }
        }
        videoCache?.followed = brand.follow
        // Writes the changed object back under the same key.
        videoCache?.also { VideoDetailCacheManager.saveCachedData(videoKey, it) }

        val dramaKey = VideoDetailCacheManager.buildCacheKey(videoId, 2, 10, true)
        val dramaCache = VideoDetailCacheManager.getCachedData(dramaKey)
        dramaCache?.list?.forEach { item ->
            if (item.cpId == brand.cpId) {
                item.followed = brand.follow
            }
        }
        dramaCache?.followed = brand.follow
        dramaCache?.also { VideoDetailCacheManager.saveCachedData(dramaKey, it) }
    }
}
