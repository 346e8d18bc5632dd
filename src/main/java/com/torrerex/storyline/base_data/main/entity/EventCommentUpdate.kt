/*
 * Pairs a comment entity with an integer comment count, both read-only and non-null.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.CommentEntity

class EventCommentUpdate(
    val commentEntity: CommentEntity,
    val commentCount: Int
)
