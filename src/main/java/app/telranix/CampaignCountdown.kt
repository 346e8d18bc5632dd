/*
 * Counts a fixed duration down to zero on the host scope and publishes the remaining milliseconds
 * and a visibility flag as state flows. Callers pass lifecycle and UI flags through the setters.
 * Active, focus and pause decide whether the ticker coroutine runs. Page visibility, enabled and
 * active decide what visible shows. Each tick subtracts the real elapsed time. On reaching zero,
 * the completion callback fires once, and only in the foreground; if the count expires in the
 * background, the callback fires on the next onForeground call.
 */
package app.telranix

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 通用倒计时状态管理器。
 * 维护剩余时间，通过宿主协程驱动 200ms Tick。
 */
class CampaignCountdown(
    private val scope: CoroutineScope,
    private val durationMs: Long = 60_000L,
    private val onFinished: () -> Unit
) {
    private companion object

    private val remainingState = kotlinx.coroutines.flow.MutableStateFlow(durationMs)
    val remaining: kotlinx.coroutines.flow.StateFlow<Long> = remainingState
    
    private val visibleState = kotlinx.coroutines.flow.MutableStateFlow(false)
    val visible: kotlinx.coroutines.flow.StateFlow<Boolean> = visibleState
    
    private var tickerJob: kotlinx.coroutines.Job? = null
    private var lastTickTime = 0L

    private var pageVisible = false
    private var enabled = true
    private var active = false
    private var hasFocus = false
    private var paused = false
    private var foreground = false
    private var expired = false

    /**
     * Guards onFinished so that it runs at most once per reset, even though both the ticker and
     * onForeground can reach tryFinish.
     */
    private var finishFired = false

    /**
     * Page visibility and enabled play no part here, so a hidden page keeps counting while it is
     * active, focused and unpaused.
     */
    fun shouldRun(): Boolean = active && hasFocus && !paused && !expired

    fun setEnabled(newValue: Boolean) {
        if (enabled != newValue) {
            enabled = newValue
            updateVisibility()
        }
    }

    fun setPageVisible(newValue: Boolean) {
        pageVisible = newValue
        updateVisibility()
    }

    fun setActive(newValue: Boolean) {
        if (active != newValue) {
            active = newValue
            updateVisibility()
            updateTicker()
        }
    }

    fun setHasFocus(newValue: Boolean) {
        if (hasFocus != newValue) {
            hasFocus = newValue
            updateTicker()
        }
    }

    fun setPaused(newValue: Boolean) {
        if (paused != newValue) {
            paused = newValue
            updateTicker()
        }
    }

    fun onForeground() {
        // Repeated foreground signals are ignored until onBackground clears the flag, so a pending
        // finish is retried only on a real background-to-foreground change.
        if (foreground) return
        foreground = true
        tryFinish()
    }

    fun onBackground() {
        foreground = false
    }

    fun reset() {
        stopTicker()
        remainingState.value = durationMs
        pageVisible = false
        enabled = true
        active = false
        hasFocus = false
        paused = false
        foreground = false
        expired = false
        finishFired = false
        visibleState.value = false
    }

    private fun startTicker() {
        if (tickerJob?.isActive == true) return
        // Restarting takes a fresh start time, so the span spent stopped is not taken off the
        // remaining time.
        lastTickTime = SystemClock.elapsedRealtime()
        tickerJob = scope.launch {
            while (isActive && !expired) {
                delay(200L)
                val now = SystemClock.elapsedRealtime()
                // The measured delta absorbs late delays. For example, with 1,000 ms left, a tick
                // arriving after 230 ms leaves 770; with 150 left, a 200 ms tick clamps to 0 and
                // expires.
                val delta = now - lastTickTime
                lastTickTime = now
                val next = (remainingState.value - delta).coerceAtLeast(0L)
                remainingState.value = next
                if (next <= 0L) {
                    expired = true
                    updateVisibility()
                    android.util.Log.d("CampaignCountdown", "countdown reached zero (foreground=$foreground)")
                    tryFinish()
                    break
                }
            }
        }
    }

    private fun stopTicker() {
        tickerJob?.cancel()
        tickerJob = null
    }

    private fun updateTicker() {
        if (shouldRun()) {
            startTicker()
        } else {
            stopTicker()
        }
    }

    private fun updateVisibility() {
        visibleState.value = pageVisible && enabled && active && !expired
    }

    private fun tryFinish() {
        // Expiry alone is not enough: the callback waits until the host is in the foreground.
        if (!expired || finishFired || !foreground) return
        finishFired = true
        stopTicker()
        android.util.Log.d("CampaignCountdown", "fire onFinished()")
        onFinished()
    }
}
