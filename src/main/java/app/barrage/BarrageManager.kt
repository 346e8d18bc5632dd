/*
 * Shows comments as rows of chips that slide across the screen. BarrageContainer turns comments
 * into items and lets layoutRows split them into rows. It then sizes a clipped box to hold those
 * rows and stacks one BarrageRow per row upward from the bottom. Each BarrageRow first composes
 * its chips invisible so it can measure their widths, then one effect computes a start and end x
 * for every chip and runs the slide and fade animations together. The progress value sets where
 * the chips start and also scales the fade-out delay.
 */
package app.barrage

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.barrage.BarrageLayout.BarrageConfig
import app.barrage.BarrageLayout.BarrageItem
import app.barrage.BarrageLayout.layoutRows
import app.effects.EmojiManager
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun BarrageChip(
    text: String,
    avatarUrl: String?,
    modifier: Modifier = Modifier,
    height: Dp = 29.dp,
    onWidthChanged: ((Float) -> Unit)? = null
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // The request is remembered per context and URL, so recomposition does not rebuild it. A null
    // or empty URL becomes an empty data string, and RGB_565 decoding uses two bytes per pixel
    // instead of four.
    val model = remember(context, avatarUrl) {
        ImageRequest.Builder(context)
            .data(if (avatarUrl.isNullOrEmpty()) "" else avatarUrl)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()
    }

    Row(
        modifier = modifier
            .height(height)
            .wrapContentWidth()
            .border(
                width = 0.74.dp,
                color = Color(0x1AFFFFFF),
                shape = RoundedCornerShape(42.dp)
            )
            .background(
                color = Color(0xB2141414),
                shape = RoundedCornerShape(42.dp)
            )
            .padding(start = 8.dp, end = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = model,
            contentDescription = "",
            modifier = Modifier
                .size(16.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.size(6.dp))
        // 使用带内联表情的文本
        val annotatedText = EmojiManager.toAnnotatedWithEmojis(text)
        // The inline emoji map gets the same size as the text's fontSize, so the placeholders
        // match the glyphs. Converting 13dp to sp divides by the font scale, so the text stays
        // 13dp on screen whatever the user's font size setting.
        val inlineContent = EmojiManager.getInlineContentMap(with(density) { 13f.dp.toSp() })
        
        // onWidthChanged receives only this Text's pixel width, without the avatar, spacer or
        // padding. BarrageRow does not pass it and measures the whole chip instead.
        Text(
            text = annotatedText,
            color = Color(0xCCFFFFFF),
            fontSize = with(density) { 13f.dp.toSp() },
            fontWeight = FontWeight(400),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            inlineContent = inlineContent,
            modifier = Modifier.onSizeChanged { onWidthChanged?.invoke(it.width.toFloat()) }
        )
    }
}

/**
 * 弹幕容器组件 - 封装AnimatedVisibility和分层逻辑
 */
@Composable
fun BarrageContainer(
    isVisible: Boolean,
    comments: List<CommentEntity>?,
    config: BarrageConfig = BarrageConfig(),
    modifier: Modifier = Modifier,
    progress: Float
) {
    val density = LocalDensity.current
    
    // 将评论转换为弹幕条目
    val items = remember(comments) {
        // Null or empty comments give an empty list, which also keeps the AnimatedVisibility
        // hidden. Each comment supplies its documents as the text and its icon as the avatar.
        if (comments.isNullOrEmpty()) emptyList()
        else comments.map { BarrageItem(it.documents, it.icon) }
    }
    // Rows are recomputed only when the items or the config change.
    val rows = remember(items, config) {
        layoutRows(items, config)
    }
    
    AnimatedVisibility(
        visible = isVisible && items.isNotEmpty(),
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // 根据comments动态计算弹幕行数
        val actualRows = rows
        
        // 根据行数和间距动态计算容器高度
        val rowHeightPx = with(density) { config.height.toPx() }
        val rowSpacingPx = with(density) { config.rowSpacing.toPx() }
        // Height is n rows plus n-1 gaps. For example, 3 rows of 29px with 8px spacing give 87 +
        // 16 = 103px, and zero rows give 0 because the gap count is clamped at zero.
        val containerHeight = rowHeightPx * actualRows.size + rowSpacingPx * (actualRows.size - 1).coerceAtLeast(0)
        
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(with(density) { containerHeight.toDp() })
                .clipToBounds(),
            contentAlignment = Alignment.BottomStart
        ) {
            // Rows are bottom-aligned and lifted by one row plus one gap per list position, so the
            // first row sits at the bottom. The list position sets the vertical offset, while
            // row.rowIndex only sets the start delay.
            actualRows.forEachIndexed { rowIndex, row ->
                // 使用 BarrageRow 确保间距恒定
                BarrageRow(
                    barrageData = row.items.map { it.text to it.avatarUrl },
                    rowIndex = row.rowIndex,
                    config = config,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(y = with(density) { 
                            -(rowHeightPx * rowIndex + rowSpacingPx * rowIndex).toDp()
                        }),
                    progress = progress
                )
            }
        }
    }
}

/**
 * 单行弹幕组件 - 按测得的宽度依次排列，并同时启动各弹幕的动画
 */
@Composable
fun BarrageRow(
    barrageData: List<Pair<String, String?>>,
    rowIndex: Int,
    config: BarrageConfig,
    modifier: Modifier = Modifier,
    progress: Float
) {
    // An empty row composes nothing and starts no animations.
    if (barrageData.isEmpty()) return

    val density = LocalDensity.current
    val spacingPx = with(density) { config.spacing.toPx() }
    // Widths are keyed by chip index. This map is recreated when barrageData changes, so new data
    // is measured again, while the animation maps below persist across data changes.
    val textWidthsList = remember(barrageData) { mutableStateMapOf<Int, Float>() }
    val animOffsetX = remember { mutableStateMapOf<Int, Animatable<Float, AnimationVector1D>>() }
    val animAlpha = remember { mutableStateMapOf<Int, Animatable<Float, AnimationVector1D>>() }

    // 初始化每个弹幕的动画状态
    barrageData.indices.forEach { i ->
        animOffsetX.getOrPut(i) { Animatable(progress) }
        // Chips start at x = progress with alpha 0, so on first composition they are laid out and
        // measured while invisible. getOrPut keeps the existing Animatables for indices already
        // seen.
        animAlpha.getOrPut(i) { Animatable(0f) }
    }

    // 统一启动逻辑：等待所有字幕宽度就绪后一次性启动动画
    LaunchedEffect(barrageData, progress) {
        // 等待所有字幕宽度就绪
        while (textWidthsList.size < barrageData.size) { 
            // Polls about once per frame until every chip has reported its width. The effect
            // restarts, and this wait begins again, whenever barrageData or progress changes.
            delay(16)
        }
        
        // 计算每个弹幕的目标终点和起点位置
        val deltaX = progress / config.animationDuration
        (rowIndex * config.rowDelay).let { delay(it) }  // 每行错开起跑
        
        // 先计算所有弹幕的起点位置
        val startPositions = FloatArray(barrageData.size)
        // Positions are computed only after the per-row delay of rowIndex × rowDelay, so higher
        // rows start later. For instance, row 2 with a rowDelay of 300 waits 600 ms.
        val endPositions = FloatArray(barrageData.size)
        
        // 计算起点位置（使用测量到的宽度）
        startPositions[0] = progress - with(density) { 95.dp.toPx() }
        // Chips are chained left to right: each starts at the previous start plus the previous
        // width plus spacing, and the first starts 95dp left of progress. For example, with
        // progress 1080, 95dp = 285px, widths 200 and 150, and 24px spacing, the starts are 795,
        // 1019 and 1193.
        for (i in barrageData.indices) {
            val itemWidth = textWidthsList[i] ?: 0f
            if (i > 0) {
                val prevWidth = textWidthsList[i - 1] ?: 0f
                startPositions[i] = startPositions[i - 1] + prevWidth + spacingPx
            }
            // Each chip ends its own width left of the box's start, so it has fully left the
            // clipped area. A missing width counts as 0.
            endPositions[i] = -itemWidth
        }
        
        // 同时启动所有弹幕的动画
        barrageData.indices.forEach { i ->
            launch {
                // 滑移动画
                animOffsetX[i]?.let { animX ->
                    animX.snapTo(startPositions[i])
                    // All chips share the 1600 ms linear duration, so a chip with a longer path
                    // from start to end moves faster.
                    animX.animateTo(endPositions[i], tween(1600, easing = LinearEasing))
                }
            }
            // Both animations run as children of the effect's coroutine, so a change of
            // barrageData or progress cancels them and restarts the whole sequence.
            launch {
                // 透明度动画
                animAlpha[i]?.let { alpha ->
                    alpha.snapTo(0f)
                    alpha.animateTo(1f, tween(200))
                    // Fade-in takes 200 ms, then fade-out waits 100 × deltaX ms. With progress
                    // 1080 and an animationDuration of 100, deltaX is 10.8 and the wait is 1080
                    // ms. The fade then ends at 1480 ms, before the 1600 ms slide finishes.
                    alpha.animateTo(0f, tween(200, delayMillis = ((100 * deltaX).toInt())))
                }
            }
        }
    }

    // Each chip is placed at its current animated x offset and alpha. The box is clipped, so chips
    // show only within its width.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(config.height)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart
    ) {
        barrageData.forEachIndexed { index, data ->
            animOffsetX[index]?.let { animX ->
                animAlpha[index]?.let { alpha ->
                    BarrageChip(
                        text = data.first,
                        avatarUrl = data.second,
                        modifier = Modifier
                            .offset(x = with(density) { animX.value.toDp() })
                            .alpha(alpha.value)
                            .onGloballyPositioned { coords ->
                                if (!textWidthsList.containsKey(index)) {
                                    // Only the first laid-out width for each index is stored, and
                                    // it includes the avatar and padding. Later size changes do
                                    // not alter the computed positions.
                                    textWidthsList[index] = coords.size.width.toFloat()
                                }
                            },
                        height = config.height
                    )
                }
            }
        }
    }
}
