/*
 * Immutable paging request holding a page number and a page size.
 */
package com.torrerex.storyline.base_data.main.entity

data class NewDramaReqData(
    val page: Int,
    val pageSize: Int,
)
