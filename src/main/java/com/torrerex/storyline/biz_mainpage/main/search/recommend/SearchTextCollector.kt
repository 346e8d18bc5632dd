/*
 * Watches the query text and leaves results mode once the text differs from the keyword the
 * results were searched for.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import kotlinx.coroutines.flow.FlowCollector

class SearchTextCollector(
    private val model: SearchRecommendViewModel
) : FlowCollector<CharSequence> {
    suspend fun handleQueryChange(query: CharSequence) {
        // Text equal to the keyword keeps the results, e.g. when the same keyword is emitted
        // again.
        if (model.isShowingResults && query.toString() != model.searchKeyword) {
            model.isShowingResults = false
        }
    }
    override suspend fun emit(value: CharSequence) {
        handleQueryChange(value)
    }
}
