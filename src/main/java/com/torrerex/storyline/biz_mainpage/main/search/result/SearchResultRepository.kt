/*
 * Wraps one paged search request in a Flow: each collection sends the request and then either
 * emits the returned video list once or throws.
 */
package com.torrerex.storyline.biz_mainpage.main.search.result

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.search.SearchReqData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.search.api.SearchApiService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SearchResultRepository {
    private val mApi = RetrofitClient.retrofit.create(SearchApiService::class.java)

    fun getResultListData(key: String, page: Int, pageSize: Int): Flow<List<ShortVideoVO>> =
        flow {
            // Only the key, page and page size vary; the three middle fields are always sent as
            // empty strings.
            val response = mApi.search(SearchReqData(key, "", "", "", page, pageSize))
            if (response.code == 200) {
                // A 200 response with null data fails the flow rather than emitting an empty list.
                val dataList = response.data as List<ShortVideoVO>? ?: throw RuntimeException("no data")
                emit(dataList)
            } else {
                throw RuntimeException(response.msg)
            }
        }
}
