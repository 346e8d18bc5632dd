/*
 * Requests one page of new dramas from MainApi and wraps the call in a cold Flow that emits a
 * single ListResult or throws.
 */
package com.torrerex.storyline.biz_mainpage.main.newdrama

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.NewDramaReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import drama.main.api.MainApi

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class NewDramaRepository {

    /**
     * Built on first access, which happens inside the flow body, so the Retrofit service is
     * created when a flow is first collected.
     */
    private val api: MainApi by lazy {
        RetrofitClient.retrofit.create(MainApi::class.java)
    }

    data class ListResult(
        val list: List<ShortVideoVO>,
        val hasMore: Boolean
    )

    fun newDramaFlow(page: Int, pageSize: Int): Flow<ListResult> = flow {
        val response = api.newDramas(
            NewDramaReqData(
                page = page,
                pageSize = pageSize
            )
        )

        /**
         * Only code 200 emits. A missing data body gives an empty list with hasMore false. Any
         * other code, or a null response, throws a RuntimeException carrying the message, which
         * may be null.
         */
        if (response?.code == 200) {
            val data = response.data
            val newRecommendList = data?.newRecommendList ?: emptyList()
            val hasMore = data?.hasMore ?: false
            emit(ListResult(list = newRecommendList, hasMore = hasMore))
        } else throw RuntimeException(response?.msg)
    }
}
