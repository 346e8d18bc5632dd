/*
 * Returns a Compose DisposableEffect result that, when the effect leaves composition or restarts,
 * detaches the given observer from the owner's lifecycle.
 */
package com.torrerex.storyline.biz_mainpage.download.activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class DisposableLifecycleObserver(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
