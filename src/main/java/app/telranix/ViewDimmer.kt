/*
 * Fades a set of views to 30% opacity once the caller allows it after an idle wait, and restores
 * them on demand. scheduleDim starts a coroutine that checks canDim every 10 seconds and dims on
 * the first success. resetAndSchedule restores the views and restarts that wait, while cancelDim
 * stops it and snaps the views back at once.
 */
package app.telranix

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 视图淡化控制器，处理静止超时后的 UI 淡化逻辑。
 * 托管调度延迟、动画 cancel 取消，以及淡化后的复位。
 */
class ViewDimmer(
    private val scope: CoroutineScope,
    private val isEnabled: () -> Boolean,
    private val canDim: () -> Boolean,
    private val targetViews: () -> List<View>
) {
    private companion object

    private var dimmed = false
    private var delayJob: kotlinx.coroutines.Job? = null
    /**
     * Snapshot taken when dimming, so undim restores exactly those views even if targetViews later
     * returns a different list.
     */
    private var dimmedViews: List<View> = emptyList()

    private fun dim() {
        if (dimmed) return
        dimmed = true
        dimmedViews = targetViews()
        dimmedViews.forEach { it.animate().cancel(); it.animate().alpha(0.3f).setDuration(300).start() }
    }

    fun undim(animated: Boolean = true) {
        if (!dimmed) return
        dimmed = false
        dimmedViews.forEach {
            it.animate().cancel()
            if (animated) { it.animate().alpha(1f).setDuration(300).start() } else { it.alpha = 1f }
        }
        dimmedViews = emptyList()
    }

    fun resetAndSchedule() {
        undim()
        scheduleDim()
    }

    fun scheduleDim() {
        // Cancelling first keeps at most one polling job, and a disabled state leaves none
        // running.
        delayJob?.cancel()
        if (!isEnabled()) return
        delayJob = scope.launch {
            // 每 10 秒检查一次，直到允许淡化为止
            while (isActive) {
                delay(10_000L)
                if (canDim()) {
                    dim()
                    break
                }
            }
        }
    }

    fun cancelDim() {
        delayJob?.cancel()
        delayJob = null
        undim(animated = false)
    }
}
