/*
 * Generic response envelope pairing a status code and message with an optional expId and a
 * nullable payload of type T.
 */
package com.torrerex.storyline.base_data.net

data class ApiResponse<T>(
    val code: Int,
    val msg: String,
    val expId: String?,
    val data: T?
)
