/*
 * Each run overwrites offsetState from the current states. For example, base 16dp, height 40dp, 3
 * lines and footer 20dp give 16 + 40 + 72 + 20 = 148dp.
 */
package comment.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/** 偏移量 = 基础偏移 + 高度 + 每行 24dp × 行数 + 底部高度 */
internal class OffsetComputeEffect(
    private val baseOffset: Dp,
    private val heightState: State<Dp>,
    private val lineCountState: MutableIntState,
    private val footerState: MutableState<Dp>,
    private val offsetState: MutableState<Dp>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        offsetState.value =
            baseOffset + heightOf(heightState) +
                24.dp * lineCount(lineCountState) +
                footerHeight(footerState)
    }
}
