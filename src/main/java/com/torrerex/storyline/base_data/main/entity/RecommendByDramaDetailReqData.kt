/*
 * Carries an optional list of session events, null by default.
 */
package com.torrerex.storyline.base_data.main.entity

data class RecommendByDramaDetailReqData(
    val sessionHistory: List<SessionEvent>? = null
)
