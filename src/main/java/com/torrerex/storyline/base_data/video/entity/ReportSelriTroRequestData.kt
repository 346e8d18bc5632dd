/*
 * Holds the fields sent when reporting content; of these, only userId can be reassigned.
 */
package com.torrerex.storyline.base_data.video.entity

data class ReportSelriTroRequestData(
    val oneId: String?,
    val reviewId: String?,
    var userId: Long?,
    val reasons: String
)
