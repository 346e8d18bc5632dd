/*
 * Pairs a user with a target user; the follow flag defaults to null when omitted.
 */
package com.torrerex.storyline.base_data.main.entity

data class UserReqData(
    val userId: Long,
    val targetUserId: Long,
    val follow: Boolean? = null
)
