/*
 * Holds one message record: a source user's review or reply aimed at a target user and review,
 * with drama, poster, link, picture and emoji details and trade-notification fields; only status
 * and commentStatus are non-null.
 */
package com.torrerex.storyline.base_data.main.entity

/**
 * As a data class, equality and copy cover every constructor field, so changing the mutable status
 * or followStatus in place also changes equals and hashCode results.
 */
data class MessageEntity(
    val id: String?,
    val docId: String?,
    val shortDramaOneId: String?,
    val playOrder: Int?,
    val sourceReviewId: String?,
    val sourceUserId: Long?,
    val sourceUserName: String?,
    val sourceUserIcon: String?,
    val sourceContent: String?,
    val targetUserId: Long?,
    val targetUserName: String?,
    val targetUserIcon: String?,
    val targetReviewId: String?,
    val targetContent: String?,
    val createTime: Long?,
    val vertPoster: String?,
    var status: Int = 1,//0代表未读消息 1代表已读消息
    val type: Int?,
    val subType: Int?,
    val commentStatus: Int,//状态：-4 拉黑，-5封禁[关联的可以是评论（盖楼时），还有回复和回复对象]，-6 被删除，为0时才是正常状态
    val sourceAvatarFrame: String?,
    val sourceIdentifyType: Int?,
    val linkList: List<LinkItem>?,  //表达式跳转参数
    var followStatus: Int?, // 0：未关注，1：已关注，2：互关
    val userStatus: Int?,//当前用户的封禁状态 状态 1正常 4平台封禁 5 用户封禁
    val picList: List<String>?,
    val emojiList: List<String>?,
    val deepLinkIsClick: Int?, //套路深链是否点击过   0代表点击过 1代表未点击过
    val messagePicUrl: String?, //交易通知相关字段
    val messageDeeplink: String?, //交易通知相关字段
    val identifyLevel: Int?, //交易通知相关字段
    val sourceIdentifyLevel: Int?//交易通知相关字段
)
