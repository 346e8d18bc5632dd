package com.torrerex.storyline.base_data.account.entity

/**
 * 请求验证码
 */
data class ReqSendCode(
    val phone: String,
    val deviceId: String
)
