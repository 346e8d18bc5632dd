package app.device

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs submitted work at most once per [intervalMs] in [scope]: the first task at once, then only
 * the latest one submitted while waiting.
 */
class TaskThrottler(private val intervalMs: Long, private val scope: CoroutineScope) {
    private var pending: (suspend () -> Unit)? = null
    private var job: Job? = null

    fun submit(task: suspend () -> Unit) {
        pending = task
        // A running loop picks up the new task; of the tasks waiting, only the latest survives.
        if (job?.isActive == true) return
        job = scope.launch {
            while (true) {
                // The loop ends when nothing arrived during the wait, and the next submit starts
                // it again.
                val next = pending ?: break
                pending = null
                next()
                // The wait follows each task, so the next one starts intervalMs after the previous
                // one finished.
                delay(intervalMs)
            }
        }
    }
}
