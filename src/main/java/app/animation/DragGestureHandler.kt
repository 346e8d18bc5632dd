/*
 * Lets the user drag a floating widget and snaps it to a side when released. The handler passes
 * its constructor values to detectDragGestures, which calls the top-level functions below. While
 * the finger moves, each delta moves offsetX and offsetY at once, kept inside the area. On release
 * the widget goes to the nearer side edge and to a vertical position between the insets, using two
 * animations that run in parallel. Start and cancel only switch isDragging, and start and end also
 * update FestivalManager.
 */
package app.animation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import festival.FestivalManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**拖动手势处理**/
class DragGestureHandler(
    private val isDragging: MutableState<Boolean>,
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val size: Float,
    private val maxWidth: Float,
    private val margin: Float,
    private val offsetY: Animatable<Float, AnimationVector1D>,
    private val density: Density,
    private val maxHeight: Float,
    private val scope: CoroutineScope,
    private val topInset: MutableState<Dp>,
    private val bottomInset: MutableState<Dp>
) : PointerInputEventHandler {
    // 定义手势拖动事件
    override suspend fun PointerInputScope.invoke() {
        // detectDragGestures calls onDragStart once, then onDrag for each movement, then either
        // onDragEnd or onDragCancel. The qualified this@DragGestureHandler is required because
        // PointerInputScope has its own size and density members, which would otherwise shadow
        // these fields.
        detectDragGestures(
            onDragStart = { onDragStart(isDragging, it) },
            onDragEnd = {
                onDragEnd(
                    isDragging,
                    offsetX,
                    this@DragGestureHandler.size,
                    maxWidth,
                    margin,
                    offsetY,
                    this@DragGestureHandler.density,
                    maxHeight,
                    scope,
                    topInset,
                    bottomInset
                )
            },
            onDragCancel = { onDragCancel(isDragging) }
        ) { change, dragAmount ->
            onDrag(
                scope,
                offsetX,
                maxWidth,
                this@DragGestureHandler.size,
                offsetY,
                maxHeight,
                change,
                dragAmount
            )
        }
    }
}

/**拖动开始事件**/
fun onDragStart(
    isDragging: MutableState<Boolean>,
    offset: Offset
) {
    isDragging.value = true
    FestivalManager.setTipShown(false)
}

/**拖动结束事件**/
fun onDragEnd(
    isDragging: MutableState<Boolean>,
    offsetX: Animatable<Float, AnimationVector1D>,
    size: Float,
    maxWidth: Float,
    margin: Float,
    offsetY: Animatable<Float, AnimationVector1D>,
    density: Density,
    maxHeight: Float,
    scope: CoroutineScope,
    topInset: MutableState<Dp>,
    bottomInset: MutableState<Dp>
) {
    isDragging.value = false
    // 记录上次拖动时间
    FestivalManager.setLastTimeMillis(System.currentTimeMillis())

    // This is the left offset that leaves margin between the widget's right side and the right
    // edge.
    val endWithMargin = maxWidth - size - margin
    // Compares the widget's center with the container's center. With maxWidth 1000, size 100 and
    // margin 20, offsetX 380 gives a center of 430, below 500, so targetX is 20. offsetX 460 gives
    // a center of 510, so targetX is 880.
    val targetX = if (offsetX.value + size / 2 < maxWidth / 2) margin else endWithMargin
    val currentY = offsetY.value
    // minOf and maxOf keep the range ordered when the insets plus size are larger than maxHeight.
    // With top 50px, bottom 200px, maxHeight 300 and size 100, the bounds are 50 and 0, so the
    // range becomes 0..50.
    val targetY = currentY.coerceIn(
        minimumValue = minOf(
            density.run { topInset.value.toPx() },
            maxHeight - density.run { bottomInset.value.toPx() } - size
        ),
        maximumValue = maxOf(
            density.run { topInset.value.toPx() },
            maxHeight - density.run { bottomInset.value.toPx() } - size
        )
    )

    // The two child launches run at the same time and do not wait for each other, so this function
    // returns before the animations finish.
    scope.launch {
        // 吸附到边缘的动画，分水平和垂直两个动画
        launch(
            block = SnapOffsetXAnimation(
                targetX = targetX,
                offsetX = offsetX
            )
        )
        // currentY is the value read before launching, not the value when the animation starts.
        launch(
            block = SnapOffsetYAnimation(
                targetY = targetY,
                currentY = currentY,
                offsetY = offsetY
            )
        )
    }
}

/**拖动取消事件**/
fun onDragCancel(isDragging: MutableState<Boolean>) {
    // Cancel only clears the flag. There is no snap and no timestamp, so the widget stays where
    // the drag left it.
    isDragging.value = false
}

/**拖动中事件**/
fun onDrag(
    scope: CoroutineScope,
    offsetX: Animatable<Float, AnimationVector1D>,
    maxWidth: Float,
    size: Float,
    offsetY: Animatable<Float, AnimationVector1D>,
    maxHeight: Float,
    change: PointerInputChange,
    dragAmount: Offset
) {
    // Consuming the change keeps other pointer handlers from acting on the same movement.
    change.consume()

    // Each delta launches its own coroutine, which reads the current value when it runs rather
    // than when the event arrived.
    scope.launch {
        // While dragging, the widget only has to stay fully inside 0..maxWidth-size. Margin and
        // insets are applied only in onDragEnd.
        val newX = (offsetX.value + dragAmount.x).coerceIn(0f, maxWidth - size)
        val newY = (offsetY.value + dragAmount.y).coerceIn(0f, maxHeight - size)
        // snapTo jumps without animating and cancels any animation still running on this
        // Animatable, such as the snap from an earlier onDragEnd.
        offsetX.snapTo(newX)
        offsetY.snapTo(newY)
    }
}
