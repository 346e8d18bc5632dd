/*
 * Result of a clipboard check: a validity flag plus optional inviter and activity details,
 * defaulting to false or null.
 */
package com.torrerex.storyline.biz_mainpage.festival.invitation

import androidx.annotation.Keep

@Keep
data class CheckClipboardResult(
    val valid: Boolean = false,
    val inviterId: String? = null,
    val inviteCode: String? = null,
    val inviterNickname: String? = null,
    val inviterAvatar: String? = null,
    val activityUrl: String? = null,
    val activityDesc: String? = null
)
