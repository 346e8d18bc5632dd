package com.torrerex.storyline.base_data.video.entity

/**
 * 收藏评价请求数据实体类
 */
data class FilmCommentRequestData(
    val reviewId: String?,
    val oneId: String?,
    val feat: Boolean, //true:收藏，false:取消收藏
    val userId: String?,
    val sourceUserId: Long?
)
