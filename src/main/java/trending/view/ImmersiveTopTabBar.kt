/*
 * Draws a transparent row of category titles over immersive content, with a small white bar
 * underneath that slides between tabs. Each title records its horizontal center during layout into
 * a shared map. The indicator reads that map on the next composition and places itself between the
 * two tabs next to the continuous position. Clicking a title only reports its category value, so
 * the caller owns both the selection and the position.
 */
package trending.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.main.entity.ImmersiveCategory
import kotlin.math.roundToInt

/**
 * 沉浸式顶部 Tab 栏。
 *
 * - 透明背景。
 * - 文字带阴影，确保在复杂背景下依然可读。
 * - 选中项白色加粗，未选中项半透明白。
 * - 指示条跟随**连续进度**滑动。
 *
 * [position] 是连续值，例如 1.48（即 index 1 和 2 的中间）。
 * 各 Tab 中心 X 坐标通过 [onGloballyPositioned] 实时记录，指示条在两点间线性插值。
 */
@Composable
fun ImmersiveTopTabBar(
    selectedIndex: Int,
    position: Float,
    onTabClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val indicatorWidthDp = 18.dp
    val indicatorWidthPx = with(density) { indicatorWidthDp.toPx() }
    // Keyed by category value, not by list index, and kept across recompositions; because it is
    // snapshot state, each layout write triggers recomposition of the indicator reading it.
    val tabCentersX = remember { mutableStateMapOf<Int, Float>() }
    // Stays zero until the first layout pass, so the indicator Box starts zero wide.
    var rowWidthPx by remember { mutableIntStateOf(0) }
    // This list's order sets the left-to-right tab order, and position indexes into it.
    val ordered = ImmersiveCategory.ORDERED

    // Offset and blur are converted from dp so the shadow looks the same at any screen density.
    val shadow = Shadow(
        color = Color.Black.copy(alpha = 0.4f),
        offset = Offset(0f, with(density) { 1.dp.toPx() }),
        blurRadius = with(density) { 2.dp.toPx() },
    )

    Column(
        modifier = modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // ---- 分类文字行 ----
        Row(
            modifier = Modifier.onGloballyPositioned { coords ->
                // Row 自身的宽度（用于下方指示条 Box 的宽度，与此 Row 对齐）
                rowWidthPx = coords.size.width
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ordered.forEach { category ->
                val isSelected = category == selectedIndex
                // The dp-to-sp conversion for fontSize cancels the user's font scale, so titles
                // keep one pixel size. Center coordinates are taken outside the padding and
                // include it, which is symmetric and so centered.
                Text(
                    text = ImmersiveCategory.title(category),
                    modifier = Modifier
                        .onGloballyPositioned { coords ->
                            val centerX = coords.positionInParent().x + coords.size.width / 2f
                            tabCentersX[category] = centerX
                        }
                        .padding(horizontal = 10.dp)
                        .clickable(interactionSource = null, indication = null) { onTabClick(category) },
                    color = if (isSelected) Color.White else Color.White.copy(alpha = 0.8f),
                    fontSize = with(density) { 18.dp.toSp() },
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                    style = TextStyle(shadow = shadow),
                )
            }
        }

        // Sets the 3dp gap between the titles and the indicator bar.
        Spacer(Modifier.height(3.dp))

        // ---- 指示条行 ----
        // 用 Box + Modifier.offset(...) 让子块按 px 偏移移动，而不是放在 Row 累加间距上。
        Box(
            modifier = Modifier
                .width(with(density) { rowWidthPx.toDp() })
                .height(3.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // ---- 计算指示条的连续位置 ----
            val integerIndex = position.toInt().coerceIn(0, ordered.lastIndex)
            // For example, position 1.48 gives integerIndex 1 and fraction 0.48. A negative
            // position truncates to 0, and the fraction is clamped to 0.
            val fraction = (position - integerIndex).coerceIn(0f, 1f)
            // At the last tab both ends are the same tab, so the bar rests on it whatever the
            // fraction.
            val rightIndex = (integerIndex + 1).coerceAtMost(ordered.lastIndex)

            // Is null until that tab has been laid out once.
            val leftCenter = tabCentersX[ordered[integerIndex]]
            val rightCenter = tabCentersX[ordered[rightIndex]]

            // 指示条左边缘 = 插值得到的中心点减去半个指示条宽度
            val indicatorLeftX = if (leftCenter != null && rightCenter != null) {
                // With centers 100 and 200 px and an indicator of 36 px, 100 + 100 × 0.48 − 18
                // gives 130.
                leftCenter + (rightCenter - leftCenter) * fraction - indicatorWidthPx / 2f
            } else {
                // The bar is not drawn until both neighbouring centers are known.
                null
            }

            if (indicatorLeftX != null) {
                // The offset is in pixels, rounded, and relative to the Box, which is aligned with
                // the title Row.
                Box(
                    modifier = Modifier
                        .offset { IntOffset(indicatorLeftX.roundToInt(), 0) }
                        .width(indicatorWidthDp)
                        .height(3.dp)
                        .background(Color.White, RoundedCornerShape(50)),
                )
            }
        }
    }
}
