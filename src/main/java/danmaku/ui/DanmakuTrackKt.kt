/*
 * Renders one horizontal row of scrolling comment items. Each slot holding an item is placed just
 * past the right edge, waits until its width has been measured, then moves linearly left until it
 * is fully past the left edge, after which it is hidden and handed back through onItemFinish.
 * Scrolling stops while the track is pinned or while the item's reviewId equals the selected
 * reviewId, and resumes from where it stopped. Slot state (offsetX, width, isVisible) is shared
 * between the effects and the layout modifiers.
 */
package danmaku.ui

import android.util.Log
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.zIndex
import com.torrerex.storyline.base_data.video.entity.DanmakuItem
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * trackWidth is mixed with animated offsets and measured widths in pixels, so it must be given in
 * pixels, while height is in Dp.
 */
@Composable
fun DanmakuTrack(
    slots: List<DanmakuItemState>,
    reviewId: String?,
    trackWidth: Float,
    height: Dp, // 每一行的固定高度
    speedLevel: Int = 3,     // 1-5
    speedScale: Float = 1.0f, // 实时补偿系数
    itemScale: Float = 1.0f,   // 弹幕项大小比例
    lane: Int = 3, // 多少行 弹幕
    onItemClick: (DanmakuItem, Offset) -> Unit,
    onItemFinish: (DanmakuItemState) -> Unit,
    pinned: Boolean = false,
    modifier: Modifier = Modifier
) {
    // 根据速度等级计算基础时长 (ms)
    val baseDuration = when (speedLevel) {
        // A higher level gives a shorter crossing time. The result is then divided by speedScale:
        // level 3 at speedScale 2.0 gives 4750 ms, and anything under 300 ms is raised to 300.
        1 -> 14000
        2 -> 11500
        3 -> 9500
        4 -> 7500
        5 -> 5500
        else -> 9500
    }

    // 根据倍速动态补偿时长
    val duration = (baseDuration / speedScale).roundToInt().coerceAtLeast(300)

    // 使用 rememberUpdatedState 确保协程内能读取到最新值
    val currentReviewId by rememberUpdatedState(reviewId)
    // The collector below reads these through snapshotFlow, so a change re-emits without
    // restarting the effect keyed on item.
    val currentPinned by rememberUpdatedState(pinned)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height),
        contentAlignment = Alignment.TopStart
    ) {
        // The effects are keyed on the item, so a slot reused for a new item restarts all of them.
        slots.forEach { slot ->
            slot.danmakuItem?.let { item ->
                LaunchedEffect(item, pinned) { }

                LaunchedEffect(item) {
                    // 渲染到画布最右侧屏幕外（不显示）
                    slot.offsetX.snapTo(trackWidth)
                    // A slot that is still marked visible is only moved back to the start.
                    if (!slot.isVisible) {
                        Log.d("DanmakuTrack", "[${item.content}] New item. Snapping to start: $trackWidth")
                        slot.isVisible = true
                    }
                }

                // 计算开始动画的时机
                LaunchedEffect(item, duration) {
                    // 1. 等待测量结果 (宽度不为 0)
                    @Suppress("SENSELESS_COMPARISON")
                    while (slot.width <= 0f) {
                        // Width stays zero until onSizeChanged runs after the first layout. Until
                        // then the item sits at trackWidth, outside the visible row.
                        delay(10)
                    }

                    // 弹幕完全移出左侧时的位置
                    val startX = -slot.width
                    // 弹幕需要移动的总距离
                    val endX = trackWidth + slot.width
                    // This is pixels per millisecond. With trackWidth 1000, width 200 and duration
                    // 4750, the travel is 1200 px at about 0.253 px/ms. Resuming at offset 400
                    // leaves 600 px, which takes about 2375 ms, so the speed does not change
                    // across pauses.
                    val stepPerFrame = endX / duration

                    // 2. 监听锁定/选中状态，暂停或继续滚动
                    snapshotFlow { currentPinned || currentReviewId == item.reviewId }
                        .distinctUntilChanged()
                        .collectLatest { paused ->
                            if (!paused) {
                                // When paused turns true, collectLatest cancels this animation and
                                // leaves offsetX where it stopped. coerceAtLeast(1) keeps the
                                // duration positive when the item is already at startX.
                                slot.offsetX.animateTo(
                                    targetValue = startX,
                                    animationSpec = tween(
                                        durationMillis = ((slot.offsetX.value - startX) / stepPerFrame).roundToInt().coerceAtLeast(1),
                                        easing = LinearEasing
                                    )
                                )

                                // 动画结束，标记为不可见并触发回收
                                slot.isVisible = false
                                // This is reached only when the animation runs to its end without
                                // being cancelled.
                                onItemFinish(slot)
                            }
                        }
                }

                // Hidden slots get an Int.MAX_VALUE offset to push them out of view. The selected
                // item is drawn above the others.
                Box(
                    modifier = Modifier
                        .offset { IntOffset(if (slot.isVisible) slot.offsetX.value.roundToInt() else Int.MAX_VALUE, 0) }
                        .onSizeChanged { size -> slot.width = size.width.toFloat() }
                        .align(Alignment.CenterStart)
                        .zIndex(if (reviewId == item.reviewId) 1f else 0f)
                ) {
                    // The click reports the item's horizontal centre in track coordinates,
                    // together with the tap's own y.
                    DanmakuItemView(
                        item = item,
                        isDimmed = reviewId != null && reviewId != item.reviewId, // 有操作面板时置灰
                        isFocused = reviewId == item.reviewId,                       // 显示操作按钮
                        onClick = { offset ->
                            onItemClick(item, Offset(slot.offsetX.value + slot.width / 2, offset.y))
                        },
                        circleSideLength = height,
                        itemAlpha = itemScale,
                        textLevel = lane
                    )
                }
            }
        }
    }
}
