package com.torrerex.storyline.biz_mainpage.festival.invitation

import androidx.annotation.Keep

/**
 * 发起助力请求
 */
@Keep
data class FissionAssistRequest(
    val userId: String,
    val inviteCode: String,
    val deviceId: String? = null
)
