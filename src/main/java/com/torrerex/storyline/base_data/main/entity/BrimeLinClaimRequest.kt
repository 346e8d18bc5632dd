package com.torrerex.storyline.base_data.main.entity

/**
 * 进度彩蛋领取实体
 */
data class BrimeLinClaimRequest (
    val userId: String,
    val eggIndices: List<Int>
)
