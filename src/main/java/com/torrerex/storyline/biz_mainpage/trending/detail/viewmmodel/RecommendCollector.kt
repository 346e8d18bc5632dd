/*
 * Appends each emitted recommendation batch to the view model's item list and clears its loading
 * flag.
 */
package com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel

import android.util.Log
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import kotlinx.coroutines.flow.FlowCollector

class RecommendCollector(private val model: DramaDetailActViewModel) : FlowCollector<List<HomeListV2Item>> {

    suspend fun handleRecommendList(list: List<HomeListV2Item>) {
        // The flag is cleared before the empty check, so an empty batch still ends loading and
        // only logs a warning.
        model.stateRequestLoadingRecommend = false
        if (list.isEmpty()) {
            Log.w(model.TAG, "requestRecommendVideoList: no data")
            return
        }
        model.items.addAll(list)
    }

    override suspend fun emit(value: List<HomeListV2Item>) {
        handleRecommendList(value)
    }
}
