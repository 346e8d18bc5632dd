package com.torrerex.storyline.base_data.main.entity

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 粉丝数据
 */
data class FollowerItem(
    val userId: Long,//粉丝id
    val userName: String?,//粉丝名称
    val avatarUrl: String?,//粉丝头像
    val followStatus: Int?,//关注状态
    val followTime: Long?,//关注时间
    val userType: Int?,//用户类型
    val userStatus: Int?,//用户状态
    val avatarFrame: String? = null,//头像框
    val identifyType: Int? = null,//认证类型
    val identifyLevel: Int? = null,//认证等级
) {
    /**
     * 关注状态，只用于更新列表item view
     * true:已关注 false:未关注
     */
    var isFollowState: MutableState<Boolean> = mutableStateOf(false)
}
