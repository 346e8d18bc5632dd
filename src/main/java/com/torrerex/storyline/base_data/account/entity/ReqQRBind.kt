/*
 * Holds a required user id plus nullable share path, string payload map and action type.
 */
package com.torrerex.storyline.base_data.account.entity

data class ReqQRBind(
    val userId: Long,
    val sharePath: String?,
    val payload: Map<String, String>?,
    val actionType: String?
)
