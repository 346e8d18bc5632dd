package app.mine.ui

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.snapTo
import kotlinx.coroutines.CoroutineScope

/** Coroutine block that snaps the anchored draggable state to its start anchor. */
class AnchoredSnapToStart(
    private val state: AnchoredDraggableState<AnchorSide>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter goes unused; it only fits the suspend (CoroutineScope) -> Unit shape.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Jumps straight to the start anchor with no animation.
        state.snapTo(AnchorSide.Start)
    }
}
