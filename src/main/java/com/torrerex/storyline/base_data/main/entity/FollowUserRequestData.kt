package com.torrerex.storyline.base_data.main.entity

/**
 * 关注用户的请求体
 */
data class FollowUserRequestData(
    val userId: Long,//当前用户id
    val targetUserId: Long,//要操作用户id
    val follow: Boolean,//是否关注 true:关注 false:取消关注
)
