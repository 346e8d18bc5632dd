package com.torrerex.storyline.base_data.account.entity

/** Body of the uninstall feedback: who sent it and the chosen reasons, joined with commas. */
data class UnInstallFeedback(
    val userId: String?,
    val deviceId: String?,
    val reason: String
)
