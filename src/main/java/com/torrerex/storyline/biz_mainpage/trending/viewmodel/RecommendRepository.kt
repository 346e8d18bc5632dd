/*
 * Fetches one page of recommended videos as a cold flow that runs the request each time it is
 * collected. The request carries a device id and the logged-in user id. On code 200 the flow emits
 * the list; on any other code it fails with the server message.
 */
package com.torrerex.storyline.biz_mainpage.trending.viewmodel

import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.RecommendReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.api.MainApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RecommendRepository {

    private val mApi : MainApiService by lazy {
        RetrofitClient.retrofit.create(MainApiService::class.java)
    }

    fun requestVideoList(
        page: Int,
        pageSize: Int,
        ref: Int,
    ) : Flow<List<ShortVideoVO>> =  flow {
        val oaid = DeviceUtils.getUniqueDeviceId()
        // With no user info the id falls back to 0 and is sent as the string "0".
        val uid = AccountManager.getUserInfo()?.userId ?: 0L
        val result = mApi.recommend(RecommendReqData(page, pageSize, oaid!!, uid.toString(), ref))
        if (result.code == 200) {
            Log.d("RecommendRepository", "requestVideoList: zaqLog, result.recommendDramaList = ${result.recommendDramaList}")
            // A 200 response with a null list completes without emitting.
            result.recommendDramaList?.let { emit(it) } 
        }  else {
            // Collectors need a catch operator, or this exception ends their collection.
            throw RuntimeException(result.msg)
        }
    }

}
