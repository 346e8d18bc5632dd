package com.torrerex.storyline.base_data.video.entity

/**
 * 点赞/取消点赞影评
 */
data class SupportSelriTroRequestData (
    /**
     * 作品ID
     */
    val oneId: String?,
    /**
     * 评论的ID
     */
    val reviewId: String?,
    /**
     * 用户的Id
     */
    var userId: Long?,
    /**
     * 是否为点赞
     */
    var support: Boolean
)
