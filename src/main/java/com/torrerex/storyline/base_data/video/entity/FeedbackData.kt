package com.torrerex.storyline.base_data.video.entity

/**
 * 内容反馈上传的数据实体类
 */
data class FeedbackData(
    val oaid: String?,
    val userId: String?,
    val deviceId: String?,
    val oneId: String?,
    val feedbackType: String?,
    val feedbackContent: String?,
    val imagesUrl: List<String>?,  //图片路径集合
    val vertPoster: String?,
    val batchFeedback: List<FeedbackItem>? = null,
    val feedChannel: Int = 0
)
