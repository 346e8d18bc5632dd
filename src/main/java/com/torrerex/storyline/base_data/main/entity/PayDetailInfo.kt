/*
 * Immutable value of ten fields, all nullable, so callers must handle any of them being absent.
 */
package com.torrerex.storyline.base_data.main.entity

data class PayDetailInfo(
    val latestPayInfo: String?,
    val latestPayUIcon: String?,
    val payChannel: List<Int>?,
    val oneId: String?,
    val showEpisodePlayOrder: Int?,
    val price: String?,
    val agreedAddress: String?,
    val agreedName: String?,
    val windowLeftText: String?,
    val priceBottomText: String?,
)
