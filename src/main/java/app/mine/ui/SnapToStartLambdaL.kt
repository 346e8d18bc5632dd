/*
 * Wraps the draggable state so that invoking this object from a coroutine resets it to Start.
 */
package app.mine.ui

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.snapTo

/**
 * Snaps [state] to [AnchorSide.Start] without animation.
 */
class SnapToStartLambdaL(
    private val state: AnchoredDraggableState<AnchorSide>,
) {
    suspend operator fun invoke() {
        // Jumps to the Start anchor position instead of animating towards it.
        state.snapTo(AnchorSide.Start)
    }
}
