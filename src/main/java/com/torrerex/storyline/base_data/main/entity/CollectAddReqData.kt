/*
 * Groups oneId, episodeId, userId, episodeNumber and deviceId, all required, with userId typed as
 * Long rather than String as in BrandFollowReqData.
 */
package com.torrerex.storyline.base_data.main.entity

data class CollectAddReqData(
    val oneId: String,
    val episodeId: String,
    val userId: Long,
    val episodeNumber: Int,
    val deviceId: String,
)
