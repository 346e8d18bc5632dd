/*
 * Replaces the view model's follower list with a first-page result, sets each item's follow state,
 * then ends the loading state.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import androidx.compose.runtime.mutableStateOf
import com.torrerex.storyline.base_data.main.entity.FollowerItem
import kotlinx.coroutines.flow.FlowCollector

class RequestFollowActorsCollector(
    private val viewModel: FollowActorsViewModel
) : FlowCollector<List<FollowerItem>> {
    override suspend fun emit(value: List<FollowerItem>) {
        handleRequestResult(value)
    }

    private suspend fun handleRequestResult(tempList: List<FollowerItem>) {
        if (tempList.isNotEmpty()) {
            tempList.forEach { data ->
                // Follow status 2 and 4 count as followed, any other as not followed
                data.isFollowState = mutableStateOf(
                    data.followStatus == 2 || data.followStatus == 4
                )
            }
            // The list is cleared only when new items arrived, so an empty result keeps the old
            // items but marks loading more as done.
            viewModel.items.clear()
            viewModel.items.addAll(tempList)
        }
        viewModel.isLoading.value = false
        viewModel.stateMoreDone = tempList.isEmpty()
    }
}
