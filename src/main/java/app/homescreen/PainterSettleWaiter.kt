package app.homescreen

import androidx.compose.runtime.snapshotFlow
import coil.compose.AsyncImagePainter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Awaits the moment a Coil [AsyncImagePainter] settles into a terminal
 * state (Success or Error).
 */
internal class PainterSettleWaiter(
    private val painter: AsyncImagePainter,
) : suspend (CoroutineScope) -> AsyncImagePainter.State {
    /** Returns the first state where [AsyncImagePainter.state] is Success or Error. */
    override suspend fun invoke(scope: CoroutineScope): AsyncImagePainter.State = snapshotFlow { stateOf(painter) }
        .first { it is AsyncImagePainter.State.Success || it is AsyncImagePainter.State.Error }

    /**
     * Kept as a separate reader so the state read happens inside the snapshotFlow block;
     * snapshotFlow re-emits only when a snapshot state read there changes, and first suspends
     * until Success or Error appears.
     */
    companion object {
        /** Reads the painter's current state; called inside [snapshotFlow] so changes are observed. */
        fun stateOf(painter: AsyncImagePainter): AsyncImagePainter.State = painter.state
    }
}
