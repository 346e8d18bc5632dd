/*
 * Adds each emitted page of items to the end of the tab's list after passing it to the view model,
 * then clears the refreshing flag; the Int code goes unused.
 */
package com.torrerex.storyline.biz_mainpage.main.main.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import app.tab.TabState

class AppendItemsCollector(
    val model: HomeTabContentViewModel,
    val tabState: TabState
) : FlowCollector<Pair<Int, List<Any?>>> {

    override suspend fun emit(value: Pair<Int, List<Any?>>) {
        val (code, items) = value

        model.processWatchedHistory(items)

        tabState.items.addAll(items)
        tabState.refreshing = false
        tabState.loadingMore = items.isEmpty() // 如果返回空数据，标记为无更多
    }
}
