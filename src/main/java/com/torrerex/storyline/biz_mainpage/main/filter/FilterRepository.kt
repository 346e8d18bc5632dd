/*
 * Wraps the filter endpoints in cold Flows. The Retrofit service is created lazily on first use.
 * Each flow runs one suspend call when collected, throws a RuntimeException on a non-200 code or a
 * null payload, and emits a single value.
 */
package com.torrerex.storyline.biz_mainpage.main.filter

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.search.SearchReqData
import com.torrerex.storyline.biz_mainpage.main.filter.api.FilterApiService
import com.torrerex.storyline.biz_mainpage.main.main.item.FilterListItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class FilterRepository {

    private val mApi: FilterApiService by lazy {
        RetrofitClient.retrofit.create(FilterApiService::class.java)
    }

    /**
     * 剧情筛选条件
     */
    fun requestFilter(): Flow<List<List<String>>> = flow {
        val resp = mApi.tags()
        if (resp.code != 200) throw RuntimeException(resp.msg)
        val audiences = resp.audiences ?: throw  RuntimeException("no data")
        val tags = resp.tags ?: throw  RuntimeException("no data")
        // Audiences are emitted at index 0 and tags at index 1, so collectors must read them in
        // that order.
        emit(listOf(audiences, tags))
    }

    /**
     * @param audience 按受众分类
     * @param tag 按剧情分类
     */
    fun requestDataList(audience: String, tag: String, page: Int, pageSize: Int): Flow<List<FilterListItem>> = flow {
        // The first field is always empty and the fourth is a fixed literal, while page and
        // pageSize pass through unchanged.
        val data = SearchReqData("", audience, tag, "全部", page, pageSize)
        val resp = mApi.filter(data)
        if (resp.code != 200) throw RuntimeException(resp.msg)
        val list = resp.data ?: throw RuntimeException("no data")
        val newList = list.map { FilterListItem(it) }
        emit(newList)
    }
}
