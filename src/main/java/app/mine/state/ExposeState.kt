package app.mine.state

import androidx.compose.foundation.lazy.grid.LazyGridState

/**
 * Exposure tracking of a grid: the ids already reported and the listeners told which rows show once
 * scrolling stops.
 */
interface ExposeState {
    val exposedPosition: MutableList<String>
    val scrollIdleListenerList: MutableList<suspend (List<Int>) -> Unit>
    /**
     * Object to lock on whenever scrollIdleListenerList is read or changed.
     */
    val scrollIdleListenerListLock: Any

    fun onIdle(lazyGridState: LazyGridState, topPadding: Int)
}
