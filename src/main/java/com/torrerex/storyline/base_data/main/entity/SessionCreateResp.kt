/*
 * Carries a session reply; every field is nullable and defaults to null.
 */
package com.torrerex.storyline.base_data.main.entity

data class SessionCreateResp(
    val sessionId: String? = null,
    val serverEphemeralPublicKey: String? = null,
    val timestamp: Long? = null
)
