/*
 * Appends each emitted set of history strings to the view model's history list without clearing
 * what is already there.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import kotlinx.coroutines.flow.FlowCollector

class HistoryAddCollector(
    private val viewModel: SearchRecommendViewModel
) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        viewModel.historyListState.addAll(value)
    }
}
