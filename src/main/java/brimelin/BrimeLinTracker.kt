/*
 * Tracks a playback-driven progress bar with ordered egg checkpoints. restore loads a config and
 * previously reached indices, advance moves elapsed time forward and returns newly crossed eggs
 * plus a one-time completion, and the other mutators mark eggs, reset elapsed time or re-anchor
 * the timeline. Every mutator works on the same private fields and then calls buildState to
 * rebuild the public snapshot. Until restore accepts a valid config, active stays false, so
 * advance returns an empty list and markEggsReached returns the current state unchanged.
 */
package brimelin

import com.torrerex.storyline.base_data.main.entity.BrimeLinConfig

/**
 * 维护进度彩蛋的配置和播放进度状态。
 *
 * 它只负责计算与状态推进，不直接发出副作用。
 */
class BrimeLinTracker {
    private var startTimeMs = 0L
    private var barEndTimeMs = 0L
    private var elapsedMs = 0L
    private var active = false
    private var completed = false
    /**
     * Shift added to the config times: startTimeMs for a fresh session with no reached eggs,
     * otherwise 0.
     */
    private var timelineOffsetMs = 0L
    private var baseEggTimesMs: List<Long> = emptyList()
    /**
     * baseEggTimesMs shifted by timelineOffsetMs; advance, markEggsReached and next-egg lookups
     * use these values.
     */
    private var eggTimesMs: List<Long> = emptyList()
    private val reachedEggIndices = mutableSetOf<Int>()

    var state: BrimeLinState = BrimeLinState()
        private set

    fun restore(
        config: BrimeLinConfig?,
        restoredReachedEggIndices: Set<Int>
    ): BrimeLinState {
        clear()
        if (config == null || !isValidConfig(config)) {
            return buildState()
        }

        startTimeMs = secondsToMillis(config.progressBarAppearTime)
        baseEggTimesMs = config.eggNodes.map { secondsToMillis(it.triggerTime) }
        reachedEggIndices += restoredReachedEggIndices.filter { it in baseEggTimesMs.indices }
        // Example: bar appears at 10s and the first egg is at 30s with nothing reached, so the
        // offset is 10000 and the egg fires at elapsed 40000. With any restored egg, the offset is
        // 0 and the egg fires at 30000.
        timelineOffsetMs = if (reachedEggIndices.isEmpty()) startTimeMs else 0L
        eggTimesMs = baseEggTimesMs.map { it + timelineOffsetMs }
        // Example: end 60s and offset 10000 give 60000 + 10000 + 5000 = 75000.
        barEndTimeMs = secondsToMillis(config.progressBarEndTime) + timelineOffsetMs + PROGRESS_BUFFER_MS
        active = true
        // If every egg was restored, completed is already true, so advance never emits Completed.
        completed = reachedEggIndices.size == eggTimesMs.size
        return buildState()
    }

    fun advance(deltaMs: Long): List<BrimeLinClaimedGift> {
        if (!active || deltaMs <= 0L) {
            return emptyList()
        }

        // Clamped to the bar end; once elapsed reaches it, buildState reports visible as false.
        elapsedMs = (elapsedMs + deltaMs).coerceAtMost(barEndTimeMs)
        val gifts = mutableListOf<BrimeLinClaimedGift>()
        // A large delta can pass several eggs, and each one is emitted in index order in the same
        // call.
        eggTimesMs.forEachIndexed { index, timeMillis ->
            if (index in reachedEggIndices) {
                return@forEachIndexed
            }
            if (elapsedMs >= timeMillis) {
                reachedEggIndices += index
                gifts += BrimeLinClaimedGift.EggReached(index)
            }
        }
        // Completed is reported only on the advance where all eggs become reached.
        if (!completed && reachedEggIndices.size == eggTimesMs.size) {
            completed = true
            gifts += BrimeLinClaimedGift.Completed
        }
        buildState()
        return gifts
    }

    fun markEggsReached(indices: Set<Int>): BrimeLinState {
        if (!active || indices.isEmpty()) {
            return state
        }
        // Out-of-range indices are dropped, and duplicates have no effect on the set.
        reachedEggIndices += indices.filter { it in eggTimesMs.indices }
        completed = reachedEggIndices.size == eggTimesMs.size
        val lastEggTime = eggTimesMs.lastOrNull()
        // Marking every egg before the last egg time jumps elapsed to the bar end, which hides the
        // bar.
        if (completed && lastEggTime != null && elapsedMs < lastEggTime) {
            elapsedMs = barEndTimeMs
        }
        return buildState()
    }

    fun completeProgress(): BrimeLinState {
        // Once any egg is reached, the shift is removed and the bar end becomes the last base egg
        // time plus the buffer instead of the configured end.
        if (reachedEggIndices.isNotEmpty()) {
            timelineOffsetMs = 0L
            eggTimesMs = baseEggTimesMs
            barEndTimeMs = (eggTimesMs.lastOrNull() ?: 0L) + PROGRESS_BUFFER_MS
        }
        elapsedMs = if (completed) barEndTimeMs else 0L
        return buildState()
    }

    fun isValidConfig(config: BrimeLinConfig): Boolean {
        if (config.progressBarAppearTime < 0 || config.progressBarEndTime <= 0) {
            return false
        }
        val eggTimes = config.eggNodes.map { it.triggerTime }
        if (eggTimes.isEmpty() || eggTimes.any { it <= 0 }) {
            return false
        }
        // Times must strictly increase, so a list such as [5, 5] is rejected.
        return eggTimes.zipWithNext().all { (current, next) -> current < next }
    }

    fun buildState(): BrimeLinState {
        val nextEggIndex = eggTimesMs.indices.firstOrNull { it !in reachedEggIndices }
        val nextEggTimeMs = nextEggIndex?.let(eggTimesMs::get)
        // Restored eggs show progress even while elapsed is still 0.
        val reachedProgressMs = reachedEggIndices.maxOfOrNull { eggTimesMs[it] } ?: 0L
        val segmentBounds = if (active) {
            baseEggTimesMs.mapIndexed { index, timeMillis ->
                val startMs = when {
                    // The first segment, and any segment after a reached egg, starts at the
                    // offset. Example: with base times [20000, 50000], offset 0 and egg 0 reached,
                    // segment 1 spans 0 to 50000.
                    index == 0 -> timelineOffsetMs
                    (index - 1) in reachedEggIndices -> timelineOffsetMs
                    else -> baseEggTimesMs[index - 1] + timelineOffsetMs
                }
                ProgressSegment(
                    startMs = startMs,
                    endMs = timelineOffsetMs + timeMillis
                )
            }
        } else {
            emptyList()
        }
        // remainingToNextEggMs is floored at 0 and is null when no egg remains.
        state = BrimeLinState(
            enabled = active,
            visible = active && (elapsedMs >= startTimeMs || reachedEggIndices.isNotEmpty()) && elapsedMs < barEndTimeMs,
            elapsedInDramaMs = elapsedMs,
            displayProgressMs = maxOf(elapsedMs, reachedProgressMs),
            nodeTimelineOffsetMs = timelineOffsetMs,
            endTimeMs = barEndTimeMs,
            reachedEggIndices = reachedEggIndices.toSet(),
            nextEggIndex = nextEggIndex,
            remainingToNextEggMs = nextEggTimeMs?.minus(elapsedMs)?.coerceAtLeast(0L),
            completed = completed,
            segmentBounds = segmentBounds
        )
        return state
    }

    fun resetElapsed(): BrimeLinState {
        elapsedMs = if (completed) barEndTimeMs else 0L
        return buildState()
    }

    fun clear() {
        startTimeMs = 0L
        barEndTimeMs = 0L
        eggTimesMs = emptyList()
        baseEggTimesMs = emptyList()
        elapsedMs = 0L
        reachedEggIndices.clear()
        active = false
        completed = false
        timelineOffsetMs = 0L
    }

    /**
     * Multiplying by a Long literal keeps the product from overflowing Int.
     */
    private fun secondsToMillis(seconds: Int): Long = seconds * 1000L

    companion object {
        private const val PROGRESS_BUFFER_MS = 5_000L
    }
}
