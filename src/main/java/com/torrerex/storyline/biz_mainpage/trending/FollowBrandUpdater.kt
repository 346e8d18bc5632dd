/*
 * Applies a follow or unfollow event to two cached video detail entries that share a key prefix
 * but use different key arguments. For each key it reads the cache, sets followed on every list
 * item whose cpId matches the event, sets followed on the cached object itself and saves it back
 * under the same key. A key with no cached data is skipped without writing anything.
 */
package com.torrerex.storyline.biz_mainpage.trending

import com.torrerex.storyline.base_data.main.entity.EventFollowBrand
import kotlinx.coroutines.CoroutineScope
import app.repository.VideoDetailCacheManager

class FollowBrandUpdater(
    private val cacheKeyPrefix: String,
    private val event: EventFollowBrand
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        run {
            // This key uses the arguments 1, 3 and false; the second block repeats the same steps
            // with 2, 10 and true.
            val key = VideoDetailCacheManager.buildCacheKey(cacheKeyPrefix, 1, 3, false)
            val cached = VideoDetailCacheManager.getCachedData(key)
            cached?.list?.forEach {
                if (it.cpId == event.cpId) {
                    it.followed = event.follow
                }
            }
            cached?.let {
                // The top-level flag takes the event's value whatever the cpId, unlike the list
                // items, which change only on a match.
                it.followed = event.follow
                VideoDetailCacheManager.saveCachedData(key, it)
            }
        }
        run {
            val key = VideoDetailCacheManager.buildCacheKey(cacheKeyPrefix, 2, 10, true)
            val cached = VideoDetailCacheManager.getCachedData(key)
            cached?.list?.forEach {
                if (it.cpId == event.cpId) {
                    it.followed = event.follow
                }
            }
            cached?.let {
                it.followed = event.follow
                VideoDetailCacheManager.saveCachedData(key, it)
            }
        }
    }
}
