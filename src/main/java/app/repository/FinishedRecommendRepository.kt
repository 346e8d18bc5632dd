/*
 * Fetches one page of episode details for a drama from the recommend API as a cold Flow that emits
 * a single VideoDetailResult. The request carries the signed-in user id and recent session events.
 * A code 200 response is mapped item by item into ShortVideoEpisodeVOEntity, with drama-level
 * fields copied onto every episode. The local follow state from CollectAndHistoryManager overrides
 * the server's collect flag, and the result goes to VideoDetailCacheManager only when payStatus is
 * 0.
 */
package app.repository

import app.collect.CollectAndHistoryManager
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.RecommendByDramaDetailReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.VideoDetailResult
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.api.drama.RecommendApi
import app.config.EventTracker
import kotlin.math.max

/**
 * 视频详情仓库
 */
class FinishedRecommendRepository {

    /**
     * Built on first access, which happens inside the flow body, so no Retrofit proxy is created
     * until a detail request is first collected.
     */
    private val service: RecommendApi by lazy {
        RetrofitClient.retrofit.create(RecommendApi::class.java)
    }

    /**
     * 获取视频详情
     *
     * @param shortVideoId 短视频ID
     * @param page 页码
     * @param size 每页数量
     * @param isEncryption 是否加密参数
     */
    fun recommendVideoDetails(
        shortVideoId: String, page: Int, size: Int, isEncryption: Boolean
    ): Flow<VideoDetailResult> = flow {
        val userData = AccountManager.getUserInfo()
        // With no signed-in user the request is still sent, using userId 0.
        val userId = userData?.userId ?: 0L

        // isEncryption is sent as queryAll and is also passed to buildCacheKey below, together
        // with page and size.
        val resp = service.requestRecommendVideoDetailList(
            oneId = shortVideoId, page = page, pageSize = size,
            userId = userId, queryAll = isEncryption,
            req = RecommendByDramaDetailReqData(EventTracker.getRecentSessionEvents())
        )
        // A null response and any code other than 200 both go to the else branch. Inside, a
        // locally collected drama forces collect to true on every episode and on the result, and
        // raises each episode's collectionCount to at least 1: server count 0 becomes 1, 5 stays
        // 5, while an uncollected drama keeps the server count. Each episode's h5ShareText is the
        // drama share text followed by that episode's URL. A null data list yields an empty
        // episode list, not an error.
        if (resp?.code == 200) {

            // 先用本地最新状态覆盖服务端返回的 collect
            val isLocalCollected = CollectAndHistoryManager.isFollowing(resp.oneId)

            // 将返回的剧集数据转换为 ShortVideoEpisodeVOEntity
            val episodeList = resp.data?.map { item ->
                ShortVideoEpisodeVOEntity(
                    episodeOneId = item.episodeOneId,
                    mediaId = item.mediaId,
                    title = item.title,
                    playOrder = item.playOrder,
                    videoClarityList = item.videoClarityList,
                    video264ClarityList = item.video264ClarityList,
                    width = item.width,
                    height = item.height,
                    description = resp.description,
                    playLength = item.playLength,
                    collectionCount = if (isLocalCollected) max(1, item.collectionCount) else item.collectionCount,
                    commentCount = item.commentCount,
                    shareCount = item.shareCount,
                    supportCount = item.supportCount,
                    h5ShareUrl = item.h5ShareUrl,
                    h5ShareText = resp.h5ShareText + item.h5ShareUrl,
                    shortPlayTag = resp.shortPlayTag,
                    licenseRecord = resp.licenseRecord,
                    collect = isLocalCollected || resp.collect,
                    playText = resp.playText,
                    oneId = resp.oneId,
                    vertPoster = resp.vertPoster,
                    totalEpisodeCount = resp.totalEpisodeCount,
                    playLengthAll = resp.playLength,
                    cpName = resp.cpName,
                    publishDate = resp.publishDate,
                    createTime = resp.createTime,
                    manualRating = resp.manualRating,
                    vertPosterBgColor = resp.vertPosterBgColor,
                    actorItems = resp.actorItems,
                    vtoken = item.vtoken,
                    payStatus = item.payStatus,
                    showPayTip = item.showPayTip,
                    freeUnlock = item.freeUnlock,
                    shortPlayType = resp.shortPlayType,
                    hotComment = item.hotComment,
                    cpId = resp.cpId,
                    cpLogo = resp.cpLogo,
                    followed = resp.followed,
                    seriesDramaId =  resp.seriesDramaId,
                    isRecommendSeriesDrama = resp.isRecommendSeriesDrama == true,
                    recommendSeriesDramaExp =  resp.recommendSeriesDramaExp == true
                )
            } ?: emptyList()

            // In the drama-level summary, a null payStatus becomes 0, and the two series-drama
            // flags become false when null.
            val result = VideoDetailResult(
                list = episodeList,
                isCollect = isLocalCollected || resp.collect,
                playText = resp.playText,
                shortVideoId = resp.shortVideoId,
                oneId = resp.oneId,
                title = resp.title,
                shortPlayTag = resp.shortPlayTag,
                actors = resp.actors,
                description = resp.description,
                vertPoster = resp.vertPoster,
                totalEpisodeCount = resp.totalEpisodeCount,
                vertPosterBgColor = resp.vertPosterBgColor,
                actorItems = resp.actorItems,
                traceKv = resp.traceKv,
                recRecallKey = resp.recRecallKey,
                payStatus = resp.payStatus ?: 0,
                hasAppraisal = resp.hasAppraisal,
                aigc = resp.aigc,
                cpId = resp.cpId,
                cpLogo = resp.cpLogo,
                followed = resp.followed,
                seriesDramaId =  resp.seriesDramaId,
                isRecommendSeriesDrama = resp.isRecommendSeriesDrama == true,
                recommendSeriesDramaExp =  resp.recommendSeriesDramaExp == true
            )
            // 仅在 payStatus 为 0 时缓存详情数据
            val cacheKey = VideoDetailCacheManager.buildCacheKey(resp.oneId, page, size, isEncryption)
            // This compares the raw response value, so a null payStatus is not cached even though
            // the result reports it as 0.
            if (resp.payStatus == 0) {
                VideoDetailCacheManager.saveCachedData(cacheKey, result)
            }

            // Emits once per collection, and each new collector repeats the network request.
            emit(result)
        } else {
            // The message is the response code as text, or "null" when the response itself was
            // null.
            throw RuntimeException(resp?.code.toString())
        }
    }
}
