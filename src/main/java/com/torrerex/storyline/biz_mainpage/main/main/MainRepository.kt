/*
 * Fetches home feed pages through a Retrofit service and turns each response into grid rows of
 * HomeListItem. Each request method returns a cold Flow, so the network call runs only when the
 * flow is collected. A non-200 code or null data reaches the collector as a RuntimeException.
 * Recommend responses become three- or two-column rows depending on which section is present, and
 * new-item results are cut into pairs.
 */
package com.torrerex.storyline.biz_mainpage.main.main

import com.blankj.utilcode.util.DeviceUtils
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.RecommendReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.main.main.api.MainApiService
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.math.min

class MainRepository {

    /**
     * Created on first access, so building the repository makes no Retrofit call.
     */
    private val mApi: MainApiService by lazy {
        RetrofitClient.retrofit.create(MainApiService::class.java)
    }

    fun requestRecommend(page: Int, pageSize: Int): Flow<List<HomeListItem>> {
        return flow {
            val oaid = DeviceUtils.getUniqueDeviceId()
            // With no user info, the string "0" is sent.
            val deviceId = AccountManager.getUserInfo()?.userId ?: 0L
            val resp = mApi.recommend(RecommendReqData(page, pageSize, oaid, "$deviceId"))
            if (resp.code == 200) {
                val data = resp.data ?: throw RuntimeException("no data")
                val result = mutableListOf<HomeListItem>()
                val firstList = data.firstSection
                val second = data.secondLeft
                val secondList = data.secondSection
                // Each response yields a single layout. firstSection wins, then secondLeft with
                // topShortPlay, then secondSection. If all three are null, an empty list is
                // emitted.
                if (firstList != null) {
                    firstList.forEach { items ->
                        val item = items.map { HomeListItem.Item(it) }
                        result.add(HomeListItem.ThreeColumnItem(item))
                    }
                } else if (second != null) {
                    // secondLeft leads one two-column row, followed by every topShortPlay entry,
                    // so this row can hold more than two items.
                    val col2First = HomeListItem.Item(second)

                    val secondRight = data.topShortPlay!!
                    val col2Other = secondRight.map { HomeListItem.Item(it) }

                    val newList = mutableListOf<HomeListItem.Item>()
                    newList.add(col2First)
                    newList.addAll(col2Other)

                    result.add(HomeListItem.TwoColumnItem(newList))
                } else if (secondList != null) {
                    secondList.forEach { inner ->
                        val item = inner.map { HomeListItem.Item(it) }
                        result.add(HomeListItem.TwoColumnItem(item))
                    }
                }

                emit(result)
            } else {
                throw RuntimeException(resp.msg)
            }
        }
    }

    fun requestNew(page: Int, pageSize: Int): Flow<List<HomeListItem>> {
        return flow {
            val resp = mApi.new(page, pageSize)
            if (resp.code == 200) {
                val data = resp.data ?: throw RuntimeException("no data")
                val newList = splitIntoChunks(data, 2)// 按两个一排排列
                // An incomplete last pair is dropped. For example, 5 items give chunk sizes
                // [2,2,1], so only 2 rows (4 items) are emitted.
                emit(newList.filter { list -> list.size == 2 }
                    .map { list -> HomeListItem.TwoColumnItem(list.map { HomeListItem.Item(it) }) })
            } else {
                throw RuntimeException(resp.msg)
            }
        }
    }


    /**
     * Returns consecutive subList views of list, with a shorter last chunk. For size 5 and
     * chunkSize 2 the ranges are [0,2), [2,4) and [4,5). An empty list gives an empty result.
     */
    private fun <T> splitIntoChunks(list: List<T>, chunkSize: Int): List<List<T>> {
        val result = mutableListOf<List<T>>()
        var index = 0
        while (index < list.size) {
            val end = min(index + chunkSize, list.size)
            result.add(list.subList(index, end))
            index = end
        }
        return result
    }


}
