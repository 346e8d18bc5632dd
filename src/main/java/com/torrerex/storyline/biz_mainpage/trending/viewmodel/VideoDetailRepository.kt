/*
 * Fetches one page of a short video's episode list as a cold Flow, sending the current user's id,
 * and turns a code-200 response into a single result that holds the episodes with collection
 * state, play text and poster data; any other code ends the flow with an exception.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.net.ApiResponsePlayDetail
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.api.VideoDetailApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class VideoDetailRepository {

    /**
     * Copies the response's extra fields next to the episode list, so callers do not handle the
     * response wrapper.
     */
    data class VideoDetailResult(
        val list: List<ShortVideoEpisodeVOEntity>?,
        val isCollect: Boolean,
        val playText: String,
        val shortVideoId: String?,
        val oneId: String,
        val title: String,
        val vertPoster: String
    )

    /**
     * Built on first use, so the service is only created once a request runs.
     */
    private val mApi: VideoDetailApiService by lazy {
        RetrofitClient.retrofit.create(VideoDetailApiService::class.java)
    }

    /**
     * Nothing runs until collected, and each collection makes one request and emits at most one
     * value.
     */
    fun requestVideoDetailList(shortVideoId: String, page: Int, pageSize: Int): Flow<VideoDetailResult> = flow {
        val userModel = AccountManager.getUserInfo()
        // Falls back to 0 when there is no user or no user id
        val uid: Long = userModel?.userId ?: 0L
        val result: ApiResponsePlayDetail<List<ShortVideoEpisodeVOEntity>> = mApi.requestVideoDetailList(shortVideoId, page, pageSize, uid)
        // Only code 200 counts as success, and a null data list still passes this check.
        if (result.code == 200) {
            val resultMy = VideoDetailResult(
                result.data,
                result.collect,
                result.playText,
                result.shortVideoId,
                result.oneId,
                result.title,
                result.vertPoster
            )
            emit(resultMy)
        } else {
            // The server message becomes the exception text, which the collector receives as a
            // flow failure.
            throw RuntimeException(result.msg)
        }
    }
}
