package com.torrerex.storyline.base_data.account.entity

/**
 * 刷新令牌
 */
data class ReqRefreshToken(
    val userId: Long,
    val deviceId: String
)
