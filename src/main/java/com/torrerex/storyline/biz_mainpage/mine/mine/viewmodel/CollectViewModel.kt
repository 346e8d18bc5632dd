/*
 * ViewModel for a paged favourites list that supports tab filtering, batch selection and deletion,
 * and reporting which cards are visible. requestList reloads from page 1 by pairing the
 * collected-id flow with the first page and hands the result to ListCollector. loadList appends
 * later pages to allItems, and updateStateList rebuilds stateList from allItems for the current
 * tab. The three loading flags gate requests: requestList is blocked only by its own flag, while
 * loadList is blocked by any of them. selectedIdStateSet holds the selection that reportSelected
 * sends to CollectAndHistoryManager.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.collect.CollectAndHistoryManager
import app.collect.HistoryRepository

import app.mine.ui.FilterOptions

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import app.mine.state.BatchSelectionCallback
import app.mine.state.DownloadActionTarget
import app.mine.state.ExposeState
import app.mine.state.MineListViewModel

import shortvideo.ShortVideoRepository
import shortvideo.VideoFeedRepository

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.zip

/**
 * 收藏
 */
class CollectViewModel(
    private val repository: HistoryRepository =
        HistoryRepository(
            VideoFeedRepository(),
            ShortVideoRepository(),
        ),
) : ViewModel(),
    BatchSelectionCallback,
    MineListViewModel,
    ExposeState,
    DownloadActionTarget {

    /**
     * Last page requested. requestList resets it to 1 and loadList increments it before fetching,
     * so the first loadList after a reload asks for page 2.
     */
    private var pageIndex = 1
    /**
     * Unfiltered accumulation of loaded items. stateList is always rebuilt from this list, so tab
     * switches never refetch.
     */
    internal val allItems = mutableListOf<ShortVideoVO>()

    override val stateList = mutableStateListOf<ShortVideoVO>()

    private val requestLoadingState = mutableStateOf(false)

    private val loadLoadingState = mutableStateOf(false)

    private val loadDoneState = mutableStateOf(false)

    private val tabIndexIntState = mutableIntStateOf(0)

    override val exposedPosition = mutableListOf<String>()

    override val scrollIdleListenerList: MutableList<suspend (List<Int>) -> Unit> = mutableListOf()

    /**
     * Lock object taken in onIdle around the whole listener dispatch.
     */
    override val scrollIdleListenerListLock = Any()

    private var editingState = mutableStateOf(false)

    private var fullSelectedState = mutableStateOf(false)

    override val selectedIdStateSet = mutableStateSetOf<String>()

    override val currentFilterOptions: FilterOptions?
        get() = null

    override val tabListSizeState: Int
        get() = stateList.size

    /**
     * Select-all takes ids from stateList, which is the current tab's filtered view, not from
     * allItems.
     */
    override var isFullSelectedState: Boolean
        get() = fullSelectedState.value
        set(changedState) {
            if (changedState) {
                selectedIdStateSet.addAll(stateList.map { it.oneId })
            } else {
                selectedIdStateSet.clear()
            }
            fullSelectedState.value = changedState
        }

    override fun cancel() {
        isEditingState = false
        isFullSelectedState = false
        selectedIdStateSet.clear()
    }

    override var stateLoadDone: Boolean
        get() = loadDoneState.value
        set(value) { loadDoneState.value = value }

    override var stateLoadLoading: Boolean
        get() = loadLoadingState.value
        set(value) { loadLoadingState.value = value }

    override var stateRequestLoading: Boolean
        get() = requestLoadingState.value
        set(value) { requestLoadingState.value = value }

    override var tabIndexState: Int
        get() = tabIndexIntState.intValue
        set(value) { tabIndexIntState.intValue = value }

    override var isEditingState: Boolean
        get() = editingState.value
        set(value) { editingState.value = value }

    override fun loadList() {
        // Any in-flight reload, in-flight page load or reached end stops paging.
        if (stateRequestLoading || stateLoadLoading || stateLoadDone) return
        stateLoadLoading = true
        viewModelScope.launch {
            // Incremented before the request; a failure steps it back so the next loadList call
            // requests the same page again.
            pageIndex++
            repository.loadCollectPage(pageIndex, 30)
                .catch {
                    // On failure the flag is cleared only after 800 ms, which keeps loadList
                    // blocked for that time.
                    pageIndex--
                    delay(800)
                    stateLoadLoading = false
                }
                .collect { newList ->
                    val ids = allItems.map { it.oneId }.toHashSet()
                    val filtered = newList.filterNot { it.oneId in ids }
                    // Sorting by latestUpdateTime, newest first, applies only within the new page,
                    // and a null time sorts as 0. Earlier items keep their position.
                    val sorted = filtered.sortedByDescending { it.latestUpdateTime ?: 0L }
                    allItems.addAll(sorted)
                    updateStateList(tabIndexState)
                    stateLoadLoading = false
                    // The end is reached only on an empty page. A page made entirely of duplicates
                    // keeps paging.
                    stateLoadDone = newList.isEmpty()
                }
        }
    }

    override fun onIdle(lazyGridState: LazyGridState, topPadding: Int) {
        synchronized(scrollIdleListenerListLock) {
            // runBlocking suspends the calling thread until every listener returns, while the lock
            // is still held.
            runBlocking {
                val halfVisibleCardLIst = lazyGridState.layoutInfo.visibleItemsInfo
                    .filter {
                        it.size.height > 0 && run {
                            // Example: with offset 100, height 200, viewport end 250, start 0 and
                            // topPadding 50, the result is min(300, 250) − max(100, 50) = 150.
                            // Since 150/200 = 0.75, the card counts as visible.
                            val visibleHeight = min(it.offset.y + it.size.height, lazyGridState.layoutInfo.viewportEndOffset) -
                                    max(it.offset.y, lazyGridState.layoutInfo.viewportStartOffset + topPadding)
                            // 判断item要超过一般的显示，才算被视口过滤
                            visibleHeight > 0 && visibleHeight.toFloat() / it.size.height > 0.5F
                        }
                    }
                    .map {
                        // Grid index i maps to list position i − 1, so grid index 0 becomes −1 and
                        // is removed by the next filter.
                        it.index - 1
                    }
                    .filter {
                        it >= 0
                    }
                scrollIdleListenerList.forEach {
                    it(halfVisibleCardLIst)
                }
            }
        }
    }

    /**
     * Unlike the isFullSelectedState setter, this changes only the flag and leaves
     * selectedIdStateSet as it is.
     */
    override fun onlyResetFullSelectedChangeState(changedState: Boolean) {
        fullSelectedState.value = changedState
    }

    fun refresh() {
        // Clearing the flag lets a reload start even if another one is still running.
        stateRequestLoading = false
        requestList()
    }

    override fun reportSelected() {
        viewModelScope.launch {
            // Snapshot taken before cancel clears the set.
            val selectedIdList = selectedIdStateSet.toList()
            CollectAndHistoryManager.replaceCollects(selectedIdList) {
                viewModelScope.launch(block = DeleteSuccessTask(this@CollectViewModel))
            }
            // Runs as soon as replaceCollects returns and does not wait for the success callback.
            cancel()
        }
    }

    override fun requestList() {
        if (stateRequestLoading) return
        stateRequestLoading = true
        viewModelScope.launch {
            pageIndex = 1
            repository.loadCollectedIds()
                .zip(repository.loadCollectPage(pageIndex, 30).catch(EmptyListEmitter()), LatestPerGroupMerger())
                .flowOn(Dispatchers.IO)
                .catch(LoadingResetAction(this@CollectViewModel))
                .collect(ListCollector(this@CollectViewModel))
        }
    }

    override fun updateStateList(changedTabIndex: Int) {
        tabIndexState = changedTabIndex
        // Tab 0 shows everything, tab 1 shows items whose episodeCount equals
        // recommendEpisodeNumber, and tab 2 shows the rest. Any other index is stored but leaves
        // stateList unchanged.
        when (changedTabIndex) {
            0 -> {
                stateList.clear()
                stateList.addAll(allItems)
            }

            1 -> {
                stateList.clear()
                stateList.addAll(allItems.filter { it.episodeCount == it.recommendEpisodeNumber })
            }

            2 -> {
                stateList.clear()
                stateList.addAll(allItems.filter { it.episodeCount != it.recommendEpisodeNumber })
            }
        }
    }
}
