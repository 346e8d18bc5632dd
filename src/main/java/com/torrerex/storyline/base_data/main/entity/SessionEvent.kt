/*
 * Holds one playback tracking event; all nine fields are required, non-null constructor
 * parameters.
 */
package com.torrerex.storyline.base_data.main.entity

data class SessionEvent(
    val ets: Long,
    val eventName: String,
    val oneId: String,
    val duration: Long,
    val itemPercent: Float,
    val content: String,
    val clickType: String,
    val episodeNumber: Int,
    val episodeId: String
)
