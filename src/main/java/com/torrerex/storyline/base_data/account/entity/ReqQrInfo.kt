package com.torrerex.storyline.base_data.account.entity

/***
 *扫码登录
 */
data class ReqQrInfo(
    val userId: Long,
    val actionType: String

)
