/*
 * Replaces the tab's items with each emitted list after passing it to the view model, then
 * collapses the tab; when saveRankIndex is true, the emitted code is also stored as the rank
 * index.
 */
package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import com.torrerex.dependencies.utils.SettingUtils
import kotlinx.coroutines.flow.FlowCollector
import app.tab.TabState

class ReplaceItemsCollector(
     val tabState: TabState,
     val model: HomeTabContentViewModel,
     val saveRankIndex:Boolean
) : FlowCollector<Pair<Int, List<Any?>>> {

    override suspend fun emit(value: Pair<Int, List<Any?>>) {
        val (code, items) = value
        // Because the list is cleared first, an empty emission leaves the tab with no items.
        tabState.items.clear()

        model.processWatchedHistory(items)

        tabState.items.addAll(items)

        if(saveRankIndex){
            model.rankListIndex = code
            SettingUtils.put("rank_list_index", model.rankListIndex)
        }
        tabState.expanded = false

        tabState.loadingMore = items.isEmpty() // 如果返回空数据，标记为无更多
    }
}
