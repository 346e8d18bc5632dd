/*
 * Backs a paged recommendation list. requestList reloads page 1 with 9 items, and loadList appends
 * later pages of 10. Compose state flags track each load and whether an empty page ended paging.
 * On creation the instance registers itself with the default EventBus, and it unregisters in
 * onCleared. EventHistory events may swap the first three-column row so it marks the latest
 * history entry.
 */
package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrerex.storyline.base_data.main.entity.EventHistory

import app.collect.CollectAndHistoryManager
import com.torrerex.storyline.biz_mainpage.main.main.MainRepository

import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch

import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.EventBus

class FeatureViewModel(private val repository: MainRepository = MainRepository()) : ViewModel() {

    val stateList = mutableStateListOf<HomeListItem>()

    var stateRequestLoading by mutableStateOf(false)

    var stateLoadLoading by mutableStateOf(false)

    var stateLoadDone by mutableStateOf(false)

    /**
     * Last requested page. requestList resets it to 1, and loadList advances it before each
     * request and rolls it back on failure.
     */
    private var pageIndex = 1

    fun requestList() {
        // The flag is cleared only in the catch or collect branch, so overlapping refreshes are
        // dropped.
        if (stateRequestLoading) return

        stateRequestLoading = true
        viewModelScope.launch {
            pageIndex = 1
            repository.requestRecommend(pageIndex, 9)
                .catch {
                    // On failure the flag stays set for one second, and the list keeps its
                    // previous content.
                    delay(1000)
                    stateRequestLoading = false
                }.collect {
                    stateList.clear()
                    stateList.addAll(it)
                    stateRequestLoading = false
                    // An empty first page marks paging done, which blocks loadList until a later
                    // non-empty refresh.
                    stateLoadDone = it.isEmpty()
                }
        }
    }

    fun loadList() {
        if (stateLoadLoading || stateLoadDone) return

        stateLoadLoading = true
        viewModelScope.launch {
            // The pre-increment means that after a refresh the first loadList fetches page 2.
            repository.requestRecommend(++pageIndex, 10)
                .catch {
                    // Undoes the increment so the next loadList asks for the same page again.
                    pageIndex--
                    delay(1000)
                    stateLoadLoading = false
                }.collect {
                    stateList.addAll(it)
                    stateLoadLoading = false
                    stateLoadDone = it.isEmpty()
                }
        }
    }

    @Subscribe
    fun refresh(event: EventHistory) {
        viewModelScope.launch {
            // 若首个三栏条目的第一个视频与最新记录相同，则以最新记录替换并标记
            val vo = CollectAndHistoryManager.getRecentHistory(1).firstOrNull()?.let(CollectAndHistoryManager::toShortVideo)
            if (vo == null || stateList.isEmpty()) {
                return@launch
            }

            val item = stateList[0]
            if (item !is HomeListItem.ThreeColumnItem) {
                return@launch
            }

            // The latest history entry is compared only with the first video of row 0.
            val ivo = item.data[0].item
            if (vo.oneId != ivo.oneId) {
                return@launch
            }

            // Indexes positions 1 and 2, so the row needs at least three items; only the history
            // video is flagged true.
            val display = HomeListItem.ThreeColumnItem(
                listOf(
                    HomeListItem.Item(vo, true),
                    HomeListItem.Item(item.data[1].item, false),
                    HomeListItem.Item(item.data[2].item, false)
                )
            )

            // Removing and then inserting at index 0 keeps the rebuilt row at the top.
            stateList.remove(item)
            stateList.add(0, display)
        }
    }

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }
}
