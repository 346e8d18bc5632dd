package com.torrerex.storyline.base_data.account.entity

/**
 * 获取用户信息
 */
data class ReqUserInfo(
    val userId: Long
)
