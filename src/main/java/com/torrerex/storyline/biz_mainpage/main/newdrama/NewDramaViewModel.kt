/*
 * Holds the new-drama list screen's state in Compose snapshot values and fills it by collecting
 * NewDramaRepository flows in viewModelScope on Dispatchers.IO. requestList reloads page 1 and
 * replaces the list; it runs once from init. loadList appends the next page. Four flags track the
 * first load, a refresh, an append, and whether the server reported no more pages. loadList won't
 * start while any of the first three blockers is set.
 */
package com.torrerex.storyline.biz_mainpage.main.newdrama

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class NewDramaViewModel(private val repository: NewDramaRepository = NewDramaRepository()) :
    ViewModel() {

    /**
     * Last requested page, 1-based; requestList resets it to 1.
     */
    private var page = 1
    private val pageSize = 15

    private val stateList = mutableStateListOf<ShortVideoVO>()

    /**
     * Starts true and is cleared when the first requestList finishes, on success or failure;
     * requestList never sets it back to true.
     */
    private val stateInitLoading = mutableStateOf(true)
    private val stateRequestLoading = mutableStateOf(false)
    private val stateLoadLoading = mutableStateOf(false)
    private val stateLoadDone = mutableStateOf(false)

    init {
        requestList()
    }

    fun getStateInitLoading(): Boolean = stateInitLoading.value
    fun getStateList(): SnapshotStateList<ShortVideoVO> = stateList
    fun getStateLoadDone(): Boolean = stateLoadDone.value
    fun getStateLoadLoading(): Boolean = stateLoadLoading.value
    fun getStateRequestLoading(): Boolean = stateRequestLoading.value

    fun loadList() {
        // Returns early during a refresh, during another append, or once the last page has been
        // reached.
        if (getStateRequestLoading() || getStateLoadLoading() || getStateLoadDone()) return
        setStateLoadLoading(true)

        viewModelScope.launch {
            // The page counter moves before the request and is rolled back on failure, so the
            // next call asks for the failed page again.
            page++
            repository.newDramaFlow(page, pageSize)
                .flowOn(Dispatchers.IO)
                .catch {
                    // The loading flag is cleared only after a one-second delay, so another append
                    // is blocked for that time.
                    page--
                    delay(1000)
                    setStateLoadLoading(false)
                }.collect { data ->

                    // Skip duplicates within the page and items already in the list
                    val stateExistingIds = stateList.map { it.oneId }.toSet()
                    // Example: incoming ids [5, 5, 7] with 7 already in the list add only one
                    // item, id 5.
                    val incomingUnique = data.list.distinctBy { it.oneId }
                    val newItems = incomingUnique
                        .filter { it.oneId !in stateExistingIds }

                    stateList.addAll(newItems)
                    setStateLoadLoading(false)
                    // The append ends the paging when hasMore is false, including when the data
                    // body is missing.
                    setStateLoadDone(!data.hasMore)
                }
        }
    }

    fun requestList() {
        if (getStateRequestLoading()) return
        setStateRequestLoading(true)
        // Paging restarts from page 1, and the done flag is cleared so loadList can run again
        // after the refresh.
        page = 1
        setStateLoadDone(false)

        viewModelScope.launch {
            repository.newDramaFlow(page, pageSize)
                .flowOn(Dispatchers.IO)
                .catch {
                    // On failure the current list is kept and both flags clear after one second,
                    // so the initial loading state still ends.
                    delay(1000)
                    setStateRequestLoading(false)
                    setStateInitLoading(false)
                }.collect { data ->
                    val uniqueList = data.list.distinctBy { it.oneId }
                    // Clearing and adding in the same collect replaces the whole list. Only
                    // duplicates within the page are removed, since older items are discarded.
                    stateList.clear()
                    stateList.addAll(uniqueList)

                    setStateRequestLoading(false)
                    setStateInitLoading(false)
                    setStateLoadDone(!data.hasMore)
                }
        }
    }

    fun setStateInitLoading(loading: Boolean) {
        stateInitLoading.value = loading
    }

    fun setStateRequestLoading(loading: Boolean) {
        stateRequestLoading.value = loading
    }

    fun setStateLoadLoading(loading: Boolean) {
        stateLoadLoading.value = loading
    }

    fun setStateLoadDone(loading: Boolean) {
        stateLoadDone.value = loading
    }

}
