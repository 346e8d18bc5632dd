/*
 * Keeps a separate drama list for each rank type as Compose snapshot state, fetched from the
 * repository 30 items at a time. requestList loads page 1 and replaces the list, and loadNextPage
 * appends the following page, only ever for rank type 6. Each method returns early while either
 * loading flag for that rank type is set. A failed flow only clears its own loading flag, so the
 * list, page index and hasMore value stay as they were.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.drama.repository.DramaRepository
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class RankListViewModel(
    private val repository: DramaRepository = DramaRepository()
) : ViewModel() {

    companion object

    /**
     * Lists are created lazily by getStateList and the same instance is reused afterwards, so a UI
     * holding it sees later clear and addAll calls.
     */
    private val stateLists = mutableStateMapOf<Int, SnapshotStateList<HotVideoItem>>()
    private val loadingStates = mutableStateMapOf<Int, Boolean>()
    private val loadingMoreStates = mutableStateMapOf<Int, Boolean>()
    /**
     * A plain map, not observed by Compose, holding the last page loaded; a missing entry is
     * treated as page 1.
     */
    private val pageIndexes = mutableMapOf<Int, Int>()
    private val hasMoreStates = mutableStateMapOf<Int, Boolean>()

    fun getStateList(rankType: Int): SnapshotStateList<HotVideoItem> =
        stateLists.getOrPut(rankType) { mutableStateListOf() }

    fun getStateLoading(rankType: Int): Boolean = loadingStates[rankType] ?: false

    fun getStateLoadingMore(rankType: Int): Boolean = loadingMoreStates[rankType] ?: false

    // Only rank type 6 supports paging
    fun hasMore(rankType: Int): Boolean = rankType == 6 && (hasMoreStates[rankType] ?: true)

    fun loadNextPage(rankType: Int) {
        if (rankType != 6) return
        if (getStateLoading(rankType) || getStateLoadingMore(rankType)) return
        if (!hasMore(rankType)) return

        // After a refresh sets page 1, this requests page 2, then 3, and so on.
        val currentPage = pageIndexes[rankType] ?: 1
        val nextPage = currentPage + 1
        loadingMoreStates[rankType] = true

        viewModelScope.launch {
            repository.getDramaList(rankType, nextPage, 30)
                .catch {
                    // Page index and hasMore are left alone, so the next call retries the same
                    // page.
                    loadingMoreStates[rankType] = false
                }
                .collect { data ->
                    getStateList(rankType).addAll(data)
                    pageIndexes[rankType] = nextPage
                    // A short page marks the end: 30 items keep paging on, 12 items stop it.
                    hasMoreStates[rankType] = data.size >= 30
                    loadingMoreStates[rankType] = false
                }
        }
    }

    fun requestList(rankType: Int) {
        if (getStateLoading(rankType) || getStateLoadingMore(rankType)) return
        loadingStates[rankType] = true

        viewModelScope.launch {
            repository.getDramaList(rankType, 1, 30)
                .catch {
                    loadingStates[rankType] = false
                }
                .collect { data ->
                    getStateList(rankType).run {
                        // Clearing before adding replaces the list instead of appending, which
                        // drops any pages loaded earlier.
                        clear()
                        addAll(data)
                    }
                    pageIndexes[rankType] = 1
                    // Stays false for every other rank type, and hasMore also checks the rank
                    // type.
                    hasMoreStates[rankType] = rankType == 6 && data.size >= 30
                    loadingStates[rankType] = false
                }
        }
    }
}
