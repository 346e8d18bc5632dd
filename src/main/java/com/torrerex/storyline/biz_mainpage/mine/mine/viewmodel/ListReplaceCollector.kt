/*
 * Collector for a fresh first page: it replaces payOneId wholesale, redraws the current tab and
 * clears the request flag.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import kotlinx.coroutines.flow.FlowCollector

internal class ListReplaceCollector(private val viewModel: HistoryViewModel) :
    FlowCollector<List<ShortVideoVO>> {

    override suspend fun emit(value: List<ShortVideoVO>) {
        // Clearing first drops stale entries, so a refresh never mixes old and new pages.
        viewModel.payOneId.clear()
        viewModel.payOneId.addAll(value)
        viewModel.updateStateList(viewModel.tabIndexState)
        viewModel.stateRequestLoading = false
        // An empty first page sets done at once.
        viewModel.stateLoadDone = value.isEmpty()
    }
}
