/*
 * Value-compared holder of four nullable strings; any may be absent.
 */
package com.torrerex.storyline.base_data.video.entity

data class HotComment(
    val documents: String?,
    val hcDesc: String?,
    val hcIcon: String?,
    val reviewId: String?
)
