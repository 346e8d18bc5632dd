/*
 * Groups the comment list's entry kinds under one sealed class, so a when over them can be
 * exhaustive.
 */
package com.torrerex.storyline.base_data.video.entity

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.UUID

sealed class CommentDisplayItem {
    data class Topic(
        val topicInfo: CommentTopicInfo,
        val userChoice: Int?,
        val shouldApplyLocalVoteAdjust: Boolean = false
    ) : CommentDisplayItem()

    data class Comment(val comment: CommentEntity) : CommentDisplayItem()

    /**
     * Visibility is Compose state, so changing its value recomposes readers in place.
     */
    data class Reply(
        val comment: CommentEntity,
        val reply: CommentReplyEntity,
        var visibility: MutableState<Boolean>
    ) : CommentDisplayItem()

    /**
     * The default id is a random UUID, so defaulted instances never compare equal.
     */
    data class Evaluate(
        val id: String = UUID.randomUUID().toString(),
        var isExpose: MutableState<Boolean> = mutableStateOf(false)
    ) : CommentDisplayItem()
}
