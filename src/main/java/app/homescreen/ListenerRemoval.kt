package app.homescreen

import androidx.compose.runtime.DisposableEffectResult

/**
 * Removes the registered listener when the effect leaves the composition.
 */
class ListenerRemoval(
  private val listener: Function3<*, *, *, *>
) : DisposableEffectResult {

  override fun dispose() {
    // Removal takes the same lock as the shared listener list, so disposal cannot race other
    // access.
    synchronized(lock) {
      hiddenItems.remove(listener)
    }
  }
}
