package com.torrerex.storyline.base_data.account.entity

/**

修改昵称
 */
data class ReqNikeName(// 修改昵称
    val deviceId: String,
)
