/*
 * Holds the user id and device id sent when logging out.
 */
package com.torrerex.storyline.base_data.account.entity

data class ReqLogout(//退出登录 参数
    val userId: Long,
    val deviceId: String,
)
