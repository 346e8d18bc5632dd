package com.torrerex.storyline.base_data.main.entity

/**
 * 进度彩蛋子节点
 */
data class BrimeLinNode(
    val triggerTime: Int,
    val giftName: String,
    val giftImg: String
)
