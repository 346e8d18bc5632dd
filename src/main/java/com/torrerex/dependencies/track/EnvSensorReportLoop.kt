package com.torrerex.dependencies.track

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Reports the collected sensor data every reportIntervalS seconds while the collector runs
internal class EnvSensorReportLoop(
    private val reportIntervalS: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The loop ends once the scope is cancelled or the collector stops, but this is only
        // checked after each flush.
        while (scope.isActive && EnvSensorCollector.isRunning) {
            // The wait comes before the flush, so the first report arrives one interval after
            // start. Seconds become milliseconds, so 30 gives 30000.
            delay(reportIntervalS * 1000)
            // Cancelling during the wait throws out of delay, so no flush follows. If the
            // collector stops during the wait, one last flush still runs.
            EnvSensorCollector.flushAndReport()
        }
    }
}
