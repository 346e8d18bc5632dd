/*
 * Holds paging, device and user fields plus optional filters; ref defaults to 1, and the other
 * optional fields default to null.
 */
package com.torrerex.storyline.base_data.main.entity

data class RecommendReqData(
    val page: Int,
    val pageSize: Int,
    val deviceId: String,
    val userId: String,
    val ref: Int = 1,
    val strategy: String? = null,
    val sessionHistory: List<SessionEvent>? = null,
    val requestType: Int? = null,
    val categoryType: Int? = null,
)
