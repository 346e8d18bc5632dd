/*
 * Loads the rank title list into an observable list for Compose and exposes the loading flag,
 * error message and network status as snapshot state. requestList checks connectivity first and
 * does nothing when offline or while a load is already running. On success it replaces the list
 * and clears the loading flag. On failure it waits one second, then sets a fixed error message and
 * clears loading, leaving the previous list in place.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.drama.repository.DramaRepository
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.storyline.base_data.main.entity.RankIndex
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class RankTitleListViewModel(
    private val repository: DramaRepository = DramaRepository()
) : ViewModel() {

    val stateList: SnapshotStateList<RankIndex> = mutableStateListOf()
    private val loadingState = mutableStateOf(false)
    private val errorMsgState = mutableStateOf<String?>(null)
    /**
     * Read once at construction, then refreshed at the start of every requestList call.
     */
    var isNetworkConnectedState: MutableState<Boolean> = mutableStateOf(NetworkUtils.isConnected())

    var stateErrorMsg: String?
        get() = errorMsgState.value
        set(value) {
            errorMsgState.value = value
        }

    var stateLoading: Boolean
        get() = loadingState.value
        set(value) {
            loadingState.value = value
        }

    private fun isLoading() = stateLoading

    private fun loading(state: Boolean) {
        stateLoading = state
    }

    fun requestList() {
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        if (!isNetworkConnectedState.value || isLoading())
            return

        // Clears any earlier error so it is not shown while the new request runs.
        stateErrorMsg = null
        loading(true)

        viewModelScope.launch {
            repository.getTitleList()
                .catch {
                    // This runs before the loading flag is cleared, so loading stays true for
                    // about a second after a failure and the message appears only after that.
                    delay(1000)
                    stateErrorMsg = "网络异常，请刷新重试"
                    loading(false)
                }
                .collect { data ->
                    stateList.run {
                        clear()
                        addAll(data)
                    }
                    loading(false)
                }
        }
    }
}
