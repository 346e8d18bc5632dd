package brimelin

/**
 * 进度彩蛋配置的对外状态。
 */
data class BrimeLinState(
    val enabled: Boolean = false,
    val visible: Boolean = false,
    val elapsedInDramaMs: Long = 0L,
    val displayProgressMs: Long = 0L,
    val nodeTimelineOffsetMs: Long = 0L,
    val endTimeMs: Long = 0L,
    val reachedEggIndices: Set<Int> = emptySet(),
    val nextEggIndex: Int? = null,
    val remainingToNextEggMs: Long? = null,
    val completed: Boolean = false,
    val segmentBounds: List<ProgressSegment> = emptyList()
)
