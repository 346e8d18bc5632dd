/*
 * Appends a page of short videos to the view model's list, skipping any oneId already listed or
 * repeated within the page.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import kotlinx.coroutines.flow.FlowCollector

class StateListCollector(
    private val viewModel: SearchRecommendViewModel
) : FlowCollector<List<ShortVideoVO>> {
    override suspend fun emit(value: List<ShortVideoVO>) {
        val existingIds = viewModel.stateList.map { it.oneId }.toHashSet()
        // E.g. page ids [1, 1, 2] with 2 already listed add one item with id 1. A page adding
        // nothing sets stateLoadDone true.
        val newList = value.distinctBy { it.oneId }.filter { it.oneId !in existingIds }
        viewModel.stateList.addAll(newList)
        viewModel.stateLoadDone = newList.isEmpty()
        viewModel.stateLoadLoading = false
    }
}
