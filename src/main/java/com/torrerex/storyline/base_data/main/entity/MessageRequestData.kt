/*
 * Carries request fields that all default to null, so a caller can set any subset by name.
 */
package com.torrerex.storyline.base_data.main.entity

data class MessageRequestData(
    val userId: Long? = null,
    val id: String? = null,
    val type: Int? = null,
    val page: Int? = null,
    val pageSize: Int? = null
)
