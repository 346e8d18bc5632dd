package app.device

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs submitted work at most once per [intervalMs] on [scope]: the first submit runs at once, and
 * of the submits that come during the wait only the latest runs when the wait is over.
 */
class TaskThrottler(private val intervalMs: Long, private val scope: CoroutineScope) {
    private var pending: (suspend () -> Unit)? = null
    private var job: Job? = null

    fun submit(task: suspend () -> Unit) {
        pending = task
        if (job?.isActive == true) return
        job = scope.launch {
            while (true) {
                val next = pending ?: break
                pending = null
                next()
                delay(intervalMs)
            }
        }
    }
}
