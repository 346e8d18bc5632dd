package com.torrerex.storyline.biz_mainpage.main.main

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Velocity
import kotlin.math.abs
import kotlin.math.sign
import kotlinx.coroutines.launch

/**
 * Lets a vertical list be pulled past its ends: the drag the list cannot use moves it at a third of
 * the finger's speed, a drag back takes that offset up first, and on release it springs back.
 */
fun Modifier.overScrollVertical(): Modifier = composed {
    val scope = rememberCoroutineScope()
    val offset = remember { Animatable(0f) }
    val connection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val current = offset.value
                // Only finger drags are taken here; with no offset, or a drag in the offset's own
                // direction, the list scrolls first.
                if (source != NestedScrollSource.UserInput || current == 0f || sign(available.y) == sign(current)) {
                    return Offset.Zero
                }
                // Takes back no more than the offset. At 30 with -50 available it uses -30,
                // reaching 0, and the list gets the remaining -20.
                val used = if (abs(available.y) > abs(current)) -current else available.y
                // onPreScroll cannot suspend, so the snap is launched, while the amount used is
                // reported at once.
                scope.launch { offset.snapTo(current + used) }
                return Offset(0f, used)
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (source != NestedScrollSource.UserInput || available.y == 0f) return Offset.Zero
                // Moves a third of the leftover drag: 30px unused moves the list 10px. All of it
                // is reported used, so parents get none.
                scope.launch { offset.snapTo(offset.value + available.y / 3f) }
                return Offset(0f, available.y)
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                // With no offset, flings pass through untouched.
                if (offset.value == 0f) return Velocity.Zero
                offset.animateTo(0f, spring())
                // The full velocity is reported used, so the list does not fling while it springs
                // back.
                return available
            }
        }
    }
    // translationY moves only the drawing; the layout bounds stay put.
    nestedScroll(connection).graphicsLayer { translationY = offset.value }
}
