/*
 * Keeps a draggable state and puts it back on its Start anchor each time a coroutine invokes it.
 */
package app.mine.ui

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.snapTo

/**
 * Snaps [state] to [AnchorSide.Start] without animation.
 */
class SnapToStartLambdaK(
    private val state: AnchoredDraggableState<AnchorSide>,
) {
    suspend operator fun invoke() {
        // Places the state on the Start anchor's offset immediately.
        state.snapTo(AnchorSide.Start)
    }
}
