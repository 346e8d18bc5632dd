/*
 * Splits nested scroll deltas between the ListScroller toolbar state and an offsetY value that a
 * ToolbarOffsetDelegate updates. Before the child scrolls, downward motion goes to offsetY, while
 * upward motion goes first to the toolbar and then to offsetY. Downward motion and downward fling
 * velocity left over after the child scrolls go to the toolbar.
 */
package app.toolbar

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlin.math.min

class ToolbarNestedScrollConnection(
    val offsetY: MutableState<Int>,
    val toolbarState: ListScroller,
    val flingBehavior: FlingBehavior,
) : NestedScrollConnection {
    private val offsetDelegate = ToolbarOffsetDelegate(offsetY)

    override fun onPreScroll(
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        val delta = available.y
        var deltaConsumed: Float

        if (delta > 0) {
            // Swipe down
            deltaConsumed = min(delta, -offsetY.value.toFloat())
            offsetDelegate.applyDelta(deltaConsumed)
        } else {
            // Swipe up
            deltaConsumed = toolbarState.dispatchRawDelta(delta)
            val leftDelta =
                (delta - deltaConsumed).coerceAtLeast(-toolbarState.getOffset().toFloat() - offsetY.value)
            offsetDelegate.applyDelta(leftDelta)
            deltaConsumed += leftDelta
        }

        return Offset(0f, deltaConsumed)
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        // Only leftover downward motion expands the toolbar; leftover upward motion is not
        // consumed.
        if (available.y > 0) {
            val scrolled = toolbarState.dispatchRawDelta(available.y)
            return Offset(0f, scrolled)
        }

        return Offset.Zero
    }

    override suspend fun onPostFling(
        consumed: Velocity,
        available: Velocity,
    ): Velocity {
        var y = available.y

        if (y > 0) {
            y = toolbarState.fling(flingBehavior, y)
        }

        // Reports consumed velocity as available minus leftover, so non-positive velocity is
        // reported as nothing consumed.
        return Velocity(0f, available.y - y)
    }
}
