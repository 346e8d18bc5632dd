package com.torrerex.storyline.base_data.main.entity

/**
 * Body of the unlock and payment-page requests: the user (0 when logged out) and the drama.
 */
data class UnlockData(
    val userId: Long,
    val oneId: String
)
