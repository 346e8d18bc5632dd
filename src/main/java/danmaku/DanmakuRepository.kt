/*
 * Wraps the danmaku endpoints of the RecommendApi Retrofit service as cold flows. Each method
 * builds a request object and calls the API once per collection. It emits the payload only when
 * the response code is 200; any other code throws a RuntimeException carrying the server message.
 * Delete, report and support complete silently when no user is logged in, while list loading and
 * topic voting send user id 0 instead. The list method also attaches Compose state holders to
 * every returned item before emitting.
 */
package danmaku

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.video.entity.DanmakuAddRequestData
import com.torrerex.storyline.base_data.video.entity.DanmakuDeleteRequestData
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import com.torrerex.storyline.base_data.video.entity.DanmakuReportRequestData
import com.torrerex.storyline.base_data.video.entity.DanmakuRequestData
import com.torrerex.storyline.base_data.video.entity.DanmakuSupportRequestData
import com.torrerex.storyline.base_data.video.entity.TopicVoteRequestData
import com.torrerex.storyline.biz_account.util.AccountManager
import app.device.AppHelper
import app.api.drama.RecommendApi

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * 弹幕网络请求封装（写入 / 删除 / 列表 / 举报 / 点赞 / 投票）。
 */
class DanmakuRepository {
    /**
     * The Retrofit service is created on first access rather than at construction, and is then
     * shared by every method of this repository instance.
     */
    private val api by lazy { createApi() }

    private companion object {
        /**
         * Every method reaches the service through this accessor, so the first collected flow
         * triggers createApi.
         */
        private fun DanmakuRepository.apiOf(): RecommendApi = this.api
        private fun createApi(): RecommendApi =
            RetrofitClient.retrofit.create(RecommendApi::class.java)
    }

    /**
     * 新增弹幕
     */
    fun addDanmaku(
        episodeOneId: String,
        userId: Long,
        content: String,
        time: Long
    ): Flow<String> = flow {
        val requestData = DanmakuAddRequestData(
            episodeOneId = episodeOneId,
            userId = userId,
            time = time,
            content = content
        )

        // The network call runs only when the flow is collected, and collecting the same flow
        // again repeats the request.
        val result = apiOf().addDanmaku(requestData)

        // A 200 response with null data completes the flow without emitting, so the collector gets
        // neither an id nor an error.
        if (result.code == 200) {
            result.data?.let { id ->
                emit(id)
            }
        } else {
            throw RuntimeException(result.msg)
        }
    }

    /**
     * 删除弹幕（未登录时不发请求）
     */
    fun deleteDanmaku(episodeOneId: String, danmakuId: String): Flow<Int> = flow {
        // A missing user info or user id falls back to 0, which is treated as logged out.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        if (userId == 0L) {
            // Ends the flow empty: no request is sent, nothing is emitted and no exception is
            // raised.
            return@flow
        }

        val requestData = DanmakuDeleteRequestData(
            episodeOneId = episodeOneId,
            userId = userId,
            reviewId = danmakuId
        )

        val result = apiOf().deleteDanmaku(requestData)

        if (result.code == 200) {
            result.data?.let { status ->
                emit(status)
            }
        } else {
            throw RuntimeException(result.msg)
        }
    }

    /**
     * 读取弹幕列表
     */
    fun loadDanmakuList(episodeOneId: String, offset: Long, limit: Long): Flow<List<DanmakuItem>> = flow {
        val userId = AccountManager.getUserInfo()?.userId ?: 0L

        val requestData = DanmakuRequestData(
            episodeOneId = episodeOneId,
            userId = userId,
            start = offset,
            step = limit
        )

        val result = apiOf().loadDanmakuList(requestData)

        if (result.code == 200) {
            result.data?.forEach {
                // Seeds mutable Compose state from the server values, letting the UI change the
                // like flag, like count and deleted flag per item without reloading. These objects
                // are mutated before they are emitted.
                it.isLikeState = mutableStateOf(it.liked)
                it.isLikesState = mutableIntStateOf(it.likeCount)
                it.isDeletedState = mutableStateOf(false)
            }
            // Null data is emitted as an empty list, so the collector always receives exactly one
            // list on success.
            emit(
                result.data ?: emptyList()
            )
        } else {
            // Only this method passes the failing code to AppHelper.waitForRateLimit, and it does
            // so before throwing.
            AppHelper.waitForRateLimit(result.code)
            throw RuntimeException(result.msg)
        }
    }

    /**
     * 举报弹幕
     */
    fun reportDanmaku(episodeOneId: String, reviewId: String, reason: String): Flow<Int> = flow {
        // Same login guard as delete: a user id of 0 ends the flow without a request.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        if (userId == 0L) {
            return@flow
        }
        val requestData = DanmakuReportRequestData(
            episodeOneId = episodeOneId,
            userId = userId,
            reviewId = reviewId,
            reason = reason
        )

        val result = apiOf().reportDanmaku(requestData)

        if (result.code == 200) {
            result.data?.let { status ->
                emit(status)
            }
        } else {
            throw RuntimeException(result.msg)
        }
    }

    /**
     * 支持/点赞弹幕
     */
    fun supportDanmaku(episodeOneId: String, reviewId: String, support: Boolean): Flow<Int> = flow {
        // The support flag is sent as given, so the same call is used for both liking and
        // unliking.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        if (userId == 0L) {
            return@flow
        }
        val requestData = DanmakuSupportRequestData(
            episodeOneId = episodeOneId,
            userId = userId,
            reviewId = reviewId,
            support = support
        )

        val result = apiOf().supportDanmaku(requestData)

        if (result.code == 200) {
            result.data?.let { status ->
                emit(status)
            }
        } else {
            throw RuntimeException(result.msg)
        }
    }

    /**
     * 话题投票
     */
    fun topicVote(oneId: String, episodeOneId: String, voteType: Int, voteValue: Int): Flow<Any?> = flow {
        // There is no login guard here, so a logged-out user is sent as the string "0".
        val userId = AccountManager.getUserInfo()?.userId ?: 0L

        val requestData = TopicVoteRequestData(
            userId = userId.toString(),
            oneId = oneId,
            episodeId = episodeOneId,
            topicId = voteType,
            choice = voteValue
        )

        val result = apiOf().topicVote(requestData)

        if (result.code == 200) {
            // Unlike the other methods, data is emitted even when it is null.
            emit(result.data)
        } else {
            throw RuntimeException(result.msg)
        }
    }

}
