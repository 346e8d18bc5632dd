/*
 * Removes a visibility listener from the shared HotListScreens list under its lock when the effect
 * is disposed.
 */
package hotlist.rankpage.ui

import androidx.compose.runtime.DisposableEffectResult

class ListenerDisposer(private val listener: (Any?, Any?) -> Any?) : DisposableEffectResult {

    override fun dispose() {
        synchronized(HotListScreens.getListLock()) {
            HotListScreens.getVisibilityListeners().remove(listener)
        }
    }
}
