/*
 * Groups the episode, user, review id and reason for a danmaku report request.
 */
package com.torrerex.storyline.base_data.video.entity

data class DanmakuReportRequestData(
    val episodeOneId: String,
    val userId: Long,
    val reviewId: String,
    val reason: String,
)
