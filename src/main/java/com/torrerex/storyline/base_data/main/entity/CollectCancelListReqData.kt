/*
 * Request body naming several oneIds to cancel for one user and device.
 */
package com.torrerex.storyline.base_data.main.entity

data class CollectCancelListReqData(
    val userId: Long,
    val deviceId: String,
    val oneIds: List<String>
)
