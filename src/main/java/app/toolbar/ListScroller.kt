/*
 * Keeps an integer scroll offset between a lower and an upper bound and acts as a Compose
 * ScrollableState over it. All movement goes through an inner ScrollableState, which clamps each
 * delta to the bounds and carries fractional remainders so that small float deltas add up to whole
 * steps. The collapse, expand and fling calls run inside scroll(), so they share the same mutation
 * lock and priority rules as gesture scrolling. Bounds can change at any time, and a new bound
 * pulls the offset inside it.
 */
package app.toolbar

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlin.math.absoluteValue

class ListScroller(
    initialOffset: Int,
) : ScrollableState {
    // Store pending scroll delta
    private var pendingDelta = 0f

    /**
     * Backed by Compose state, so composables that read the offset or bounds recompose when these
     * values change.
     */
    private val offset: MutableState<Int> = mutableStateOf(initialOffset)
    /**
     * With the maximum left at Int.MAX_VALUE, positive deltas are effectively unlimited until
     * setMaxOffset is called.
     */
    private val maxOffset: MutableState<Int> = mutableStateOf(Int.MAX_VALUE)
    private val minOffset: MutableState<Int> = mutableStateOf(0)

    private val scrollableState =
        ScrollableState { delta ->
            val consumed =
                if (delta < 0f) {
                    // Ensure scrolling is within bounds
                    maxOf(minOffset.value - offset.value, delta)
                } else {
                    minOf(maxOffset.value - offset.value, delta)
                }

            // The remainder is carried over, so with pending 0.3 and consumed 0.9 the sum is 1.2;
            // the offset grows by 1 and 0.2 stays pending.
            val newDelta = pendingDelta + consumed
            val newDeltaInt = newDelta.toInt()

            if (newDelta.absoluteValue > 0) {
                offset.value += newDeltaInt
                pendingDelta = newDelta - newDeltaInt
            }

            // Returns the clamped amount rather than the raw delta, so callers can pass the
            // unconsumed part on.
            consumed
        }

    /**
     * The parameter is the tween duration in milliseconds. Each animation frame scrolls by the
     * step since the previous frame until the offset reaches minOffset.
     */
    suspend fun collapse(animationSpec: Int = 200) {
        val animationState = AnimationState(offset.value.toFloat())
        scroll {
            var prevValue = animationState.value
            animationState.animateTo(minOffset.value.toFloat(), tween(animationSpec)) {
                scrollBy(value - prevValue)
                prevValue = value
            }
        }
    }

    /**
     * Mirrors collapse, but animates toward maxOffset.
     */
    suspend fun expand(animationSpec: Int = 200) {
        val animationState = AnimationState(offset.value.toFloat())
        scroll {
            var prevValue = animationState.value
            animationState.animateTo(maxOffset.value.toFloat(), tween(animationSpec)) {
                scrollBy(value - prevValue)
                prevValue = value
            }
        }
    }

    override fun dispatchRawDelta(delta: Float): Float = scrollableState.dispatchRawDelta(delta)

    suspend fun fling(
        behavior: FlingBehavior,
        velocity: Float,
    ): Float {
        // Starts as the input velocity, so that value is returned if the scroll block never
        // assigns a result.
        var result = velocity
        scroll {
            result =
                with(behavior) {
                    // performFling returns the velocity that the scroll did not use.
                    performFling(velocity)
                }
        }
        return result
    }

    override val isScrollInProgress: Boolean get() = scrollableState.isScrollInProgress

    override suspend fun scroll(
        scrollPriority: MutatePriority,
        block: suspend ScrollScope.() -> Unit,
    ) {
        scrollableState.scroll(scrollPriority, block)
    }
    fun getOffset() = offset.value

    fun getMaxOffset() = maxOffset.value

    fun getMinOffset() = minOffset.value

    /**
     * Maps the offset linearly between the bounds; with min 0, max 200 and offset 50, it returns
     * 0.25. Equal bounds return 0 to avoid dividing by zero.
     */
    fun getCollapsedFraction(): Float {
        if (getMinOffset() == getMaxOffset()) {
            return 0f
        }

        return ((getOffset() - getMinOffset()).toFloat() / (getMaxOffset() - getMinOffset()))
            .coerceIn(0f, 1f)
    }

    /**
     * Writes the offset directly, without clamping it to the bounds.
     */
    fun setOffset(newOffset: Int) {
        offset.value = newOffset
    }

    fun setMaxOffset(newOffsetMax: Int) {
        maxOffset.value = newOffsetMax
        // Lowering the maximum below the current offset pulls the offset down to the new maximum.
        if (newOffsetMax < getOffset()) {
            setOffset(newOffsetMax)
        }
    }

    fun setMinOffset(newOffsetMin: Int) {
        minOffset.value = newOffsetMin
        // Raising the minimum above the current offset pulls the offset up to the new minimum.
        if (getOffset() < newOffsetMin) {
            setOffset(newOffsetMin)
        }
    }
}
