/*
 * Turns the draggable state reset into a suspend call that a coroutine makes by invoking this
 * object.
 */
package app.mine.ui

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.snapTo

/**
 * Snaps [state] to [AnchorSide.Start] without animation.
 */
class SnapToStartLambdaH(
    private val state: AnchoredDraggableState<AnchorSide>,
) {
    suspend operator fun invoke() {
        // Moves directly to the Start anchor with no animated transition.
        state.snapTo(AnchorSide.Start)
    }
}
