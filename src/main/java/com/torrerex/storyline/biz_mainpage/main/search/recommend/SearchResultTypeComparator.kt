/*
 * Orders search results by ascending type, so lower type numbers come first.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import com.torrerex.storyline.base_data.search.SearchResult

class SearchResultTypeComparator : Comparator<SearchResult> {
    override fun compare(a: SearchResult, b: SearchResult): Int = compareValues(a.type, b.type)
}
