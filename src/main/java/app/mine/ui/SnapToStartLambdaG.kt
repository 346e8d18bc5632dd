/*
 * Holds one anchored draggable state and returns it to its Start anchor when called from a
 * coroutine.
 */
package app.mine.ui

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.snapTo

/**
 * Snaps [state] to [AnchorSide.Start] without animation.
 */
class SnapToStartLambdaG(
    private val state: AnchoredDraggableState<AnchorSide>,
) {
    suspend operator fun invoke() {
        // Sets the position at once to the offset of the Start anchor.
        state.snapTo(AnchorSide.Start)
    }
}
