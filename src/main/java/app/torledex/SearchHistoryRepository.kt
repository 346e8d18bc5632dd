/*
 * Keeps search keywords in a local MMKV store as one comma-joined string, mirrored by an in-memory
 * set, and wraps the search network calls as cold flows. loadHistory should run before addHistory
 * or removeHistory, because both rewrite the stored string from the in-memory set, so saving first
 * would overwrite earlier entries. Network flows emit once on code 200 and otherwise throw
 * RuntimeException with the server message. The search and suggestion calls also pass recent
 * session events and save any returned expId.
 */
package app.torledex

import app.config.EventTracker
import config.RemoteConfig
import app.rank.RankApi
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.search.SearchPop
import com.torrerex.storyline.base_data.search.SearchReqData
import com.torrerex.storyline.base_data.search.SearchSugReqData
import com.torrerex.storyline.base_data.search.ViewListData
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.tencent.mmkv.MMKV
import search.SearchApi
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * 搜索记录仓库
 */
class SearchHistoryRepository {

    private fun createStore(): MMKV {
        return MMKV.mmkvWithID("search_keyword_history", MMKV.SINGLE_PROCESS_MODE)
    }

    /**
     * Lazy, so the MMKV file is opened only on the first read of store.
     */
    private val historyStore = lazy { createStore() }

    val store: MMKV get() = historyStore.value

    private val searchApi: SearchApi = RetrofitClient.retrofit.create(SearchApi::class.java)

    private val listApi: RankApi = RetrofitClient.retrofit.create(RankApi::class.java)

    private var history = CopyOnWriteArraySet<String>()

    /**
     * 从本地加载搜索记录
     */
    fun loadHistory(): Flow<Set<String>> = flow {
        // Splitting on commas means a keyword that contains a comma comes back as two entries; an
        // empty stored string yields one empty item, which the filters below drop.
        val history = store.decodeString("history")?.split(",")?.toSet() ?: emptySet()
        this@SearchHistoryRepository.history.clear()
        this@SearchHistoryRepository.history.addAll(history.filter { it.isNotEmpty() })
        emit(history.filter { it.isNotEmpty() }.toSet())
    }

    /**
     * 拉取搜索热词
     */
    fun fetchHotWords(): Flow<List<HotVideoItem>> = flow {
        val response = listApi.list(1)
        if (response.code == 200) {
            // A 200 response with null data is still treated as a failure.
            val data = response.data ?: throw RuntimeException("no data")
            emit(data)
        } else {
            throw RuntimeException(response.msg)
        }
    }

    /**
     * 搜索
     */
    fun searchItems(key: String, pageNum: Int, pageSize: Int): Flow<List<ShortVideoVO>> = flow {
        val req_data = SearchReqData(
            searchWord = key, audience = "", subject = "", shortPlayType = "", page = pageNum, pageSize = pageSize,
            sessionHistory = EventTracker.getRecentSessionEvents()
        )
        val response = searchApi.search(req_data)
        if (response.code == 200) {
            response.expId?.let { RemoteConfig.saveExpId(it) }
            val data = response.data ?: throw RuntimeException("no data")
            emit(data)
        } else {
            throw RuntimeException(response.msg)
        }
    }

    /**
     * 搜索结果tag
     */
    fun searchForPop(searchWord: String): Flow<SearchPop?> = flow {
        val response = searchApi.searchForPop(searchWord)
        if (response.code == 200) {
            // Unlike the other calls, null data is emitted as it is instead of throwing.
            emit(response.data)
        } else {
            throw RuntimeException(response.msg)
        }
    }

    fun searchSuggestions(key: String): Flow<List<ShortVideoVO>> = flow {
        val reqData = SearchSugReqData(sessionHistory = EventTracker.getRecentSessionEvents())
        val response = searchApi.searchSug(searchWord = key, res = reqData)
        if (response.code == 200) {
            response.expId?.let { RemoteConfig.saveExpId(it) }
            val data = response.data ?: throw RuntimeException("no data")
            emit(data)
        } else {
            throw RuntimeException(response.msg)
        }
    }

    /**
     * 保存搜索记录
     */
    suspend fun addHistory(key: String): Boolean = withContext(Dispatchers.IO) {
        history.let {
            // The set keeps the first copy of each item, so adding an existing key moves it to the
            // front: {a, b} plus "b" gives [b, a, b], which becomes {b, a}.
            val items = ArrayList(it)
            items.add(0, key)
            history = CopyOnWriteArraySet(items)
        }
        // Returns the encode result, so the whole list is rewritten on every add.
        store.encode("history", history.joinToString(","))
    }

    /**
     * 移除搜索记录
     */
    suspend fun removeHistory(key: String): Boolean = withContext(Dispatchers.IO) {
        history.let {
            it.remove(key)
            // The whole remaining list is rewritten after removal, and the encode result is
            // returned.
            store.encode("history", it.joinToString(","))
        }
    }

    /**
     * 清除搜索记录
     */
    suspend fun clearHistory() = withContext(Dispatchers.IO) {
        history.clear()
        // clearAll wipes every key in this MMKV instance, not only "history".
        store.clearAll()
    }

    /**
     * 提交wishList
     */
    fun submitWishList(data: ViewListData): Flow<Boolean> = flow {
        val response = searchApi.submitWishList(data)
        // Any non-200 code emits false instead of throwing, though network exceptions still
        // propagate.
        emit(response.code == 200)
    }
}
