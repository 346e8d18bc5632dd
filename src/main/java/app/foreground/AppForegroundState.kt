/*
 * Holds a process-wide foreground flag and runs registered listeners only when it changes from
 * true to false. The CopyOnWriteArraySet lets listeners be added while others are being notified.
 */
package app.foreground

import java.util.concurrent.CopyOnWriteArraySet

object AppForegroundState {
    private val listeners = CopyOnWriteArraySet<() -> Unit>()

    @Volatile
    private var isForeground = false

    val foreground: Boolean
        get() = isForeground

    fun setForeground(foreground: Boolean) {
        val prev = isForeground
        isForeground = foreground
        // Calling setForeground(false) twice notifies only once, and a change from false to true
        // notifies no one.
        if (prev && !foreground) {
            listeners.forEach { it.invoke() }
        }
    }

    fun moveToForeground() {
        setForeground(true)
    }

    fun moveToBackground() {
        setForeground(false)
    }

    /**
     * 从前台切换到后台时触发（[setForeground] 由 true→false）。
     */
    fun addBackgroundListener(listener: () -> Unit) {
        listeners.add(listener)
    }
}
