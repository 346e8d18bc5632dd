/*
 * Holds a required userId, while cpId, page and pageSize are nullable but default to zero rather
 * than null.
 */
package com.torrerex.storyline.base_data.main.entity

data class BrandDramasReqData(
    val userId:String,
    val cpId: Long? = 0L,
    val page: Int? = 0,
    val pageSize: Int? = 0,
)
