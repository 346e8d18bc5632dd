/*
 * Immutable value naming the episode, user and reviewId for a danmaku delete request.
 */
package com.torrerex.storyline.base_data.video.entity

data class DanmakuDeleteRequestData(
    val episodeOneId: String,
    val userId: Long,
    val reviewId: String,
)
