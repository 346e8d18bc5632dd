package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

/**
 * Appends every emitted set to the history state; nothing here clears it first, so repeated
 * emissions accumulate.
 */
class HistoryAddCollector(
    private val viewModel: SearchRecommendViewModel
) : FlowCollector<Set<ShortVideoVO>> {
    override suspend fun emit(value: Set<ShortVideoVO>) {
        viewModel.historyListState.addAll(value)
    }
}
