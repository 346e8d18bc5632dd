package com.torrerex.storyline.base_data.main.entity

/**
 * 等级与经验对应的实体
 */
data class LevelExpInfo(
    val level: Int?,    // 等级
    val minExp: Int?,     // 最小经验值
    val maxExp: Int?,     // 最大经验值
)
