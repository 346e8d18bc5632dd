package com.torrerex.storyline.base_data.account.entity

/**
 * 编辑资料
 */
data class ReqUpdate(
    val userId: Long,
    val userName: String,
    val avatarUrl: String,
    val userInfo: String,
    val gender: Int
)
