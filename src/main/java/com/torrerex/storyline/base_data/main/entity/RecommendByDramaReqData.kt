/*
 * Bundles deviceId, a nullable userId, oneId and an optional session event list.
 */
package com.torrerex.storyline.base_data.main.entity

data class RecommendByDramaReqData(
    val deviceId: String,
    val userId: String?,
    val oneId: String,
    val sessionHistory: List<SessionEvent>? = null,
)
