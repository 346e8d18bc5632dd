package trending.view

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * 等待一次按下，若按下位置（加上偏移量）不在给定矩形内，则清除焦点。
 * @param focusManager FocusManager 用于清除焦点
 * @param rectState MutableState<Rect?> 持有矩形的可变状态
 * @param offsetState MutableState<Offset> 持有偏移量的可变状态
 */
class TapOutsideFocusClearer(
    focusManager: FocusManager,
    rectState: MutableState<Rect?>,
    offsetState: MutableState<Offset>,
) : (suspend (AwaitPointerEventScope) -> Unit) by clearFocusOnOutsideTap(focusManager, rectState, offsetState)

// 受限挂起作用域里的调用只能写在以 AwaitPointerEventScope 为接收者的 lambda 中
private fun clearFocusOnOutsideTap(
    focusManager: FocusManager,
    rectState: MutableState<Rect?>,
    offsetState: MutableState<Offset>,
): suspend AwaitPointerEventScope.() -> Unit = {
    val down = awaitFirstDown(requireUnconsumed = false)
    val rect = rectState.value
    val offset = offsetState.value
    val point = down.position + offset
    val hit = rect?.contains(point) == true
    if (!hit) focusManager.clearFocus()
}
