/*
 * Login payload: token and deviceId are required, while the WeChat profile fields default to null
 * when omitted.
 */
package com.torrerex.storyline.base_data.account.entity

data class ReqLoginToken(
    val token: String,
    val deviceId: String,
    val wechatAvatar: String? = null,//微信头像
    val wechatNickname: String? = null,//微信昵称
    val wechatOpenId: String? = null,
    val wechatUnionId: String? = null,
)
