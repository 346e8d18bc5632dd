/*
 * Review request with text, pictures and a vote score. Only userId can change after construction.
 */
package com.torrerex.storyline.base_data.video.entity

data class AddSelriTroRequestData(
    val oneId: String?,
    val content: String?,
    var userId: Long?,
    val reviewId: String?,   // 影评id
    val picList: List<String>?,  // 图片
    val vote: Int?  // 评分
)
