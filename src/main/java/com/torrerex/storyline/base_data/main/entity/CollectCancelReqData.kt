/*
 * Request body cancelling a single oneId and episodeId pair for a user.
 */
package com.torrerex.storyline.base_data.main.entity

data class CollectCancelReqData(
    val oneId: String,
    val episodeId: String,
    val userId: Long
)
