/*
 * Carries a user ID, a device ID and a list of history entries.
 */
package com.torrerex.storyline.base_data.main.entity

data class HistoryListReqData(
    val userId: Long,
    val deviceId: String,
    val list: List<HistoryListEntity>
)
