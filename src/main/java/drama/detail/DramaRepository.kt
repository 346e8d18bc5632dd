/*
 * Loads a drama's detail, its detail-page recommendations and its series episode list through a
 * lazily created Retrofit API. Each call is a cold Flow that builds its request when collected,
 * emits once when the response code is 200, and otherwise throws a RuntimeException carrying the
 * server message. Requests from users without stored user info are sent with userId 0. The detail
 * call also fills in Compose state holders on the score, comments and replies from the parsed
 * values, so the UI can change them later.
 */
package drama.detail

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.DramaDetailRespData
import com.torrerex.storyline.base_data.video.entity.DramaDetailRecommendReqData
import com.torrerex.storyline.base_data.video.entity.DramaDetailRequestData
import com.torrerex.storyline.base_data.video.entity.SeriesDramaItem
import com.torrerex.storyline.base_data.video.entity.SeriesDramaListReqData
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item

import app.config.EventTracker

import app.api.drama.RecommendApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class DramaRepository {

    /**
     * Built on first access from the shared Retrofit instance, so no API object exists until one
     * of the flows is collected.
     */
    private val api: RecommendApi by lazy { createApi() }

    private companion object {
        fun createApi(): RecommendApi {
            return RetrofitClient.retrofit.create(RecommendApi::class.java)
        }
    }

    /**
     * Unlike the other two flows, this one has no flowOn, so the request runs in the collector's
     * coroutine context.
     */
    fun observeDramaDetail(oneId: String): Flow<DramaDetailRespData> = flow {
        // Falls back to 0 when no user info is available, so the request is still sent without a
        // logged-in account.
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val req = DramaDetailRequestData(oneId = oneId, userId = userId)
        val response = api.requestVideoDetail(req)
        // A 200 response with null data emits nothing, so the flow completes without a value and
        // without an error.
        if (response.code == 200) {
            response.data?.let { data ->
                // The score's state is not part of the JSON; it starts from the parsed score.
                data.shortVideoDetail.weiguanScoreState = mutableIntStateOf(data.shortVideoDetail.weiguanScore ?: 0)
                // Both comment lists get support, count, featured and expand state, and their
                // replies get support, expand and loading state.
                data.commentData?.let { comments ->
                    comments.allComments?.forEach { c ->
                        c.supportState = mutableStateOf(c.support)
                        c.supportNumState = mutableIntStateOf(c.supportNum)
                        c.isExpand = mutableStateOf(false)
                        c.countState = mutableIntStateOf(c.count)
                        c.featuredState = mutableStateOf(c.featured)
                        c.reply?.forEach { r ->
                            r.supportState = mutableStateOf(r.support)
                            r.supportNumState = mutableIntStateOf(r.supportNum)
                            r.isExpand = mutableStateOf(false)
                            r.isLoading = mutableStateOf(false)
                        }
                    }
                    // Only hot comments and their replies also get dislike state, and only hot
                    // comments are marked isHot.
                    comments.hot?.forEach { c ->
                        c.supportState = mutableStateOf(c.support)
                        c.supportNumState = mutableIntStateOf(c.supportNum)
                        c.dislikeState = mutableStateOf(c.disliked)
                        c.isExpand = mutableStateOf(false)
                        c.countState = mutableIntStateOf(c.count)
                        c.featuredState = mutableStateOf(c.featured)
                        c.reply?.forEach { r ->
                            r.supportState = mutableStateOf(r.support)
                            r.supportNumState = mutableIntStateOf(r.supportNum)
                            r.dislikeState = mutableStateOf(r.disliked)
                            r.isExpand = mutableStateOf(false)
                            r.isLoading = mutableStateOf(false)
                        }
                        c.isHot = true
                    }
                }
                // Data is emitted only after every state holder has been assigned, so collectors
                // never see these fields unset.
                emit(data)
            }
        } else {
            // Any non-200 code fails the flow with the server message, and the collector must
            // catch it.
            throw RuntimeException(response.msg)
        }
    }

    fun observeDetailRecommend(
        oneId: String,
        pageNum: Int,
        pageSize: Int
    ): Flow<List<HomeListV2Item>> {
        return flow {
            val userId = AccountManager.getUserInfo()?.userId ?: 0L
            val req = DramaDetailRecommendReqData(
                oneId = oneId,
                userId = userId,
                pageNum = pageNum,
                pageSize = pageSize,
                sessionHistory = EventTracker.getRecentSessionEvents()
            )
            val response = api.requestDetailRecommendVideo(req)
            if (response.code == 200) {
                val listData = mutableListOf<HomeListV2Item>()
                // Each raw item is wrapped in a HomeListV2Item. Null data gives an empty list, so
                // a success always emits exactly one list.
                response.data?.forEach { item ->
                    listData.add(HomeListV2Item(item))
                }
                emit(listData)
            } else {
                throw RuntimeException(response.msg)
            }
        }.flowOn(Dispatchers.IO)
    }

    fun observeSeriesDramaList(seriesId: Long): Flow<List<SeriesDramaItem>> {
        return flow {
            val userId = AccountManager.getUserInfo()?.userId ?: 0L
            val req = SeriesDramaListReqData(seriesDramaId = seriesId, userId = userId)
            val response = api.requestSeriesDramaList(req)
            if (response.code == 200) {
                // Null data becomes an empty list, so a success always emits once.
                emit(response.data ?: emptyList())
            } else {
                throw RuntimeException(response.msg)
            }
        }.flowOn(Dispatchers.IO)
    }

}
