/*
 * Identifies the user and device when requesting preference types.
 */
package com.torrerex.storyline.base_data.account.entity

data class ReqPerType(//偏好类型
    val userId: Long,
    val deviceId: String,
)
