/*
 * Carries a required cpId with optional userId, page and pageSize that default to null.
 */
package com.torrerex.storyline.base_data.main.entity

data class BrandDetailReqData(
    val cpId: Long,
    val userId: String? = null,
    val page: Int? = null,
    val pageSize: Int? = null,
)
