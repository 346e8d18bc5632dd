/*
 * Bundles a userId, a cpId and a follow flag, all required and non-null.
 */
package com.torrerex.storyline.base_data.main.entity

data class BrandFollowReqData(
    val userId: String,
    val cpId: Long,
    val follow: Boolean,
)
