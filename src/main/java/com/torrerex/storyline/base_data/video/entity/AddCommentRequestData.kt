/*
 * Request body for posting a comment on an episode. Only the user fields are var, so they can be
 * set after the object is built.
 */
package com.torrerex.storyline.base_data.video.entity

data class AddCommentRequestData(
    val oneId: String?, // 剧id
    val episodeId: String?, // 集id
    val reviewId: String?, //评论id
    val content: String?,  // 内容
    var userId: Long?,
    var userName: String?,
    var userIcon: String?,
    val episodeUrl: String?,  // 剧集的url
    val episodeTitle: String?, //剧集名称
    val location: String?, //位置，例：北京
    val picList: List<String>?,  // 图片列表
    val emojiList: List<String>?,  // emoji列表
)
