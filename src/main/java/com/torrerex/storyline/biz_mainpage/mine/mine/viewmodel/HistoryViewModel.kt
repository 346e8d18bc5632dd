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
import app.mine.state.BatchSelectionCallback
import app.mine.state.DownloadActionTarget
import app.mine.state.ExposeState
import app.mine.state.MineListViewModel
import app.mine.ui.FilterOptions
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import shortvideo.ShortVideoRepository
import shortvideo.VideoFeedRepository

/**
 * 历史记录
 */
class HistoryViewModel(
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
     * 1-based page of the account history; reset by requestList, raised by loadList and lowered
     * again when that load fails.
     */
    private var pageIndex = 1

    /** Every history item loaded so far, newest first. */
    internal val payOneId = mutableListOf<ShortVideoVO>()

    override val stateList = mutableStateListOf<ShortVideoVO>()

    private val requestLoadingState = mutableStateOf(false)
    private val loadLoadingState = mutableStateOf(false)
    private val loadDoneState = mutableStateOf(false)
    private val tabIndexIntState = mutableIntStateOf(0)
    private val editingState = mutableStateOf(false)
    private val fullSelectedState = mutableStateOf(false)

    override val exposedPosition = mutableListOf<String>()
    override val scrollIdleListenerList: MutableList<suspend (List<Int>) -> Unit> = mutableListOf()
    override val scrollIdleListenerListLock = Any()
    override val selectedIdStateSet = mutableStateSetOf<String>()

    override val currentFilterOptions: FilterOptions?
        get() = null

    override val tabListSizeState: Int
        get() = stateList.size

    override var stateRequestLoading: Boolean
        get() = requestLoadingState.value
        set(value) { requestLoadingState.value = value }

    override var stateLoadLoading: Boolean
        get() = loadLoadingState.value
        set(value) { loadLoadingState.value = value }

    override var stateLoadDone: Boolean
        get() = loadDoneState.value
        set(value) { loadDoneState.value = value }

    override var tabIndexState: Int
        get() = tabIndexIntState.intValue
        set(value) { tabIndexIntState.intValue = value }

    override var isEditingState: Boolean
        get() = editingState.value
        set(value) { editingState.value = value }

    override var isFullSelectedState: Boolean
        get() = fullSelectedState.value
        set(value) {
            // True selects every shown id; false clears every selection.
            // onlyResetFullSelectedChangeState changes the flag without this.
            if (value) selectedIdStateSet.addAll(stateList.map { it.oneId }) else selectedIdStateSet.clear()
            fullSelectedState.value = value
        }

    override fun requestList() {
        // One first-page request at a time; refresh() clears the flag to force another.
        if (stateRequestLoading) return
        stateRequestLoading = true
        viewModelScope.launch {
            // zip pairs the two flows one to one and ends with the shorter; flowOn(IO) runs both
            // loads and the merge off the main thread.
            pageIndex = 1
            // This device's history and the account's first page, one entry per drama, newest first.
            repository.loadHistoryIds()
                .zip(repository.loadHistoryPage(pageIndex, 30).catch(EmptyListFlow()), MergeDistinctLatest())
                .flowOn(Dispatchers.IO)
                .catch(RequestDoneReset(this@HistoryViewModel))
                .collect(ListReplaceCollector(this@HistoryViewModel))
        }
    }

    override fun loadList() {
        // No next page during a first-page request or another next page, or after the last one.
        if (stateRequestLoading || stateLoadLoading || stateLoadDone) return
        stateLoadLoading = true
        viewModelScope.launch {
            // Raised before the request; on failure it drops back, so page 3 failing leaves 2 and
            // the next scroll asks for 3 again.
            pageIndex++
            repository.loadHistoryPage(pageIndex, 30)
                .catch { pageIndex--; throw it }
                .catch(DelayedLoadingReset(this@HistoryViewModel))
                .collect(FilteredListCollector(this@HistoryViewModel))
        }
    }

    fun refresh() {
        // Clears the guard so a new request starts even while one is running.
        stateRequestLoading = false
        requestList()
    }

    override fun updateStateList(index: Int) {
        tabIndexState = index
        // Every tab shows the same list; index only changes tabIndexState.
        stateList.clear()
        stateList.addAll(payOneId)
    }

    override fun onIdle(lazyGridState: LazyGridState, topPadding: Int) {
        synchronized(scrollIdleListenerListLock) {
            // runBlocking holds the calling thread, and the lock, until the notifier returns.
            runBlocking(block = ScrollIdleNotifier(lazyGridState, this, topPadding))
        }
    }

    override fun cancel() {
        isEditingState = false
        isFullSelectedState = false
        selectedIdStateSet.clear()
    }

    override fun onlyResetFullSelectedChangeState(fullSelected: Boolean) {
        fullSelectedState.value = fullSelected
    }

    override fun reportSelected() {
        viewModelScope.launch {
            // Copied first, because cancel() below empties the set.
            val selectedIdList = selectedIdStateSet.toMutableList()
            CollectAndHistoryManager.replaceHistory(selectedIdList) {
                viewModelScope.launch(block = DeleteSuccessToast(this@HistoryViewModel))
            }
            cancel()
        }
    }
}
