/*
 * Holds one page of history items with paging counts; every field, including the list, is
 * nullable.
 */
package com.torrerex.storyline.base_data.main.entity

data class HistoryRespData(
    val totalPage: Int?,
    val currentPage: Int?,
    val currentPageSize: Int?,
    val totalCount: Int?,
    val data : MutableList<HistoryRespDataItem>?,
    val timestamp: Int?,


)
