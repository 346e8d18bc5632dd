package brimelin

/**
 * The stretch of the drama's timeline that one egg's track fills, in milliseconds.
 */
data class ProgressSegment(
    val startMs: Long,
    val endMs: Long
)
