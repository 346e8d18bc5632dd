package com.torrerex.storyline.base_data.video.entity

/**
 * 榜单信息数据类
 * 
 * 用于存储榜单信息，包括榜单名称、编码、当前排名、排名变化和更新时间
 * 
 * @param rankType 榜单名称
 * @param rankTypeCode 榜单编码，用于区分不同类型的榜单
 * @param currentRank 当前排名
 * @param rankChange 排名变化
 * @param updateTime 排名更新时间
 */
data class RankInfoEntity(
    val rankType: String?,        // 榜单名称
    val rankTypeCode: Int?,       // 榜单编码
    val currentRank: Int?,        // 当前排名
    val rankChange: Int?,         // 排名变化
    val updateTime: Long?         // 更新时间
)
