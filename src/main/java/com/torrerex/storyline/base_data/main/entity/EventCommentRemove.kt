/*
 * Pairs a string id with a single comment entity; instances compare by identity, not by value.
 */
package com.torrerex.storyline.base_data.main.entity

import com.torrerex.storyline.base_data.video.entity.CommentEntity

class EventCommentRemove(
    val oneId: String,
    val commentEntity: CommentEntity
)
