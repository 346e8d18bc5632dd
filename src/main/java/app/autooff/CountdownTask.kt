/*
 * A suspend function object that counts down in one-second steps, writing the formatted remaining
 * time to SleepTimer.status, then fires onTimeUp and cancels the timer.
 */
package app.autooff

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// 倒计时任务（协程版本）
class CountdownTask(private val duration: Long) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var remainingTime = duration
        while (remainingTime > 0) {
            SleepTimer.status = SleepTimer.formatTime(remainingTime)
            delay(1000)
            // With a duration of 2500, status shows 2500, 1500 and 500 before the loop ends.
            remainingTime -= 1000
        }
        SleepTimer.onTimeUp?.invoke()
        SleepTimer.cancelTimer()
    }
}
