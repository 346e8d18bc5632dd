/*
 * Shows comments as rows of pill-shaped chips that scroll from right to left over a
 * bottom-anchored area. BarrageContainer turns the comments into BarrageItem values and lets
 * BarrageManager split them into rows. It then sizes a box to fit those rows and lifts each row
 * upward by offset. Each BarrageRow measures its chips into chipWidths, and a LaunchedEffect waits
 * until every width is known. It then computes start and exit positions and launches the block
 * returned by BarrageChipAnimation once per chip, handing it the offset and alpha maps that
 * composition reads.
 */
package com.torrerex.storyline.base_data.video.manager

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.manager.BarrageManager.BarrageConfig
import com.torrerex.storyline.base_data.video.manager.BarrageManager.BarrageItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun BarrageContainer(
    visible: Boolean,
    list: List<CommentEntity>?, // 评论列表
    config: BarrageConfig = BarrageConfig(), // 单一配置参数
    modifier: Modifier = Modifier,
    availableWidth: Float
) {
    val density = LocalDensity.current

    // 将评论列表转换为 BarrageItem 列表
    val barrageList = remember(list) {
        // Maps documents to the chip text and icon to the avatar, and a null list becomes empty,
        // which hides the container below.
        list?.map { BarrageItem(text = it.documents, avatarUrl = it.icon) } ?: emptyList()
    }

    // 计算行分布
    val rowDistribution = remember(barrageList, config) {
        // Keyed on both inputs, so rows are recomputed only when the items or the config change.
        BarrageManager.distributeBarrageToRows(barrageList, config)
    }

    AnimatedVisibility(
        visible = visible && barrageList.isNotEmpty(), // 空列表时自动隐藏
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // 动态计算容器高度
        val containerHeight = with(density) {
            // With a height of 29dp, rowSpacing of 8dp and 3 rows, the box is 3*29 + 2*8 = 103dp.
            // The coerceAtLeast stops zero rows from producing a negative spacing term.
            val baseHeight = config.height
            val spacingHeight = config.rowSpacing
            (baseHeight.toPx() * rowDistribution.size +
                    spacingHeight.toPx() * (rowDistribution.size - 1).coerceAtLeast(0)).toDp()
        }

        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(containerHeight)
                .clipToBounds(),
            contentAlignment = Alignment.BottomStart
        ) {
            rowDistribution.forEachIndexed { index, rowData ->
                // 行间距偏移（从底部向上排列）
                val rowOffset = with(density) {
                    // Row 0 sits on the bottom edge, and with the same numbers row 2 is lifted by
                    // 2*(8+29) = 74dp. The value is negated because the content is aligned
                    // BottomStart, so moving up means a negative y.
                    val baseOffset = config.rowSpacing.toPx() * index + config.height.toPx() * index
                    -baseOffset.toDp()
                }

                // The rowIndex comes from the row data, not from the loop index, and it is what
                // sets this row's start delay.
                BarrageRow(
                    barrageData = rowData.items.map { Pair(it.text, it.avatarUrl) }, // 传递文本和头像
                    rowIndex = rowData.rowIndex,
                    config = config, // 传递公用配置参数
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(y = rowOffset),
                    maxWidth = availableWidth
                )
            }
        }
    }
}

/**
 * 弹幕 Chip 组款
 */
@Composable
fun BarrageChip(
    text: String,
    avatarUrl: String?,
    modifier: Modifier = Modifier,
    height: Dp = 29.dp,
    onSizeChanged: ((Float) -> Unit)? = null // 宽度变化回调
) {
    val context = LocalContext.current
    // The request is rebuilt only when avatarUrl or context changes. A null URL is passed as an
    // empty string, and RGB_565 stores no alpha channel.
    val imageRequest = remember(avatarUrl, context) {
        ImageRequest.Builder(context)
            .data(avatarUrl ?: "")
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()
    }
    val shape = RoundedCornerShape(42.dp)

    Row(
        modifier = modifier
            .height(height)
            .wrapContentWidth()
            .border(0.74.dp, Color(0x1AFFFFFF), shape)
            .background(
                color = Color(0xB2141414),
                shape = shape
            )
            .padding(start = 8.dp, end = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = imageRequest,
            contentDescription = "",
            modifier = Modifier
                .size(16.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )

        Spacer(Modifier.size(6.dp))

        // Only the text's own pixel width is reported through onSizeChanged, not the width of the
        // whole chip.
        Text(
            text = text,
            modifier = Modifier.onSizeChanged { size ->
                onSizeChanged?.invoke(size.width.toFloat())
            },
            color = Color(0xCCFFFFFF),
            fontSize = 13.sp,
            fontWeight = FontWeight(400),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * 弹幕行组件
 */
@Composable
fun BarrageRow(
    barrageData: List<Pair<String, String?>>, // Pair<文本, 头像URL>
    rowIndex: Int,
    config: BarrageConfig,
    modifier: Modifier = Modifier,
    maxWidth: Float
) {
    // An empty row returns before any state or effect is created.
    if (barrageData.isEmpty()) return

    val density = LocalDensity.current
    val spacingPx = with(density) { config.spacing.toPx() }

    // 状态管理：宽度缓存
    val chipWidths = remember(barrageData) { mutableStateMapOf<Int, Float>() }
    // Unlike chipWidths, these two maps have no key, so they survive a new barrageData. The loop
    // below only adds entries for indexes not yet present.
    val animatedXOffset = remember { mutableStateMapOf<Int, Animatable<Float, AnimationVector1D>>() }
    val animatedAlpha = remember { mutableStateMapOf<Int, Animatable<Float, AnimationVector1D>>() }

    // 初始化动画状态和透明度
    barrageData.forEachIndexed { index, _ ->
        if (!animatedXOffset.containsKey(index)) {
            // Each chip starts at the right edge and fully transparent until its animation is
            // launched.
            animatedXOffset[index] = Animatable(maxWidth)
        }
        if (!animatedAlpha.containsKey(index)) {
            animatedAlpha[index] = Animatable(0f)
        }
    }

    // 统一驱动当前行动画（所有弹幕同速）
    LaunchedEffect(barrageData, maxWidth) {
        // 等待所有元素宽度被测量
        while (chipWidths.size < barrageData.size) {
            // This polls about once per frame until onGloballyPositioned has stored a width for
            // every index. It depends on chipWidths being emptied whenever barrageData changes.
            delay(16)
        }
        // The speed lets a chip cover maxWidth pixels in animationDuration, so 1080px over 8000
        // gives 0.135px per unit.
        val speedPxPerMs = maxWidth / config.animationDuration
        // 行整体延迟
        val delayMs = config.rowDelay * rowIndex
        // Rows are staggered, so row 2 waits 2 * rowDelay before any of its chips move.
        delay(delayMs)

        // 起始位置：首个弹幕距右边缘 95dp，后续依次排在前一个之后；结束位置为完全移出左侧
        val startPositions = FloatArray(barrageData.size)
        val exitPositions = FloatArray(barrageData.size)
        val startInsetPx = with(density) { 95.dp.toPx() }
        // For example, with maxWidth 1080 and 95dp equal to 285px, the first chip starts at 795.
        // With a first chip 300px wide and 30px spacing, the second chip starts at 1125, past the
        // right edge, so chips follow each other in a queue.
        startPositions[0] = maxWidth - startInsetPx
        // After this loop, one child coroutine per chip is launched in the effect's scope, so all
        // of them are cancelled together when barrageData or maxWidth changes and the effect
        // restarts.
        for (i in 0 until barrageData.size) {
            val width = chipWidths[i] ?: 0f
            if (i > 0) {
                startPositions[i] = startPositions[i - 1] + (chipWidths[i - 1] ?: 0f) + spacingPx
            }
            // An exit position equal to minus the chip's width puts its right edge exactly at the
            // left border, fully out of view.
            exitPositions[i] = -width
        }

        // 每个弹幕独立启动动画
        barrageData.forEachIndexed { index, _ ->
            launch(
                block = BarrageChipAnimation(
                    animatedXOffset,
                    index,
                    animatedAlpha,
                    startPositions,
                    exitPositions,
                    speedPxPerMs
                )
            )
        }
    }

    // 渲染
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(config.height)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart
    ) {
        barrageData.forEachIndexed { index, data ->
            val textData = data.first // 弹幕文本
            val avatarUrl = data.second // 头像URL
            // An index with no animation entry yet is skipped for this pass. Reading value
            // subscribes this composition to every animation frame.
            val offsetXPx = animatedXOffset[index]?.value ?: return@forEachIndexed
            val alpha = animatedAlpha[index]?.value ?: return@forEachIndexed

            // The chip is composed while its alpha is still 0, which lets it be laid out and
            // measured before it becomes visible.
            BarrageChip(
                text = textData,
                avatarUrl = avatarUrl,
                height = config.height,
                modifier = Modifier
                    .offset(x = with(density) { offsetXPx.toDp() })
                    .alpha(alpha)
                    .onGloballyPositioned { coordinates ->
                        // 仅当宽度缺失时写入，避免覆盖测量到的真实宽度
                        if (!chipWidths.containsKey(index)) {
                            // This stores the full chip width, including the avatar and padding,
                            // and each index is written only once until chipWidths is reset by a
                            // new barrageData.
                            chipWidths[index] = coordinates.size.width.toFloat()
                        }
                    }
            )
        }
    }
}
