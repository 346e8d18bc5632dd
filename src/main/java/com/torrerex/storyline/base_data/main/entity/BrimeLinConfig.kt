package com.torrerex.storyline.base_data.main.entity

/**
 * 进度彩蛋配置
 */
data class BrimeLinConfig(
    val activityName: String,
    val startTime: Long,
    val endTime: Long,
    val progressBarAppearTime: Int,
    val progressBarEndTime: Int,
    val eggNodes: List<BrimeLinNode>,
    val rewardListUrl: String? = null,
    val highestRewardIcon: String? = null,
)
