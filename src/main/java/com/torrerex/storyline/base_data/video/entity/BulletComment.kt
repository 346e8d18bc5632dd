/*
 * Holds all-nullable bullet-comment fields, convertible to a CommentEntity once a video id is
 * supplied.
 */
package com.torrerex.storyline.base_data.video.entity

data class BulletComment(
    val documents: String?,
    val hcDesc: String?,
    val hcIcon: String?,
    val reviewId: String?,
    val icon: String?
)

/**
 * The bullet itself holds no video id, so the caller must pass one.
 */
fun BulletComment.toCommentEntity(videoId: String): CommentEntity =
    CommentEntity.fromBulletDTO(this, videoId)
