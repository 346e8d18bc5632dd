/*
 * Paged query for a user's collected items, scoped by device.
 */
package com.torrerex.storyline.base_data.main.entity

data class CollectGetReqData(
    val page: Int,
    val pageSize: Int,
    val userId: Long,
    val deviceId: String
)
