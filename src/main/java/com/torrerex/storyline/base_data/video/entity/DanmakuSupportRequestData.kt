/*
 * Groups the episode, user and review id with a support flag for a danmaku request.
 */
package com.torrerex.storyline.base_data.video.entity

data class DanmakuSupportRequestData(
    val episodeOneId: String,
    val userId: Long,
    val reviewId: String,
    val support: Boolean,
)
