package com.torrerex.storyline.biz_mainpage.festival.invitation

import androidx.annotation.Keep

/**
 * 发起助力响应
 */
@Keep
data class FissionAssistResult(
    val success: Boolean = false,
    val assistType: Int? = null,
    val rewardChance: Int? = null,
    val inviterNickname: String? = null
)
