package com.torrerex.storyline.base_data.main.entity

/**
 * 进度
 */
data class BrimeLinProgress(
    val maxEggIndex: Int,
    val reachedEggIndices: Set<Int>
)
