/*
 * Carries paging, user, device, session-history and refresh fields; each defaults to null, so
 * callers may leave any of them out.
 */
package com.torrerex.storyline.base_data.main.entity

data class HomeV2ReqData(
    val page: Int? = null,
    val pageSize: Int? = null,
    val userId: String? = null,
    val deviceId: String? = null,
    val sessionHistory: List<SessionEvent>? =null,
    val refreshCount: Int? = null,
    val requestType: Int? = null
)
