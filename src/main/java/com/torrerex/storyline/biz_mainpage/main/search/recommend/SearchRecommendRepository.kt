/*
 * Keeps search keyword history in an MMKV store as one comma-joined string, mirrored by an
 * in-memory set, and wraps the suggestion and hot-list API calls in cold flows. Insert and delete
 * rewrite the whole stored string from the set, so getHistoryListData must be collected first to
 * load stored keywords; otherwise the first insert overwrites them. The network flows emit the
 * response data only on code 200 and otherwise throw, leaving error handling to the collector.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.hotlist.api.HotApiService
import com.torrerex.storyline.biz_mainpage.main.search.api.SearchApiService
import com.tencent.mmkv.MMKV
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * 搜索推荐仓库
 */
class SearchRecommendRepository{

    private val mSearchHistoryDb: MMKV by lazy {
        MMKV.mmkvWithID("search_keyword_history", MMKV.SINGLE_PROCESS_MODE)
    }

    private val mApi = RetrofitClient.retrofit.create(SearchApiService::class.java)
    private val mHotApi = RetrofitClient.retrofit.create(HotApiService::class.java)

    // 用Set存储
    private val mTempHistoryList = CopyOnWriteArraySet<String>()

    suspend fun insert(historyKeyword: String) = withContext(Dispatchers.IO) {
        mTempHistoryList.add(historyKeyword)
        // A keyword containing a comma comes back as separate entries on the next read.
        mSearchHistoryDb.encode("history", mTempHistoryList.joinToString(","))
    }

    suspend fun delete(historyKeyword: String) = withContext(Dispatchers.IO) {
        mTempHistoryList.remove(historyKeyword)
        mSearchHistoryDb.encode("history", mTempHistoryList.joinToString(","))
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        mTempHistoryList.clear()
        // clearAll wipes every key in this MMKV instance, not only "history".
        mSearchHistoryDb.clearAll()
    }

    // 返回flow结果集
    fun getHistoryListData(): Flow<Set<String>> {
        return flow {
            val historyList =
                    mSearchHistoryDb.decodeString("history")?.split(",")?.toSet() ?: setOf()
            // Replaces the set so later inserts and deletes write back the loaded keywords plus
            // the change.
            mTempHistoryList.clear()
            mTempHistoryList.addAll(historyList)
            emit(historyList)
        }
    }

    // 返回flow结果集
    fun getSugListData(key: String): Flow<List<ShortVideoVO>> {
        return flow {
            val response = mApi.searchSug(key)
            // Runs only when collected. A null data field throws "no data", and any other code
            // throws with the server message.
            if (response.code == 200) {
                emit(
                        response.data
                                ?: throw RuntimeException(
                                        "no data"
                                )
                )
            } else {
                throw RuntimeException(response.msg)
            }
        }
    }

    // 热榜
    fun getHotList(): Flow<List<HotVideoItem>> {
        return flow {
            val response = mHotApi.list(1)
            // Same checks and exceptions as getSugListData.
            if (response.code == 200) {
                emit(
                        response.data
                                ?: throw RuntimeException(
                                        "no data"
                                )
                )
            } else {
                throw RuntimeException(response.msg)
            }
        }
    }

}
