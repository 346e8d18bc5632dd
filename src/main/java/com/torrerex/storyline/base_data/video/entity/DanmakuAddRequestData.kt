/*
 * Immutable value carrying episode, user, time and content for a danmaku add request, with every
 * field required.
 */
package com.torrerex.storyline.base_data.video.entity

data class DanmakuAddRequestData(
    val episodeOneId: String,
    val userId: Long,
    val time: Long,
    val content: String,
)
