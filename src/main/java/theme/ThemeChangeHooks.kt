package theme

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands a day/night switch that an activity sees on to the parts that redraw for it; the listener
 * is null while none is added.
 */
object ThemeChangeHooks {
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    /**
     * Builds a new lambda on each read. Null when empty lets callers skip the call.
     */
    val themeChangeListener: (() -> Unit)?
        get() = if (listeners.isEmpty()) null else ({ listeners.forEach { it() } })

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }
}
