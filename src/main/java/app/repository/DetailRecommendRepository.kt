/*
 * Fetches recommendations for a short video as a cold Flow: the request, built from the user id,
 * device id and recent session events, is sent only when the Flow is collected, and the returned
 * list is emitted once.
 */
package app.repository

import com.blankj.utilcode.util.DeviceUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.RecommendByDramaReqData
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_account.util.AccountManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import app.config.EventTracker

import app.api.drama.RecommendApi

class DetailRecommendRepository  {

    private val api: RecommendApi by lazy {
        val retrofit = RetrofitClient.retrofit
        retrofit.create(RecommendApi::class.java)
    }



     fun fetchRecommendations(
        shortVideoId: String,
    ): Flow<List<RecommendShortVideoVO>> = flow {
        // No logged-in user yields userId 0, which is sent as "0".
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val deviceId = DeviceUtils.getUniqueDeviceId()

        val reqData = RecommendByDramaReqData(
            deviceId = deviceId!!,
            userId = userId.toString(),
            oneId = shortVideoId,
            sessionHistory = EventTracker.getRecentSessionEvents()

        )
        val resp = api.requestDetailRecommendVideos(reqData)
        // Code 200 with null data completes the flow without emitting anything.
        if(resp.code == 200) resp.data?.apply {
            this@flow.emit(this)
        }else{
            // Any other code fails the collector with the server message.
            throw RuntimeException(resp.msg)
        }
    }
}
