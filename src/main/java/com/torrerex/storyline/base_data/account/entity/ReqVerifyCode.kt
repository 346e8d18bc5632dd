package com.torrerex.storyline.base_data.account.entity

/**
 * 短信登录验证码
 */
data class ReqVerifyCode(
    val phone: String,
    val smsCode: String,
    val deviceId: String,
    val wechatAvatar: String? = null,
    val wechatNickname: String? = null,
    val wechatOpenId: String? = null,
    val wechatUnionId: String? = null
)
