/*
 * Holds Compose state for a short play's expert appraisals and their video detail, fetched in
 * pages of 10 from CommentRepository. init stores the oneId and calls requestList, which loads
 * page 1 and replaces the list and the detail. loadList appends later pages. Vote events from
 * EventBus update the detail's score when their oneId matches.
 */
package com.torrerex.storyline.biz_mainpage.main.comment.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.storyline.base_data.main.entity.ExpertAppraisalItem
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import app.selritro.SelriTroVoteEvent
import app.device.AppHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import comment.data.CommentRepository

class ShortPlayCommentsViewModel(
    private val repository: CommentRepository = CommentRepository(),
) : ViewModel() {

    private val pageSize = 10
    /**
     * Last page requested: requestList resets it to 1, and each loadList advances it before
     * fetching.
     */
    private var page = 1
    private var oneId = ""

    fun init(oneId: String) {
        this.oneId = oneId
        requestList()
    }

    var stateRequestLoading by mutableStateOf(false)
    var stateLoadLoading by mutableStateOf(false)
    var stateLoadDone by mutableStateOf(false)
    var stateChange by mutableStateOf(false)
    val stateList = mutableStateListOf<ExpertAppraisalItem>()
    var isNetworkConnectedState: MutableState<Boolean> = mutableStateOf(NetworkUtils.isConnected())
    var stateVideoDetailResult by mutableStateOf<ShortPlayCommentDetailVO?>(null)

    fun loadList() {
        // Skips while a reload or another page load is running, or once an empty page has ended
        // paging.
        if (stateRequestLoading || stateLoadLoading || stateLoadDone) {
            return
        }
        stateLoadLoading = true
        viewModelScope.launch {
            // With page at 1, this requests page 2; on failure the counter returns to 1 unless
            // another call has changed it since.
            val requestedPage = ++page
            // On failure the flags clear only after one second, so loadList stays blocked during
            // that time.
            repository.fetchExpertAppraisals(oneId, requestedPage, pageSize)
                .catch { delay(1_000); if (page == requestedPage) page--; stateLoadLoading = false }
                .collect { data ->
                    if (data.expertAppraisalList.isEmpty()) {
                        stateLoadLoading = false
                        // Later loadList calls return at once until requestList resets this flag.
                        stateLoadDone = true
                    } else {
                        stateList.addAll(data.expertAppraisalList)
                        stateLoadLoading = false
                        stateLoadDone = data.expertAppraisalList.isEmpty()
                    }
                }
        }
    }

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }


    fun requestList() {
        // The connectivity state is refreshed even when the request is skipped.
        isNetworkConnectedState.value = NetworkUtils.isConnected()
        if (!isNetworkConnectedState.value || stateRequestLoading) {
            return
        }
        stateRequestLoading = true
        viewModelScope.launch {
            repository.fetchExpertAppraisals(
                oneId, 1.also {
                    page = it
                }, pageSize
            )
                .catch { delay(1_000); stateRequestLoading = false; stateChange = false }
                .collect { data ->
                    stateList.clear()
                    stateList.addAll(data.expertAppraisalList)
                    // Wraps the score in observable state, using 0 when it is null, so vote events
                    // can change it in place.
                    data.shortVideoDetail.weiguanScoreState = mutableIntStateOf(data.shortVideoDetail.weiguanScore ?: 0)
                    stateVideoDetailResult = data.shortVideoDetail
                    stateRequestLoading = false
                    stateChange = false
                    stateLoadDone = data.expertAppraisalList.isEmpty()
                }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateBanner(event: SelriTroVoteEvent) {
        // Runs on the main thread, and ignores events that arrive before any detail has loaded.
        stateVideoDetailResult?.let {
            if (it.oneId == event.oneId) {
                it.weiguanScoreState.intValue = AppHelper.calcPercent(
                    event.supportCount,
                    event.unSupportCount,
                    event.defaultSupportCount
                )
                it.weiguanScore = it.weiguanScoreState.intValue
            }
        }
    }
}
