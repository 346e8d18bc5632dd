/*
 * Collector for load-more pages: it appends only videos whose oneId is not yet in payOneId, sorted
 * by LatestUpdateComparator, then redraws the current tab and updates the loading flags.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO

import kotlinx.coroutines.flow.FlowCollector

internal class FilteredListCollector(private val viewModel: HistoryViewModel) :
    FlowCollector<List<ShortVideoVO>> {

    override suspend fun emit(value: List<ShortVideoVO>) {
        // The hash set makes each lookup constant time; duplicates within the incoming page itself
        // are not removed.
        val existingIds = viewModel.payOneId.map { it.oneId }.toHashSet()
        val filtered = value.filter { !existingIds.contains(it.oneId) }
        viewModel.payOneId.addAll(filtered.sortedWith(LatestUpdateComparator()))
        viewModel.updateStateList(viewModel.tabIndexState)
        viewModel.stateLoadLoading = false
        // Done is judged on the raw page, so a page made only of duplicates leaves done false.
        viewModel.stateLoadDone = value.isEmpty()
    }
}
