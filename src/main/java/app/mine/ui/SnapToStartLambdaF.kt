/*
 * Wraps the draggable state in a suspend callable object, so a coroutine can reset it by invoking
 * it.
 */
package app.mine.ui

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.snapTo

/**
 * Snaps [state] to [AnchorSide.Start] without animation.
 */
class SnapToStartLambdaF(
    private val state: AnchoredDraggableState<AnchorSide>,
) {
    suspend operator fun invoke() {
        // Jumps straight to the Start anchor's offset rather than animating there.
        state.snapTo(AnchorSide.Start)
    }
}
