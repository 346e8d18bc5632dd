/*
 * Fetches the signed-in user's followed dramas and play history from the server through
 * PersonalDataApiService and maps each item into ShortVideoVO. Both methods first read the user
 * from AccountManager, then send page, page size, user id and device id. Only a response code of
 * 200 yields items; any other code gives an empty list, and exceptions from the network call are
 * not caught here.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.datasource

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.storyline.base_data.main.entity.CollectGetReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.mine.mine.api.PersonalDataApiService

class RemoteDataSourceImpl: MineDataSource {

    /**
     * The Retrofit proxy is created once per instance from the shared RetrofitClient.
     */
    private val mApi = RetrofitClient.retrofit.create(PersonalDataApiService::class.java)

    /**
     * 获取追剧列表
     * @param page 页码
     * @param pageSize 每页大小
     * @return 视频列表
     */
    override suspend fun getFollowingVideos(page: Int, pageSize: Int): List<ShortVideoVO> {
        val userInfo = AccountManager.getUserInfo()
        // If there is no user info or the userId is null, this returns an empty list at once and
        // no request is sent.
        val userId = userInfo?.userId ?: return emptyList()
        // The followed list sends paging and identity in a request body, whereas history sends
        // them as query parameters.
        val reqData = CollectGetReqData(page, pageSize, userId, IdUtils.getDeviceId())
        val response = mApi.getCollect(reqData)
        // For example, code 200 with null data yields an empty list, while code 500 skips mapping
        // and reaches the final empty return.
        if (response.code == 200) {
            val data = response.data ?: emptyList()
            return data.map {
                // A null shortVideoId becomes an empty oneId, and episodeNumber (null becomes 0)
                // is used as the recommended episode.
                ShortVideoVO(
                    id = it.id,
                    title = it.title,
                    clickCount = null,
                    oneId = it.shortVideoId ?: "",
                    introduction = null,
                    origin = null,
                    isFined = null,
                    horzPoster = it.horzPoster,
                    vertPoster = it.vertPoster,
                    episodeList = null,
                    labelList = null,
                    episodeCount = it.episodeCount,
                    completeTime = null,
                    tags = null,
                    actors = null,
                    score = null,
                    recommendEpisodeNumber = it.episodeNumber ?: 0,
                    recommendEpisodeTitle = "",
                    playProgress = null,
                    videoId = ""
                )
            }
        }
        return emptyList()
    }


    /**
     * 获取播放记录列表
     * @param page 页码
     * @param pageSize 每页大小
     * @return 视频列表
     */
    override suspend fun getHistoryVideos(page: Int, pageSize: Int): List<ShortVideoVO> {
        val userInfo = AccountManager.getUserInfo()
        val userId = userInfo?.userId ?: return emptyList()
        val deviceId = IdUtils.getDeviceId()
        val response = mApi.getHistory(page, pageSize, userId, deviceId)
        if (response.code == 200) {
            // The history payload is nested: response.data is a wrapper whose own data holds the
            // items, so a null at either level gives an empty list.
            val data = response.data?.data ?: emptyList()
            return data.map {
                // Both poster fields take horzPoster; maxPlayOrder (null becomes 0) is used as the
                // recommended episode, and a null oneId becomes an empty string.
                ShortVideoVO(
                    id = it.id,
                    title = it.title,
                    clickCount = null,
                    oneId = it.oneId ?: "",
                    introduction = null,
                    origin = null,
                    isFined = null,
                    horzPoster = it.horzPoster,
                    vertPoster = it.horzPoster,
                    episodeList = null,
                    labelList = null,
                    episodeCount = it.episodeCount,
                    completeTime = null,
                    tags = null,
                    actors = null,
                    score = null,
                    recommendEpisodeNumber = it.maxPlayOrder ?: 0,
                    recommendEpisodeTitle = "",
                    playProgress = null,
                    videoId = "",
                )
            }
        }
        // Reached for any non-200 code, so the caller cannot tell a failed request from an empty
        // history.
        return emptyList()
    }
}
