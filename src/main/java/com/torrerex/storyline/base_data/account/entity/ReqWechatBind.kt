package com.torrerex.storyline.base_data.account.entity

/**
 * 微信绑定
 */
data class ReqWechatBind(
    val openId: String,
    val unionId: String?,
    val nickname: String?,
    val headImgUrl: String?,
)
