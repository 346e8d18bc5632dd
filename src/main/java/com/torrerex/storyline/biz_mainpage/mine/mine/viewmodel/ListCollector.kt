/*
 * Each emitted list replaces the CollectViewModel's allItems, rebuilds its state list for the
 * current tab and clears the loading flag.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

internal class ListCollector(private val viewModel: CollectViewModel) :
    FlowCollector<List<ShortVideoVO>> {
    override suspend fun emit(value: List<ShortVideoVO>) {
        collectList(value)
    }

    suspend fun collectList(list: List<ShortVideoVO>) {
        // Clearing before addAll makes each emission a full replacement, not an append.
        viewModel.allItems.clear()
        viewModel.allItems.addAll(list)
        viewModel.updateStateList(viewModel.tabIndexState)
        viewModel.stateRequestLoading = false
        // An empty list, including one from EmptyListEmitter, sets stateLoadDone.
        viewModel.stateLoadDone = list.isEmpty()
    }
}
