package app.homescreen

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs

/**
 * Follows the first pointer until it leaves the touch slop.
 * A horizontal drag stores its direction (1 = towards the next page, -1 = towards the previous one)
 * and consumes the change; a released or lost pointer marks the gesture as cancelled.
 */
class SwipeGestureDetector(
  private val gestureCancelled: AtomicReference<Boolean?>,
  private val touchSlop: Float,
  private val detectedDirection: AtomicReference<Int?>
) : suspend (AwaitPointerEventScope) -> Unit {

  // Restricted suspending calls need the scope as receiver, so the work runs in a receiver lambda.
  private val detect: suspend AwaitPointerEventScope.() -> Unit = detect@{
    // requireUnconsumed = false lets a down already consumed by a child, such as a clickable
    // banner, still start swipe detection.
    val down = awaitFirstDown(requireUnconsumed = false)
    var totalDelta = Offset.Zero

    while (true) {
      val event = awaitPointerEvent()
      // Only the pointer that went down is followed; other fingers added later are ignored.
      val change = event.changes.firstOrNull { it.id == down.id }

      // A missing change means the pointer was lost, for example to a cancelled stream, and is
      // treated like a release.
      if (change == null || !change.pressed) {
        gestureCancelled.set(true)
        return@detect
      }

      val delta = change.positionChange()
      totalDelta += delta

      // 判断方向
      if (abs(totalDelta.x) > touchSlop && abs(totalDelta.x) > abs(totalDelta.y)) {
        // A leftward drag has negative x, so x = -30 with slop 20 stores 1, the next page.
        detectedDirection.set(if (totalDelta.x < 0) 1 else -1)
        // Consuming stops parents from also handling this horizontal drag.
        change.consume()
        return@detect
      } else if (abs(totalDelta.y) > touchSlop) {
        // A vertical drag past the slop ends detection without consuming, leaving it to the
        // scrolling parent.
        return@detect
      }
    }
  }

  override suspend fun invoke(scope: AwaitPointerEventScope) {
    detect.invoke(scope)
  }
}
