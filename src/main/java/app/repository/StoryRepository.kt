/*
 * Wraps three Retrofit services for story screens: follow checks, appraisal votes, ad placement
 * lookups and watch reports, plus a video detail flow. Each service is built from the shared
 * RetrofitClient.retrofit the first time its property is read, then reused. Calls needing the
 * current user read it from AccountManager at call time. checkFollowed yields null without a
 * signed-in user, while voting and placement fall back to user id 0. The suspend calls swallow
 * failures, but the placement flow throws to its collector.
 */
package app.repository

import brand.api.BrandDramaApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.main.entity.BrandCheckReqData
import com.torrerex.storyline.base_data.video.entity.AdvertisingPlacementRequestData
import com.torrerex.storyline.base_data.video.entity.AppraisalRequestData
import com.torrerex.storyline.base_data.video.entity.DramaDetailRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.flow.flow
import drama.main.api.MainApi
import app.api.drama.RecommendApi

class StoryRepository {

    internal val storyApi: RecommendApi by lazy { createStoryApi() }

    private val altApi: MainApi by lazy { createAltApi() }

    val followApi: BrandDramaApi by lazy { createFollowApi() }

    fun streamShortVideoFlow(
        shortVideoId: String, page: Int, pageSize: Int,
        fromCache: Boolean, forceRefresh: Boolean = false,
    ) = flow(VideoDetailFlow(shortVideoId, page, pageSize, fromCache, forceRefresh, this))

    companion object {

        private fun createStoryApi(): RecommendApi = RetrofitClient.retrofit.create(RecommendApi::class.java)

        private fun createAltApi(): MainApi = RetrofitClient.retrofit.create(MainApi::class.java)

        private fun createFollowApi(): BrandDramaApi = RetrofitClient.retrofit.create(BrandDramaApi::class.java)
    }

    /**
     * Null means unknown. It is returned when the target id, account or account user id is
     * missing, when the response code is not 200, or on any exception.
     */
    suspend fun checkFollowed(userId: Long?): Boolean? {
        if (userId == null) return null
        val info = AccountManager.getUserInfo() ?: return null
        val uid = info.userId ?: return null
        return try {
            val requestData = BrandCheckReqData(uid.toString(), userId)
            val response = followApi.checkFollow(requestData)
            if (response.code == 200) response.data else null
        } catch (e: Exception) {
            null
        }
    }

    suspend fun submitAppraisal(oneId: String, appraisal: Int) {
        try {
            val userInfo = AccountManager.getUserInfo()
            // With no signed-in user the vote is still sent, under user id 0.
            val userId = userInfo?.userId ?: 0L
            val requestData = AppraisalRequestData(oneId = oneId, userId = userId, vote = appraisal)
            storyApi.addAppraisal(requestData).code
        } catch (e: Exception) {
            // errors are ignored
        }
    }

    /**
     * Nothing runs until the flow is collected, so the account and device id are read at
     * collection time.
     */
    fun requestAdvertisingPlacement(
        oneId: String,
    ) = flow {
        val userInfo = AccountManager.getUserInfo()
        val userId = userInfo?.userId ?: 0L

        val requestData = AdvertisingPlacementRequestData(
            oneId = oneId,
            userId = userId,
            deviceId = IdUtils.getDeviceId(),
        )

        val response = storyApi.requestAdvertisingPlacementRecommend(requestData)

        // The collector gets the server message inside an IllegalStateException.
        if (response.code != 200) {
            throw IllegalStateException(RuntimeException(response.msg).toString())
        }

        // A 200 response with null data emits an empty list.
        emit(response.data ?: emptyList())
    }

    suspend fun reportDramaWatch(dramaExpImportRequestData: DramaDetailRequestData) {
        try {
            val response = storyApi.watchDramaExp(dramaExpImportRequestData)
            response.code
        } catch (e: Exception) {
            // errors are ignored
        }
    }
}
