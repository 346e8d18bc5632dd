/*
 * Loads a signed-in user's watch history, collected videos and followed-brand drama feed over
 * Retrofit and turns each response into ShortVideoVO items. Every loader first reads the user id
 * from AccountManager and stops with an empty result (null for the brand list) when there is none,
 * so no request is sent. History and collected loads also push each item's online state into
 * CollectAndHistoryManager, adding or removing its oneId, before mapping. A non-200 response gives
 * an empty result; the history, collected and recommendation paths first hand the code to
 * AppHelper.waitForRateLimit.
 */
package shortvideo

import brand.api.BrandDramaApi
import app.collect.CollectAndHistoryManager
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.main.entity.BrandDramasReqData
import com.torrerex.storyline.base_data.main.entity.BrandList
import com.torrerex.storyline.base_data.main.entity.CollectGetReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_account.util.AccountManager
import app.device.AppHelper
import kotlinx.coroutines.MainScope
import com.torrerex.storyline.biz_mainpage.mine.mine.api.PersonalDataApiService as RecordApi
import java.util.UUID

/**
 * 短视频数据仓库
 *
 * 数据流：RecordApi / BrandDramaApi（retrofit）→ ShortVideoVO
 */
class ShortVideoRepository : SearchDataSource {

    private val scope = MainScope()
    /**
     * Both API services are built from the one shared RetrofitClient.retrofit instance when the
     * repository is constructed.
     */
    private val recordApi: RecordApi = RetrofitClient.retrofit.create(RecordApi::class.java)
    private val brandApi: BrandDramaApi = RetrofitClient.retrofit.create(BrandDramaApi::class.java)

    override suspend fun loadHistory(page: Int, size: Int): List<ShortVideoVO> {
        // A missing user info object or a null userId both return an empty list before any device
        // id is read or request made.
        val userId = (AccountManager.getUserInfo() ?: return emptyList()).userId ?: return emptyList()
        val deviceId = IdUtils.getDeviceId()
        
        // 直接使用 suspend 函数调用API
        val response = recordApi.getHistory(page, size, userId, deviceId)

        // > 限流检测与等待
        if (response.code.toInt() != 200) {
            // Any code other than 200 ends the load here, so an error response and an empty
            // history page both reach the caller as an empty list.
            val code = response.code
            AppHelper.waitForRateLimit(code)

            return emptyList()
        }
        // A null outer payload or a null inner list both become an empty list, so no collect-state
        // calls are made for that page.
        val data = response.data?.data.orEmpty()

        // > 记录收藏状态
        return data
            .let { list ->
                list.map {
                    // Only isOnline exactly 0 counts as online; null or any other value (for
                    // example 1) removes the oneId from the collect set, with a null oneId passed
                    // as an empty string.
                    if (it.isOnline == null || it.isOnline != 0) {
                        CollectAndHistoryManager.removeCollect(it.oneId ?: "")
                        // 保持原数据不变
                        it
                    } else {
                        // oneId 为空时生成新的 oneId，使用 copy() 而不是修改 val 属性
                        if (it.oneId == null) {
                            // A random UUID with its dashes removed gives a 32-character hex id;
                            // each load creates a new one, so the same record loaded twice gets
                            // two different oneIds.
                            val newOneId = UUID.randomUUID().toString().replace("-", "")
                            // The id is registered before the copy is made so the manager and the
                            // returned item hold the same value.
                            CollectAndHistoryManager.addCollect(newOneId)
                            // 创建一个新的副本，而不是修改原属性
                            it.copy(oneId = newOneId)
                        } else {
                            CollectAndHistoryManager.addCollect(it.oneId ?: "")
                            // 保持原数据不变
                            it
                        }
                    }
                }
            }
            .map {
                // Tags are split on ";" (for example "a;b" gives ["a","b"]), totalLength is
                // multiplied by 60 with null taken as 0 (3 gives 180), maxPlayOrder defaults to 0,
                // and both createTime and latestUpdateTime come from the record's createTime.
                ShortVideoVO(
                    id = it.id,
                    title = it.title,
                    aliases = null,
                    oneId = it.oneId ?: "",
                    shortPlayTag = it.tags?.split(";"),
                    actors = null,
                    viewCount = null,
                    description = null,
                    horzPoster = it.horzPoster,
                    vertPoster = it.vertPoster,
                    firstFrame = null,
                    category = null,
                    shortPlayRankInfo = null,
                    episodeCount = it.episodeCount,
                    upperLeftCornerLabel = null,
                    cornerBadgeUrl = null,
                    playLength = (it.totalLength ?: 0) * 60,
                    isExcl = null,
                    collect = null,
                    channelName = null,
                    manualRating = it.xiaomiGrade,
                    cpName = it.cpName,
                    publishDate = it.publishedYear,
                    playText = null,
                    collectionCount = null,
                    shareCount = 0,
                    commentCount = 0,
                    supportCount = null,
                    width = null,
                    height = null,
                    recommendEpisodeTitle = null,
                    videoClarityList = null,
                    video264ClarityList = null,
                    recommendEpisodeNumber = it.maxPlayOrder ?: 0,
                    recommendEpisodeId = null,
                    recommendEpisodePlayLength = null,
                    recommendEpisodeShareH5Url = null,
                    recommendEpisodeShareText = null,
                    licenseRecord = null,
                    createTime = it.createTime,
                    latestUpdateTime = it.createTime,
                    source = null,
                    bulletComments = null,
                )
        }
    }

    /**
     * Uses the same user-id guard and non-200 handling as loadHistory, but sends its paging values
     * inside a request body.
     */
    override suspend fun loadCollected(page: Int, size: Int): List<ShortVideoVO> {
        val userId = (AccountManager.getUserInfo() ?: return emptyList()).userId ?: return emptyList()
        val deviceId = IdUtils.getDeviceId()
        
        // Arguments are positional in the order page, size, userId, deviceId.
        val requestData = CollectGetReqData(page, size, userId, deviceId)
        // 直接使用 suspend 函数调用API
        val response = recordApi.getCollect(requestData)

        // > 限流检测与等待
        if (response.code.toInt() != 200) {
            val code = response.code
            AppHelper.waitForRateLimit(code)

            return emptyList()
        }

        // Here response.data is itself the list; the first map only updates the collect set by
        // isOnline (0 adds, anything else removes) and returns each item unchanged, and no oneId
        // is generated when it is null.
        return response.data
            .orEmpty()
            .let { list ->
                list.map {
                    if (it.isOnline == null || it.isOnline != 0) {
                        CollectAndHistoryManager.removeCollect(it.shortVideoOneId ?: "")
                    } else {
                        CollectAndHistoryManager.addCollect(it.shortVideoOneId ?: "")
                    }

                    // 保持原数据不变
                    it
                }
            }
            .map {
                // Tags arrive already as a list, the id comes from shortDramaId, episodeId
                // defaults to an empty string, and createTime is the drama's creation time while
                // latestUpdateTime is the record's own createTime.
                ShortVideoVO(
                    id = it.shortDramaId,
                    title = it.title,
                    aliases = null,
                    oneId = it.shortVideoOneId ?: "",
                    shortPlayTag = it.tags,
                    actors = null,
                    viewCount = null,
                    description = it.description,
                    horzPoster = it.horzPoster,
                    vertPoster = it.vertPoster,
                    firstFrame = null,
                    category = null,
                    shortPlayRankInfo = null,
                    episodeCount = it.episodeCount,
                    upperLeftCornerLabel = null,
                    cornerBadgeUrl = null,
                    playLength = it.playLength,
                    isExcl = null,
                    collect = null,
                    channelName = null,
                    manualRating = it.manualRating,
                    cpName = it.cpName,
                    publishDate = it.publishDate,
                    playText = null,
                    collectionCount = null,
                    shareCount = 0,
                    commentCount = 0,
                    supportCount = null,
                    width = null,
                    height = null,
                    recommendEpisodeTitle = null,
                    videoClarityList = null,
                    video264ClarityList = null,
                    recommendEpisodeNumber = it.historyEpisodeNumber ?: 0,
                    recommendEpisodeId = it.episodeId ?: "",
                    recommendEpisodePlayLength = null,
                    recommendEpisodeShareH5Url = null,
                    recommendEpisodeShareText = null,
                    licenseRecord = null,
                    createTime = it.dramaCreateTime,
                    latestUpdateTime = it.createTime,
                    source = null,
                    bulletComments = null,
                )
        }
    }

    // ==================== 品牌推荐相关 ====================

    /**
     * 获取用户关注的品牌 IDs
     */
    suspend fun loadBrandList(): BrandList? {
        // With no user info or userId the result is null rather than an empty value; the numeric
        // userId is sent as a string.
        val userId = (AccountManager.getUserInfo() ?: return null).userId ?: return null
        val requestData = BrandDramasReqData(userId = userId.toString())
        val response = brandApi.brandList(requestData)

            // Unlike the other loaders, a non-200 code here returns null without passing the code
            // to AppHelper.waitForRateLimit.
            return if (response.code == 200) {
                response.data

            } else {
                null
            }
    }

    /**
     * 获取品牌短剧推荐流
     */
    suspend fun loadRecommendDramas(
        brandId: Long?,
        page: Int,
        size: Int,
    ): List<ShortVideoVO>? {
        // A missing user gives an empty list, and the other paths also return a list, so this
        // method as written never returns null despite its nullable type.
        val userId = (AccountManager.getUserInfo() ?: return emptyList()).userId ?: return emptyList()
        // Positional arguments are userId as a string, brandId (which may be null), page and size.
        val requestData = BrandDramasReqData(
            userId.toString(),
            brandId,
            page,
            size,
        )
        val response = brandApi.followBrandDramas(requestData)

        // > 限流检测与等待
        return if (response.code == 200) {
            // A null data object or a null dramas list both map to an empty list.
            response.data
                ?.dramas
                .orEmpty()
                .map {
                // Both poster fields are filled from vertPoster, totalLength is multiplied by 60
                // with null as 0, createTime is the current clock time at mapping, and traceKv is
                // carried through only on this path.
                ShortVideoVO(
                    id = it.id,
                    title = it.title,
                    aliases = null,
                    oneId = it.oneId,
                    shortPlayTag = it.tagList,
                    actors = it.actors,
                    viewCount = null,
                    description = null,
                    horzPoster = it.vertPoster,
                    vertPoster = it.vertPoster,
                    firstFrame = null,
                    category = null,
                    shortPlayRankInfo = it.shortPlayRankInfo,
                    episodeCount = it.episodeCount,
                    upperLeftCornerLabel = it.upperLeftCornerLabel,
                    cornerBadgeUrl = it.cornerBadgeUrl,
                    playLength = (it.totalLength ?: 0) * 60,
                    isExcl = null,
                    collect = null,
                    channelName = null,
                    manualRating = it.xiaomiGrade,
                    cpName = it.cpName,
                    publishDate = it.publishedYear,
                    playText = null,
                    collectionCount = null,
                    shareCount = 0,
                    commentCount = 0,
                    supportCount = null,
                    width = null,
                    height = null,
                    recommendEpisodeTitle = null,
                    videoClarityList = null,
                    video264ClarityList = null,
                    recommendEpisodeNumber = it.recommendEpisodeNumber,
                    recommendEpisodeId = null,
                    recommendEpisodePlayLength = null,
                    recommendEpisodeShareH5Url = null,
                    recommendEpisodeShareText = null,
                    licenseRecord = null,
                    createTime = System.currentTimeMillis(),
                    latestUpdateTime = null,
                    source = null,
                    bulletComments = null,
                    traceKv = it.traceKv,
                )
            }

        } else {
            // The failure code goes to AppHelper.waitForRateLimit before an empty list is
            // returned, matching the history and collected paths.
            val code = response.code
            AppHelper.waitForRateLimit(code)

            emptyList()
        }
    }
}
