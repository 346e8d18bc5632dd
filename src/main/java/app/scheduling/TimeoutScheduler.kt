package app.scheduling

import app.launcher.TaskLauncher
import app.launcher.TaskToken
import app.runner.TaskScheduler
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

public class TimeoutScheduler @JvmOverloads constructor(
    private val scheduler: TaskScheduler,
    private val launcher: TaskLauncher,
    private val timeoutMillis: Long = TimeUnit.MINUTES.toMillis(90)
) {
    private val lock = Any()

    // Timeout runnables still waiting to run, by token
    private val pendingTasks: MutableMap<TaskToken, Runnable> = LinkedHashMap()

    public fun cancel(token: TaskToken) {
        // Removal happens under the lock so only one caller gets the runnable. A token that was
        // never started or already cancelled returns here with nothing to cancel.
        val runnable = synchronized(lock) { pendingTasks.remove(token) } ?: return
        scheduler.cancel(runnable)
    }

    public fun start(token: TaskToken) {
        val runnable = Runnable {
            onTimeout(token)
        }

        // A second start for the same token replaces the stored runnable, and the earlier one is
        // cancelled so only the latest can fire.
        val previous = synchronized(lock) { pendingTasks.put(token, runnable) }
        previous?.let { scheduler.cancel(it) }
        scheduler.postDelayed(timeoutMillis, runnable)
    }

    private fun onTimeout(token: TaskToken) {
        launcher.launch(token, 3)
    }
}
