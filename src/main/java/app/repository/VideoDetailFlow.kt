/*
 * Produces one VideoDetailResult for a page of a video's episodes as a suspend block that emits
 * into a FlowCollector. A cache keyed by video id, page, page size and order is checked first. A
 * hit is re-stamped with the current local follow state and the follow status from checkFollowed,
 * then emitted. On a miss, or when forceRefresh is set, episodes are fetched from the story API
 * and merged with series-level fields; the result is cached only when payStatus is 0, then
 * emitted. A non-200 or null response throws instead of emitting.
 */
package app.repository

import app.collect.CollectAndHistoryManager
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds the request parameters; each invoke runs one lookup and emits at most one value to its
 * collector.
 */
class VideoDetailFlow(
    private val videoId: String,
    private val page: Int,
    private val pageSize: Int,
    private val reverseOrder: Boolean,
    private val forceRefresh: Boolean,
    private val storyRepository: StoryRepository,
) : suspend (FlowCollector<VideoDetailResult>) -> Unit {

    /**
     * The cache key is built on every path because the network branch reuses it when saving the
     * fresh result.
     */
    override suspend fun invoke(collector: FlowCollector<VideoDetailResult>) {
        // 先检查缓存（仅非强制刷新时使用）
        val cacheKey = VideoDetailCacheManager.buildCacheKey(videoId, page, pageSize, reverseOrder)
        // The cache is read even when forceRefresh is true; the value is simply ignored in that
        // case.
        val cachedData = VideoDetailCacheManager.getCachedData(cacheKey)
        if (cachedData != null && !forceRefresh) {
            val isFollowing = CollectAndHistoryManager.isFollowing(videoId)
            // A null from checkFollowed falls back to the followed value stored in the cached
            // result, both per episode and at the top level.
            val realFollowedVal = storyRepository.checkFollowed(cachedData.cpId)

            val cachedResult = cachedData.copy(
                list = cachedData.list?.map {
                    // When following, the count is raised by one, e.g. 4 becomes 5 and 0 becomes
                    // 1; coerceAtLeast(1) keeps it at least 1 even from a negative count.
                    it.copy(collect = isFollowing, collectionCount = if (isFollowing) {
                        (it.collectionCount + 1).coerceAtLeast(1)
                    } else {
                        it.collectionCount
                    }, aigc = cachedData.aigc, followed = realFollowedVal ?: cachedData.followed)
                },
                isCollect = isFollowing,
                followed = realFollowedVal ?: cachedData.followed,
            )
            collector.emit(cachedResult)
            return
        } else {
            // With no user info, 0L is sent as the user id.
            val userId = AccountManager.getUserInfo()?.userId ?: 0L
            val api = storyRepository.storyApi
                .requestVideoDetailList(videoId, page, pageSize, userId, reverseOrder)

            // A null response makes api?.code null, so it takes the else branch and throws.
            if (api?.code == 200) {
                // removeCollect runs before isFollowing is read, so the follow check sees the
                // state after the removal.
                CollectAndHistoryManager.removeCollect(api.oneId)
                val isFollowing = CollectAndHistoryManager.isFollowing(api.oneId)
                val list = api.data?.map {
                    // Each episode combines its own fields with series fields from the response:
                    // description and playLengthAll come from the series, and h5ShareText is the
                    // series text joined with the episode's share URL.
                    ShortVideoEpisodeVOEntity(
                        episodeOneId = it.episodeOneId,
                        mediaId = it.mediaId,
                        title = it.title,
                        playOrder = it.playOrder,
                        videoClarityList = it.videoClarityList,
                        video264ClarityList = it.video264ClarityList,
                        width = it.width,
                        height = it.height,
                        description = api.description,
                        playLength = it.playLength,
                        collectionCount = if (isFollowing) {
                            (it.collectionCount + 1).coerceAtLeast(1)
                        } else {
                            it.collectionCount
                        },
                        commentCount = it.commentCount,
                        shareCount = it.shareCount,
                        supportCount = it.supportCount,
                        h5ShareUrl = it.h5ShareUrl,
                        h5ShareText = api.h5ShareText + it.h5ShareUrl,
                        shortPlayTag = api.shortPlayTag,
                        licenseRecord = api.licenseRecord,
                        collect = if (isFollowing) {
                            // Local follow state overrides the server's collect flag; otherwise
                            // the server value is used unchanged.
                            true
                        } else {
                            api.collect
                        },
                        playText = api.playText,
                        oneId = api.oneId,
                        vertPoster = api.vertPoster,
                        totalEpisodeCount = api.totalEpisodeCount,
                        playLengthAll = api.playLength,
                        cpName = api.cpName,
                        publishDate = api.publishDate,
                        createTime = api.createTime,
                        manualRating = api.manualRating,
                        vertPosterBgColor = api.vertPosterBgColor,
                        vtoken = it.vtoken,
                        payStatus = it.payStatus,
                        showPayTip = it.showPayTip,
                        freeUnlock = it.freeUnlock,
                        shortPlayType = api.shortPlayType,
                        hotComment = it.hotComment,
                        aigc = api.aigc,
                        cpId = api.cpId,
                        cpLogo = api.cpLogo,
                        followed = api.followed,
                        seriesDramaId = api.seriesDramaId,
                        isRecommendSeriesDrama = api.isRecommendSeriesDrama == true,
                        recommendSeriesDramaExp = api.recommendSeriesDramaExp == true)
                }
                // A null data list yields an empty episode list rather than a null one.
                val videoDetailResult = VideoDetailResult(
                    list = list ?: emptyList(),
                    isCollect = if (isFollowing) {
                        true
                    } else {
                        api.collect
                    },
                    playText = api.playText,
                    shortVideoId = api.shortVideoId,
                    oneId = api.oneId,
                    title = api.title,
                    shortPlayTag = api.shortPlayTag,
                    actors = api.actors,
                    description = api.description,
                    vertPoster = api.vertPoster,
                    totalEpisodeCount = api.totalEpisodeCount,
                    vertPosterBgColor = api.vertPosterBgColor,
                    actorItems = api.actorItems,
                    traceKv = api.traceKv,
                    recRecallKey = api.recRecallKey,
                    payStatus = api.payStatus ?: 0,
                    hasAppraisal = api.hasAppraisal,
                    aigc = api.aigc,
                    cpId = api.cpId,
                    cpLogo = api.cpLogo,
                    followed = api.followed,
                    topicInfo = api.topicInfo,
                    seriesDramaId = api.seriesDramaId,
                    isRecommendSeriesDrama = api.isRecommendSeriesDrama == true,
                    recommendSeriesDramaExp = api.recommendSeriesDramaExp == true
                )

                // 仅对 payStatus=0 的结果进行缓存
                val shouldCache = api.payStatus == 0
                // The check uses the raw api.payStatus, so a null payStatus is not cached even
                // though the result stores it as 0.
                if (shouldCache) {
                    VideoDetailCacheManager.saveCachedData(cacheKey, videoDetailResult)
                }
                collector.emit(videoDetailResult)
            } else {
                // The message is the response code as text, or "null" when no response came back.
                throw RuntimeException(api?.code.toString())
            }
        }
    }
}
