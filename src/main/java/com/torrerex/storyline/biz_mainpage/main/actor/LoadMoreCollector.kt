/*
 * Merges one further page of followers into the view model's list, sets each item's follow state
 * and ends the more-loading phase; an empty page marks the list done.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import androidx.compose.runtime.mutableStateOf
import com.torrerex.storyline.base_data.main.entity.FollowerItem
import kotlinx.coroutines.flow.FlowCollector

class LoadMoreCollector(
    private val viewModel: FollowActorsViewModel
) : FlowCollector<List<FollowerItem>> {
    override suspend fun emit(value: List<FollowerItem>) {
        handleLoadMoreResult(value)
    }

    private suspend fun handleLoadMoreResult(tempList: List<FollowerItem>) {
        if (tempList.isNotEmpty()) {
            tempList.forEach { data ->
                // Follow status 2 and 4 count as followed, any other as not followed
                data.isFollowState = mutableStateOf(
                    data.followStatus == 2 || data.followStatus == 4
                )
            }

            // Only items whose userId is not already in the list are appended; two items with the
            // same id in one page are both kept.
            viewModel.items.addAll(
                tempList.filter {
                    !viewModel.items.any { follower ->
                        follower.userId == it.userId
                    }
                }
            )
        }

        viewModel.stateMoreLoading = false
        // Done only when the page came back empty; a page made entirely of duplicates still counts
        // as not done.
        viewModel.stateMoreDone = tempList.isEmpty()
    }
}
