package com.torrerex.storyline.base_data.main.entity

/**
 * 关注演员item数据
 */
data class FollowActorItem(
    val actorId: Long?,//演员id
    val actorName: String?,//演员名称
    val actorAvatar: String?,//演员头像
    val fans: Int?,//演员粉丝数量
    val followTime: Long?,//关注时间
    var follow: Boolean = true//是否关注，默认已关注
)
