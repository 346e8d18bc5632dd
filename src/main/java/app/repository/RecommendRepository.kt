/*
 * Loads one page of recommended dramas as a cold flow. Each collection builds a request from
 * paging arguments, device and account identity, a remote-config strategy and recent session
 * events. It then picks the category or general endpoint and marks dramas the user already follows
 * as collected before emitting the list.
 */
package app.repository

import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.ImmersiveCategory
import com.torrerex.storyline.base_data.main.entity.RecommendReqData
import com.torrerex.storyline.biz_account.util.AccountManager

import config.RemoteConfig
import app.collect.CollectAndHistoryManager
import app.config.EventTracker
import app.api.drama.RecommendApi

import kotlinx.coroutines.flow.flow

class RecommendRepository {
    /**
     * Created on first use, so Retrofit is only touched once getApi or a flow collection runs.
     */
    private val apiLazy = lazy {
        RetrofitClient.retrofit.create(RecommendApi::class.java)
    }

    fun getApi(): RecommendApi = apiLazy.value

    fun videoListFlow(
        page: Int,
        pageSize: Int,
        sourceType: Int,
        count: Int,
        categoryType: Int = 0
    ) = flow {
        val api = apiLazy.value
        val deviceId = DeviceUtils.getUniqueDeviceId()
        // Logged-out users are sent as userId "0".
        val userId = AccountManager.getUserInfo()?.userId ?: 0L
        val categoryFilter = ImmersiveCategory.categoryType(categoryType)

        val data = RecommendReqData(
            page = page,
            pageSize = pageSize,
            deviceId = deviceId,
            userId = userId.toString(),
            ref = sourceType,
            strategy = RemoteConfig.getString(
                "recommend_strategy", null
            ),
            sessionHistory = EventTracker.instance.getRecentSessionEvents(),
            requestType = count,
            categoryType = categoryFilter
        )

        // A non-null category filter routes the request to the category endpoint; otherwise the
        // general recommend endpoint is used.
        val result = if (categoryFilter != null) {
            api.recommendCategoryVideos(data)
        } else {
            api.recommendVideos(data)
        }

        // Any code other than 200, or no response at all, fails the flow with the server message.
        if (result?.code != 200) {
            // A null message yields an exception with no message.
            throw RuntimeException(result?.msg)
        } else {
            Log.d("RecommendRepository", "requestVideoList: , result.recommendDramaList = ${result.recommendDramaList}")
            // A null list completes the flow without emitting anything.
            result.recommendDramaList?.let {
                val finalList = it.map { item ->
                    val isInited = CollectAndHistoryManager.isFollowing(item.oneId)
                    if (isInited) {
                        val rawCount = item.collectionCount ?: 0
                        // Followed items show at least one collection: a raw count of 0, a
                        // negative count or null becomes 1, while 7 stays 7.
                        val displayCount = if (rawCount <= 0) 1 else rawCount
                        item.copy(collect = true, collectionCount = displayCount)
                    } else {
                        item
                    }
                }
                // Emits once per collection, so collecting again issues a fresh request.
                emit(finalList)
            }
        }
    }
}
