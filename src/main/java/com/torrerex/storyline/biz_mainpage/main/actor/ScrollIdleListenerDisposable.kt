/*
 * Returned from a DisposableEffect. When the effect leaves composition, dispose removes the
 * listener it was given from the view model.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import androidx.compose.runtime.DisposableEffectResult
import com.torrerex.storyline.biz_mainpage.main.actor.viewmodel.ActorDetailViewModel

internal class ScrollIdleListenerDisposable(
    private val model: ActorDetailViewModel,
    private val listener: suspend (List<Int>) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        model.removeScrollIdleListener(listener)
    }
}
