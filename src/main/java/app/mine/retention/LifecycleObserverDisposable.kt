/*
 * Lets a Compose DisposableEffect detach its lifecycle observer from the owner when the effect
 * leaves composition or its keys change.
 */
package app.mine.retention

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 释放时从生命周期中移除观察者。
 */
class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
