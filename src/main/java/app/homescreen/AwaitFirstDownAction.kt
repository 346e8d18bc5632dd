package app.homescreen

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * Waits for the first down event, also when it is already consumed.
 */
class AwaitFirstDownAction : suspend (AwaitPointerEventScope) -> PointerInputChange {

  // Restricted suspending calls need the scope as receiver, so the work runs in a receiver lambda.
  private val awaitDown: suspend AwaitPointerEventScope.() -> PointerInputChange = {
    awaitFirstDown(requireUnconsumed = false)
  }

  /**
   * Returns on the first press even if another handler consumed it, unlike the default
   * awaitFirstDown.
   */
  override suspend fun invoke(scope: AwaitPointerEventScope): PointerInputChange {
    return awaitDown.invoke(scope)
  }
}
