/*
 * Returned from a DisposableEffect so the given observer is detached from the owner's lifecycle
 * when the effect leaves composition.
 */
package app.mainpage.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 生命周期观察器效果
 * 职责：在dispose时移除LifecycleEventObserver
 */
class LifecycleObserverEffect(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    /**
     * Removes only this one observer, and any others on the owner stay registered.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
