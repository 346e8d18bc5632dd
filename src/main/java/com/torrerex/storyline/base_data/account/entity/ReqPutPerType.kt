/*
 * Sends the user's chosen preference types, as UserInfo.Bean items, with ids.
 */
package com.torrerex.storyline.base_data.account.entity

data class ReqPutPerType(//偏好类型
    val userId: Long,
    val deviceId: String,
    val preferenceTypeList: List<UserInfo.Bean>,
)
