/*
 * Backs the "followed brands" short-drama list: it loads the user's followed brands, builds the
 * brand tab labels with a map from tab index to cpId, and pages dramas for the selected brand, 30
 * per request. Every loaded item gets its recommended episode overwritten from local play history.
 * requestList loads brands and then the first page, updateStateList switches tabs, loadList
 * appends pages and refresh re-requests or re-syncs episodes. The three loading flags together
 * with selectedCpId and currentPage are shared by these coroutines, and stale or overlapping loads
 * are rejected or discarded by checking them. The init block registers an EventBus subscriber and
 * a network observer, and onCleared undoes both.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityObserver
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.storyline.base_data.main.entity.BrandItemInfo
import com.torrerex.storyline.base_data.main.entity.EventFollowBrand
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_account.util.AccountManager

import app.collect.CollectAndHistoryManager
import app.mine.ui.FilterOptions

import app.mine.state.BatchSelectionCallback
import app.mine.state.DownloadActionTarget
import app.mine.state.ExposeState
import app.mine.state.MineListViewModel

import shortvideo.ShortVideoRepository

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的-追品牌页面 ViewModel
 */
class MineBrandViewModel(
    private val remoteDataSource: ShortVideoRepository = ShortVideoRepository()
) : ViewModel(), BatchSelectionCallback, MineListViewModel, ExposeState, DownloadActionTarget {

    // ==================== 状态属性 ====================

    /**
     * 数据列表
     */
    override val stateList: SnapshotStateList<ShortVideoVO> = mutableStateListOf()

    /**
     * 当前选中的品牌 cpId，0 表示全部
     */
    private var selectedCpId: Long = 0L

    /**
     * 已关注的品牌列表
     */
    private val brands = mutableListOf<BrandItemInfo>()

    /**
     * 分页参数
     */
    private var currentPage: Int = 1

    /**
     * 是否请求中
     */
    private val requestLoadingState = mutableStateOf(value = false)

    /**
     * 是否加载中
     */
    private val loadLoadingState = mutableStateOf(value = false)

    /**
     * 是否已全部加载完
     */
    private val loadDoneState = mutableStateOf(value = false)

    // ==================== 品牌 Tab 状态 ====================

    /**
     * 当前选中的品牌 Tab 索引
     */
    private val tabIndexIntState = mutableIntStateOf(value = 0)

    /**
     * 当前选中的品牌 Tab 索引
     */
    override var tabIndexState: Int
        get() = tabIndexIntState.intValue
        set(value) { tabIndexIntState.intValue = value }

    /**
     * 品牌 Tab 文案列表：全部 + 最多 9 个品牌 + 其他
     */
    var brandFilterLabels: SnapshotStateList<String> = mutableStateListOf<String>()
        /**
         * Only updateBrandFilterLabels and clearData rebuild these labels, and they always rebuild
         * tabCpIds at the same time, so label positions and map keys stay aligned.
         */
        private set

    /**
     * Tab 索引到品牌 cpId 的映射，0 为"全部"，-1 为"其他"
     */
    private val tabCpIds = mutableMapOf<Int, Long>()

    /**
     * 已曝光位置
     */
    override val exposedPosition: MutableList<String> = mutableListOf<String>()

    /**
     * 滚动闲置状态监听
     */
    override val scrollIdleListenerList: MutableList<suspend (List<Int>) -> Unit> = mutableListOf<suspend (List<Int>) -> Unit>()

    /**
     * 滚动闲置监听列表锁
     */
    override val scrollIdleListenerListLock: Any = Any()

    /**
     * Initializers run in declaration order, so this block runs before editingState, fullSelected
     * and selectedIdStateSet exist; anything it calls synchronously may only touch properties
     * declared above it.
     */
    init {
        EventBus.getDefault().register(this)
        // 网络恢复连接时刷新
        NetworkConnectivityReceiver.observer("MineBrandViewModel", object : NetworkConnectivityObserver {
            override fun onConnectivityChange(context: Context?, intent: Intent?) {
                // The connectivity state is checked again here, so only a change that leaves the
                // device connected triggers refresh.
                val isConnected = NetworkUtils.isConnected()
                if (isConnected) {
                    refresh()
                }
            }
        })
    }

    // ==================== 批量管理状态 ====================

    /**
     * 是否编辑状态
     */
    private val editingState = mutableStateOf(value = false)

    /**
     * 是否全选
     */
    private val fullSelected = mutableStateOf(value = false)

    /**
     * 选中 Item id 集合
     */
    override val selectedIdStateSet: SnapshotStateSet<String> = mutableStateSetOf<String>()

    /**
     * 是否请求中
     */
    override var stateRequestLoading: Boolean
        get() = requestLoadingState.value
        set(value) { requestLoadingState.value = value }

    /**
     * 是否加载中
     */
    override var stateLoadLoading: Boolean
        get() = loadLoadingState.value
        set(value) { loadLoadingState.value = value }

    /**
     * 是否加载完成
     */
    override var stateLoadDone: Boolean
        get() = loadDoneState.value
        set(value) { loadDoneState.value = value }

    /**
     * 本页面没有筛选项
     */
    override val currentFilterOptions: FilterOptions?
        get() = null

    override val tabListSizeState: Int
        get() = stateList.size

    override var isEditingState: Boolean
        get() = editingState.value
        set(value) { editingState.value = value }

    override var isFullSelectedState: Boolean
        get() = fullSelected.value
        set(value) {
            // Only the ids loaded at this moment are selected; items that loadList appends later
            // are not added to the set.
            if (value) selectedIdStateSet.addAll(stateList.map { it.oneId })
            else selectedIdStateSet.clear()
            fullSelected.value = value
        }

    // ==================== 加载方法 ====================

    /**
     * 请求追品牌列表，并加载当前品牌的第一页短剧
     */
    override fun requestList() {
        // This prevents overlapping brand requests. Callers that must reload anyway, such as
        // refresh and onFollowBrandEvent, clear the flag before calling.
        if (stateRequestLoading) return

        // The flag is set before the coroutine starts, so a second call in the same frame returns
        // early and loadList stays blocked.
        stateRequestLoading = true

        viewModelScope.launch {
            if (!AccountManager.isLogin()) {
                // 未登录，清空数据
                clearData()
                // This return happens before the try below, so the finally never runs here and the
                // flag has to be reset by hand.
                stateRequestLoading = false
                return@launch
            }

            try {
                try {
                    // 加载追品牌列表
                    val brandList = remoteDataSource.loadBrandList()
                    val brandItems = brandList?.brands

                    // A null response means nothing more to load; the existing brands and tabs are
                    // kept.
                    if (brandList == null) {
                        stateLoadDone = true
                    } else if (brandItems != null && brandItems.isNotEmpty()) {
                        brands.clear()
                        brands.addAll(brandItems)

                        // 更新品牌 Tab 文案
                        updateBrandFilterLabels(brandList.brandCount ?: brandItems.size)

                        // 选中的品牌已不在列表中时，回到"全部"
                        if (tabCpIds.containsValue(selectedCpId).not()) {
                            // The selected brand is no longer a tab, for example because it was
                            // unfollowed or moved past the ninth slot, so selection falls back to
                            // "All".
                            selectedCpId = 0L
                            tabIndexState = 0
                        } else if (tabCpIds[tabIndexState] != selectedCpId) {
                            // The brand is still present but at a different position. If cpId 42
                            // was tab 3 and is now tab 5, the index becomes 5. first cannot throw
                            // here because containsValue has just succeeded.
                            tabIndexState = tabCpIds.entries.first { it.value == selectedCpId }.key
                        }

                        stateLoadDone = false
                        // Exceptions thrown by this call reach the catch below and mark the list
                        // as done.
                        fetchBrandDramas(selectedCpId, 1)
                    } else {
                        // 没有关注的品牌，清空数据
                        clearData()
                    }
                } catch (e: Exception) {
                    delay(800L)
                    stateLoadDone = true
                }
            } finally {
                // This resets the flag on success, on failure and on the empty-brand path alike.
                stateRequestLoading = false
            }
        }
    }

    /**
     * 滚动到底部：加载更多
     */
    override fun loadList() {
        // Paging is skipped while the list is being replaced, while another page is loading, or
        // after an empty page has been seen.
        if (stateRequestLoading || stateLoadLoading || stateLoadDone) return

        stateLoadLoading = true

        viewModelScope.launch {
            try {
                val nextPage = currentPage + 1
                // The brand is captured before the suspending call so the check after it can
                // detect a tab switch made in the meantime.
                val cpId = selectedCpId
                val moreList = fetchDramasFromApi(cpId, nextPage)
                // 品牌已切换或正在重新加载时，丢弃该页
                if (cpId != selectedCpId || stateRequestLoading) return@launch

                currentPage = nextPage
                // Play history is filled in before deduplication, so the items are mutated in
                // place before they enter stateList.
                fillWatchHistory(moreList)

                // 合并，去重
                val existingIds = stateList.map { it.oneId }.toHashSet()
                // If page 2 returns 30 items and 2 are already shown, 28 are appended.
                val newItems = moreList.filter { it.oneId !in existingIds }
                stateList.addAll(newItems)

                // Only an empty page ends paging; a short page still leads to one more request.
                stateLoadDone = moreList.isEmpty()
            } catch (e: Exception) {
                // On failure currentPage and stateLoadDone stay unchanged, so the next scroll
                // retries the same page.
                delay(800L)
            } finally {
                stateLoadLoading = false
            }
        }
    }

    /**
     * 刷新：列表为空时重新请求，否则按播放记录更新推荐集数
     */
    fun refresh() {
        if (stateList.isEmpty()) {
            // The in-flight flag is cleared so requestList's guard cannot reject this reload.
            stateRequestLoading = false
            requestList()
            return
        }

        viewModelScope.launch {
            for (index in stateList.indices) {
                val old = stateList[index]
                val localEpisodeNumber  = CollectAndHistoryManager.queryPlayHistory(old.oneId)?.number
                if (localEpisodeNumber != null && localEpisodeNumber != old.recommendEpisodeNumber) {
                    // A copy is assigned back into the slot so that SnapshotStateList observers
                    // see the change; changing a field of the existing item would not notify them.
                    stateList[index]  = old.copy(recommendEpisodeNumber = localEpisodeNumber)
                }
            }
        }
    }

    /**
     * 切换品牌 Tab
     */
    override fun updateStateList(index: Int) {
        tabIndexState = index
        // An index with no mapping falls back to 0, which means all brands.
        val cpId = tabCpIds[index] ?: 0L
        selectedCpId = cpId

        stateLoadDone = false
        // Setting this flag blocks loadList and makes any page still in flight for the previous
        // brand discard itself.
        stateRequestLoading = true

        viewModelScope.launch {
            try {
                fetchBrandDramas(cpId, 1)
            } catch (e: Exception) {
                delay(800L)
                stateLoadDone = true
            } finally {
                stateRequestLoading = false
            }
        }
    }

    // ==================== 内部操作 ====================

    /**
     * 根据品牌列表生成 Tab 文案及对应的 cpId：
     * "全部" + 最多 9 个品牌，关注数超过 9 时追加"其他"
     */
    private fun updateBrandFilterLabels(followBrandsCount: Int) {
        brandFilterLabels.clear()
        tabCpIds.clear()

        if (brands.isNotEmpty()) {
            brandFilterLabels.add("全部")
            tabCpIds[0] = 0L

            // With 12 followed brands the tabs are All, then nine brand names, then Other, at
            // indices 0 through 10, and index 10 maps to -1.
            val displayCount = minOf(brands.size, 9)
            for (index in 0 until displayCount) {
                val brand = brands[index]
                // A missing name shows an empty label, and a missing cpId maps to 0, the same
                // value the All tab uses.
                brandFilterLabels.add(brand.cpName ?: "")
                tabCpIds[index + 1] = brand.cpId ?: 0L
            }

            // The count comes from brandCount when the server sends it, so it can exceed
            // brands.size.
            if (followBrandsCount > 9) {
                brandFilterLabels.add("其他")
                // Other always takes the last index. If only 5 brands are listed but the count is
                // 12, it lands at index 6.
                tabCpIds[brandFilterLabels.size - 1] = -1L
            }
        }
    }

    /**
     * 清空全部数据并标记加载完成
     */
    private fun clearData() {
        stateList.clear()
        brands.clear()
        tabCpIds.clear()
        brandFilterLabels.clear()
        selectedCpId = 0L
        currentPage = 1
        tabIndexState = 0
        // Marking the list as done stops loadList from paging an empty list.
        stateLoadDone = true
    }

    /**
     * 加载指定品牌的短剧列表并替换当前列表
     */
    private suspend fun fetchBrandDramas(cpId: Long, page: Int) {
        val list = fetchDramasFromApi(cpId, page)
        // currentPage is reset before the list is replaced, and exceptions from the fetch
        // propagate to the caller before anything is cleared.
        currentPage = page
        fillWatchHistory(list)
        stateList.clear()
        stateList.addAll(list)
        stateLoadDone = list.isEmpty()
    }

    /**
     * 从接口加载短剧列表，cpId 为 0 时不限品牌
     */
    private suspend fun fetchDramasFromApi(cpId: Long, page: Int): List<ShortVideoVO> {
        // cpId 0 becomes null, meaning no brand filter. The Other tab's -1 is sent to the
        // repository unchanged.
        val brandId = if (cpId == 0L) null else cpId
        return remoteDataSource.loadRecommendDramas(brandId, page, 30).orEmpty()
    }

    /**
     * 按本地播放记录填充推荐集数
     */
    private suspend fun fillWatchHistory(list: List<ShortVideoVO>) {
        for (item in list) {
            val history = CollectAndHistoryManager.queryPlayHistory(item.oneId)
            if (history != null) {
                // Items without a local history keep the episode number the server sent.
                item.recommendEpisodeNumber = history.number
            }
        }
    }

    // ==================== 批量管理回调 ====================

    override fun cancel() {
        isEditingState = false
        // The setter already clears the set when given false, so the explicit clear below repeats
        // that.
        isFullSelectedState = false
        selectedIdStateSet.clear()
    }

    /**
     * Batch reporting does nothing on this page.
     */
    override fun reportSelected() {}

    /**
     * 关注/取关品牌后重新请求列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowBrandEvent(event: EventFollowBrand) {
        // Follow changes always force a full reload, whatever request is currently in flight.
        stateRequestLoading = false
        requestList()
    }

    override fun onlyResetFullSelectedChangeState(fullSelected: Boolean) {
        // Only the flag changes here; unlike the isFullSelectedState setter, the selection set is
        // left untouched.
        this.fullSelected.value = fullSelected
    }

    override fun onIdle(lazyGridState: LazyGridState, topPadding: Int) {
        synchronized(this.scrollIdleListenerListLock) {
            // ScrollIdleDispatch is built from the grid state, this view model and the padding. It
            // runs to completion while holding the listener-list lock, and the calling thread
            // stays blocked until it finishes.
            runBlocking(block = ScrollIdleDispatch(lazyGridState, this, topPadding))
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        // Passing null under the key used in init replaces the registered observer.
        NetworkConnectivityReceiver.observer("MineBrandViewModel", null)
    }
}
