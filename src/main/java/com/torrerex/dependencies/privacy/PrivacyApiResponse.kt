/*
 * Generic wrapper holding a status code, a message and optional data.
 */
package com.torrerex.dependencies.privacy

data class PrivacyApiResponse<T>(
    val code: Int,
    val msg: String,
    val data: T?
)
