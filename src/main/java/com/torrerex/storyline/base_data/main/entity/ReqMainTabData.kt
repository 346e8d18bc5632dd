package com.torrerex.storyline.base_data.main.entity

/**
 * @description 首页：Tab 数据请求参数
 */
data class ReqMainTabData(
    val userId: Long,
    val deviceId: String,
    val cpu: String,
    val memory: Double,
    val coldStartCount: Long,
    val hasPlayRecord: Boolean,
    val oneId: String? = null,
)
