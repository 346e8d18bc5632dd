/*
 * Measures how long a drama is watched and turns that time into tracker progress and gift events.
 * Callers toggle visibility, suspension and activation, or swap the drama and tracker state; after
 * each change refreshTicker starts or stops a coroutine that every 200 ms feeds the elapsed clock
 * time to BrimeLinTracker. Each result is published on state, and newly reached gifts go out on
 * events. Time counts only while a tick job runs and every gating condition holds.
 */
package brimelin

import android.os.SystemClock
import com.torrerex.storyline.base_data.main.entity.BrimeLinConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BrimeLinSyncController(
    private val scope: CoroutineScope,
    private val elapsedRealtime: () -> Long = SystemClock::elapsedRealtime
) {
    private val stateMachine = BrimeLinTracker()
    private val stateFlow = MutableStateFlow(BrimeLinState())
    /**
     * No replay and eight extra slots: tryEmit drops a gift when the buffer is full, and emissions
     * made while nothing collects are not kept.
     */
    private val eventFlow = MutableSharedFlow<BrimeLinClaimedGift>(
        extraBufferCapacity = EVENT_BUFFER_SIZE
    )

    private var tickJob: Job? = null
    /**
     * Clock reading at the last accumulation; reset when a ticker starts, so time spent stopped is
     * never counted.
     */
    private var lastElapsedRealtime: Long = 0L
    private var visible: Boolean = false
    private var suspended: Boolean = false
    private var active: Boolean = false
    private var dramaId: String? = null

    val state: StateFlow<BrimeLinState> = stateFlow.asStateFlow()
    val events: SharedFlow<BrimeLinClaimedGift> = eventFlow.asSharedFlow()

    fun selectDrama(dramaId: String): Boolean {
        // Returns false for a blank or unchanged id. Otherwise time so far is credited, then the
        // tracker's completeProgress state replaces the published one.
        if (dramaId.isBlank() || this.dramaId == dramaId) {
            return false
        }
        stopTicker(accumulate = true)
        this.dramaId = dramaId
        stateFlow.value = stateMachine.completeProgress()
        refreshTicker()
        return true
    }

    fun restoreReachedEggs(
        config: BrimeLinConfig?,
        restoredReachedEggIndices: Set<Int> = emptySet()
    ) {
        stopTicker(accumulate = true)
        stateFlow.value = stateMachine.restore(config, restoredReachedEggIndices)
        refreshTicker()
    }

    fun markClaimedEggs(indices: Set<Int>) {
        stopTicker(accumulate = true)
        stateFlow.value = stateMachine.markEggsReached(indices)
        refreshTicker()
    }

    fun activate() {
        if (active) {
            return
        }
        active = true
        refreshTicker()
    }

    fun deactivate() {
        if (!active) {
            return
        }
        // Credit time up to now while still active: once active is false, accumulate returns early
        // and the partial tick since the last 200 ms step would be lost. setVisible and
        // setSuspended follow the same order.
        accumulate()
        active = false
        refreshTicker()
    }

    fun clearProgress() {
        stopTicker(accumulate = true)
        active = false
        visible = false
        suspended = false
        dramaId = null
        // No refreshTicker here: with every flag cleared, no ticker could start anyway.
        stateFlow.value = stateMachine.resetElapsed()
    }

    fun setVisible(value: Boolean) {
        if (visible == value) {
            return
        }
        if (!value) {
            accumulate()
        }
        visible = value
        refreshTicker()
    }

    fun setSuspended(value: Boolean) {
        if (suspended == value) {
            return
        }
        if (value) {
            accumulate()
        }
        suspended = value
        refreshTicker()
    }

    private fun refreshTicker() {
        if (shouldAccumulate()) {
            startTicker()
        } else {
            stopTicker(accumulate = false)
        }
    }

    private fun startTicker() {
        if (tickJob?.isActive == true) {
            return
        }
        lastElapsedRealtime = elapsedRealtime()
        tickJob = scope.launch {
            // The loop re-checks shouldAccumulate, so the job ends itself once elapsedInDramaMs
            // reaches endTimeMs.
            while (isActive && shouldAccumulate()) {
                delay(TICK_INTERVAL_MS)
                accumulate()
            }
        }
    }

    private fun stopTicker(accumulate: Boolean) {
        if (accumulate) {
            accumulate()
        }
        tickJob?.cancel()
        tickJob = null
    }

    // Adds the time elapsed since the last tick to the tracker and emits any gifts reached.
    private fun accumulate() {
        // Requires a running tick job, so stopTicker must call this before cancelling it.
        if (tickJob?.isActive != true || !shouldAccumulate()) {
            return
        }
        val now = elapsedRealtime()
        // Example: last 1000, now 1210 gives 210 ms; a backwards reading counts as 0 and is
        // skipped.
        val deltaMs = (now - lastElapsedRealtime).coerceAtLeast(0L)
        lastElapsedRealtime = now
        if (deltaMs == 0L) {
            return
        }
        val claimedGifts = stateMachine.advance(deltaMs)
        stateFlow.value = stateMachine.state
        claimedGifts.forEach { claimedGift ->
            eventFlow.tryEmit(claimedGift)
        }
    }

    private fun shouldAccumulate(): Boolean {
        return stateMachine.state.enabled &&
            visible &&
            !suspended &&
            active &&
            stateMachine.state.elapsedInDramaMs < stateMachine.state.endTimeMs
    }

    private companion object {
        const val EVENT_BUFFER_SIZE = 8
        const val TICK_INTERVAL_MS = 200L
    }
}
