/*
 * Groups an episode id, a user id, and start and step values for a danmaku request.
 */
package com.torrerex.storyline.base_data.video.entity

data class DanmakuRequestData(
    val episodeOneId: String,
    val userId: Long,
    val start: Long,
    val step: Long,
)
