/*
 * Stores each emitted SearchPop in the view model. Only a non-null value marks it visible and
 * records a showing for this keyword with the frequency control. Null hides it.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.storyline.base_data.search.SearchPop
import app.torledex.TorleDexFrequencyControl
import kotlinx.coroutines.flow.FlowCollector

class TorleDexCollector(
    private val viewModel: SearchRecommendViewModel,
    private val keyword: String
) : FlowCollector<SearchPop?> {
    override suspend fun emit(value: SearchPop?) {
        viewModel.torleDexData = value
        if (value != null) {
            viewModel.torleDexVisible = true
            TorleDexFrequencyControl.onShown(keyword)
        } else {
            viewModel.torleDexVisible = false
        }
    }
}
