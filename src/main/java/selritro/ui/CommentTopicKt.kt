/*
 * Renders a two-option comment topic card: a header with the participant count, a fixed author row
 * with the topic name, a diagonally split choice bar and, once an option is chosen, a line
 * repeating the chosen label. CommentTopic resolves labels, colors and percentages from
 * CommentTopicInfo, recomputing the split locally when hasVoted is set, then hands them to
 * DiagonalChoiceBar. The bar measures the labels, places the slanted cut, draws both colored
 * halves, splits the tap area at the cut and decides whether each percentage text fits. Option
 * index 1 is always the left entry and 2 the right, and clicks reach onOptionClick only while
 * selected is null or not positive.
 */
package selritro.ui

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.res.Color2
import app.res.DrawableRes2
import com.torrerex.storyline.base_data.video.entity.CommentTopicInfo
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * selected is 1 or 2 for a chosen option, and null or any value not positive means nothing is
 * chosen yet. Only the first two entries of optionList are read; a missing entry falls back to a
 * fixed label, the default resource color and 0 percent.
 */
@Composable
fun CommentTopic(
    topicInfo: CommentTopicInfo,
    selected: Int?,
    hasVoted: Boolean = false,
    modifier: Modifier = Modifier,
    isDark: Boolean = false,
    onOptionClick: ((Int) -> Unit)? = null
) {
    val density = LocalDensity.current
    val leftOption = topicInfo.optionList.getOrNull(0)
    val rightOption = topicInfo.optionList.getOrNull(1)
    val leftDesc = leftOption?.optionDesc ?: "支持"
    val rightDesc = rightOption?.optionDesc ?: "不支持"

    // 选项颜色取后端字段，解析失败时使用默认色
    val leftColor  = leftOption?.color?.let { parseColorOrDefault(it, colorResource(Color2.color_0xFFFA382E)) } ?: colorResource(Color2.color_0xFFFA382E)
    // A null color string and one that parseColorOrDefault cannot parse both end at the same
    // resource color, so each side has exactly one default.
    val rightColor = rightOption?.color?.let { parseColorOrDefault(it, colorResource(Color2.color_0xFF3482FF)) } ?: colorResource(Color2.color_0xFF3482FF)
    val gradientBrush = if (isDark) {
        Brush.linearGradient(listOf(Color(0x14FF5656), Color(0x14287EFF)))
    } else {
        Brush.linearGradient(listOf(Color(0x0AFF5656), Color(0x0A287EFF)))
    }
    val primaryTextColor = colorResource(if (isDark) Color2.color_0x80FFFFFF else Color2.color_0xFF999999)
    val secondaryTextColor = colorResource(if (isDark) Color2.color_0x80FFFFFF else Color2.color_0xFF666666)
    val contentTextColor = colorResource(if (isDark) Color2.color_0xF2FFFFFF else Color2.color_0xFF333333)
    val hintTextColor = colorResource(if (isDark) Color2.color_0x80FFFFFF else Color2.color_0x66000000)

    // The local vote adds one to the backend count only for a valid index, e.g. choiceCount 41
    // with hasVoted and selected 2 shows 42; hasVoted with selected null shows 41.
    val participantCount = topicInfo.choiceCount + if (hasVoted && selected in 1..2) 1 else 0

    // 本地刚投票时，把自己的一票计入后重新计算百分比
    var leftPercentage: Int
    var rightPercentage: Int

    // Backend percentages are shown as given and are not forced to sum to 100; only the local-vote
    // branch guarantees that, because the right side is derived as 100 minus the left.
    if (!hasVoted || selected !in 1..2) {
        // 数据默认使用百分比展示
        leftPercentage = leftOption?.percentage ?: 0
        rightPercentage = rightOption?.percentage ?: 0
    } else {
        val leftBefore  = (leftOption?.choiceCount  ?: 0).coerceAtLeast(0)
        val rightBefore = (rightOption?.choiceCount ?: 0).coerceAtLeast(0)
        val leftAfter   = leftBefore  + if (selected == 1) 1 else 0
        val rightAfter  = rightBefore + if (selected == 2) 1 else 0
        val total = (leftAfter + rightAfter).coerceAtLeast(1)
        // Example: counts 3 and 1 with selected 1 give 4 and 1, total 5, so left is round(80.0) =
        // 80 and right 20. Negative backend counts are lifted to 0 first, and the added vote keeps
        // total at least 1.
        val p = ((leftAfter * 100f) / total).roundToInt().coerceIn(0, 100)
        leftPercentage = p
        rightPercentage = (100 - p)
    }

    Column(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .background(gradientBrush, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Topic line + participated count
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(id = DrawableRes2.ic_comment_topic_subject),
                contentDescription = "相关话题",
                modifier = Modifier
                    .width(84.dp)
                    .height(23.dp),
                contentScale = ContentScale.FillBounds,
            )
            // Converting dp to sp through the density keeps this text at a fixed dp size, so the
            // system font scale does not enlarge it.
            Text(
                text = "${participantCount}人已参与",
                color = primaryTextColor,
                fontSize = with(density) { 14.dp.toSp() },
                modifier = Modifier.padding(start = 8.dp)
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Author row
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The avatar, the name text and the badge are fixed resources; only the topic name
            // below comes from topicInfo.
            Icon(
                painter = painterResource(id = DrawableRes2.ic_comment_topic_avatar),
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .background(Color.Transparent, CircleShape),
                tint = Color.Unspecified
            )
            Column(
                modifier = Modifier.padding(start = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "围观剧迷",
                        color = secondaryTextColor,
                        fontSize = with(density) { 14.dp.toSp() },
                        fontWeight = FontWeight.Medium
                    )
                    Icon(
                        painter = painterResource(id = DrawableRes2.ic_comment_topic_badge),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .size(14.dp),
                        tint = Color.Unspecified
                    )
                }
                Text(
                    text = topicInfo.topicName,
                    color = contentTextColor,
                    fontSize = with(density) { 16.dp.toSp() },
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))

        // 尚未选择时才响应点击
        val reportFirstOptionClick: () -> Unit = {
            if ((selected ?: 0) <= 0) {
                // Index 1 always means the left half of the bar.
                onOptionClick?.invoke(1)
            }
        }

        // Same guard as the left handler: once selected is positive, taps on either half are
        // dropped, so this card cannot change an existing choice.
        val reportSecondOptionClick: () -> Unit = {
            if ((selected ?: 0) <= 0) {
                onOptionClick?.invoke(2)
            }
        }

        // The bar's hasVoted comes from selected, not from this function's hasVoted. A selection
        // already known to the backend therefore switches the bar to proportional layout and
        // percentage texts, while the percentages themselves are recomputed only when hasVoted is
        // true.
        DiagonalChoiceBar(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            colorLeft = leftColor,
            colorRight = rightColor,
            percentLeft = leftPercentage,
            percentRight = rightPercentage,
            leftDesc = leftDesc,
            leftPercentText = "$leftPercentage%",
            rightPercentText = "$rightPercentage%",
            rightDesc = rightDesc,
            hasVoted = (selected ?: 0) > 0,
            onLeftClick = reportFirstOptionClick,
            onRightClick = reportSecondOptionClick,
        )
        // 显示 已选择
        if (selected == 1 || selected == 2) {
            // Reached only for selected 1 or 2, so other positive values lock the bar without
            // showing a chosen label.
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "已选择：",
                    color = hintTextColor,
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight.Medium
                )
                // Repeats the chosen option's label in that option's own color.
                Text(
                    text = if (selected == 1) leftDesc else rightDesc,
                    color = if (selected == 1) leftColor else rightColor,
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * percentLeft and percentRight matter only as a ratio. Before a vote the cut stays centered
 * between its bounds and no percentage text is drawn; after a vote the cut follows the ratio, and
 * a percentage appears only if it clears its reserved zone and its label.
 */
@Composable
private fun DiagonalChoiceBar(
    modifier: Modifier = Modifier,
    colorLeft: Color,
    colorRight: Color,
    percentLeft: Int,
    percentRight: Int ,
    leftDesc: String,
    leftPercentText: String,
    rightPercentText: String,
    rightDesc: String,
    hasVoted: Boolean = false,
    onLeftClick: (() -> Unit)? = null,
    onRightClick: (() -> Unit)? = null,

) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    // 左右按钮点击对应的 Interaction
    val leftInteractionSource = remember { MutableInteractionSource() }
    val rightInteractionSource = remember { MutableInteractionSource() }
    // 百分比 -> x 位置：左块宽度占整体（度量时按实际宽度）
    val total = (percentLeft + percentRight).takeIf { it > 0 } ?: 1
    val ratioLeft = percentLeft.toFloat() / total
    // 分隔图标没有固有尺寸时，回退宽度的一半
    val fallbackIconHalfWidth = 0.dp

    // The Canvas paths run into the bar's square corners, so this clip is what rounds the ends of
    // both halves.
    val container = modifier.clip(RoundedCornerShape(20.dp))
    BoxWithConstraints(modifier = container) {
        with(density) {
            // Pixel width from the constraints, kept at least 1 so that the later geometry stays
            // positive.
            val totalWidthPx = constraints.maxWidth.toFloat().coerceAtLeast(1f)
            val height = maxHeight.toPx().takeIf { it > 0f } ?: 1f
            val fallbackIconHalfWidthPx = fallbackIconHalfWidth.toPx()

            // 先量出左右文本宽度 + 按钮大小（文本 + 16dp 边距）+ 2dp 分割线
            val dividerPx = 2.dp.toPx()
            val labelFontSize = 15.dp.toSp()
            val textStyleMeasure = TextStyle(fontSize = labelFontSize, fontWeight = FontWeight.SemiBold)
            val leftTextWidthPx = textMeasurer.measure(leftDesc, style = textStyleMeasure).size.width.toFloat()
            val rightTextWidthPx = textMeasurer.measure(rightDesc, style = textStyleMeasure).size.width.toFloat()
            // Each side needs room for its label plus 16dp and the 2dp divider, so the cut never
            // covers a whole label.
            val minLeftButtonWidthPx = (16.dp.toPx() + leftTextWidthPx + dividerPx)
            val minRightButtonWidthPx = (16.dp.toPx() + rightTextWidthPx + dividerPx)
            val minLeftPart = 50f.dp.toPx().coerceAtLeast(0f) // 左边占位偏移
            val maxLeftPart = (totalWidthPx - 70f.dp.toPx()).coerceAtLeast(minLeftPart) // 右边占位偏移、确保最小偏移
            val minimumCutPosPx = max(minLeftPart, minLeftButtonWidthPx)
            val maximumCutPosPx = min(maxLeftPart, totalWidthPx - minRightButtonWidthPx)
            // Example at density 1, width 300, label widths 30 and 45: the minimum is max(50, 48)
            // = 50 and the maximum is min(230, 237) = 230. Clamping the lower bound under the
            // upper, then lifting the upper to at least the lower, collapses both to one point on
            // narrow bars so they never cross.
            val cutPosTemp = minimumCutPosPx.coerceAtMost(maximumCutPosPx)
            val cutPosMax = maximumCutPosPx.coerceAtLeast(cutPosTemp)

            // 斜切线位置：已投票时按比例（限制在 0.2~0.8）分配，否则居中
            val cutPosPx = run {
                // With bounds 50..230, an unvoted bar cuts at (50+230)/2 = 140. A vote with ratio
                // 0.8 cuts at 0.8×180+50 = 194, and ratio 0.1 is clamped to 0.2, giving 86. When
                // the range is empty, the cut is the lower bound.
                val ratioForCut = if (hasVoted) ratioLeft.coerceIn(0.2f, 0.8f) else ratioLeft
                if (hasVoted) {
                    val range = cutPosMax - cutPosTemp
                    if (range <= 0f) cutPosTemp else (ratioForCut * range + cutPosTemp).coerceIn(cutPosTemp, cutPosMax)
                } else {
                    (cutPosTemp + cutPosMax) / 2f
                }
            }

            // 斜切线落在左右预留区间之外时，才考虑显示百分比
            val isCutWithinLeftZone = cutPosPx <= 85.dp.toPx() && cutPosPx >= 50.dp.toPx()
            val rightZoneStart = totalWidthPx - 105.dp.toPx()
            val rightZoneEnd = totalWidthPx - 70.dp.toPx()
            val isCutWithinRightZone = cutPosPx <= max(rightZoneStart, rightZoneEnd) && min(rightZoneStart, rightZoneEnd) <= cutPosPx

            // edge case condition
            val isEdgeCaseLeft = hasVoted && !isCutWithinLeftZone
            // A percentage is considered only after a vote and only for a side whose zone does not
            // hold the cut. On a 300-wide bar a cut at 86 lies just past the left zone's 85 end,
            // so the left percentage may show; a cut at 200 lies in the right zone 195..230, so
            // the right one is hidden.
            val isEdgeCaseRight = hasVoted && !isCutWithinRightZone

            // 斜边与竖直方向成 22°，按半高算出上下端相对切点的水平偏移
            val slopeOffset = height / 2 * kotlin.math.tan(Math.toRadians(22.0).toFloat())
            val topCutX = (cutPosPx + slopeOffset).coerceIn(0f, totalWidthPx)
            val bottomCutX = (cutPosPx - slopeOffset).coerceIn(0f, totalWidthPx)

            // 左右两块平行四边形背景
            Canvas(modifier = Modifier.matchParentSize()) {
                // The left path runs from the bar's left edge to the slant, and the right path
                // starts on the same slant, so the two halves meet with no gap or overlap.
                val leftPath = Path().apply {
                    moveTo(0f, 0f)
                    lineTo(topCutX, 0f)
                    lineTo(bottomCutX, height)
                    lineTo(0f, height)
                    close()
                }
                val rightPath = Path().apply {
                    moveTo(topCutX, 0f)
                    lineTo(totalWidthPx, 0f)
                    lineTo(totalWidthPx, height)
                    lineTo(bottomCutX, height)
                    close()
                }
                drawPath(leftPath, color = colorLeft)
                drawPath(rightPath, color = colorRight)
            }

            // 分隔图标按原始比例缩放到条形高度
            val arrowPainter = painterResource(id = DrawableRes2.ic_comment_topic_subtract)
            val intrinsicSize = arrowPainter.intrinsicSize
            // The icon keeps its aspect ratio at the bar's height, e.g. an intrinsic 20×40 on a
            // 40px bar is 20px wide. Without an intrinsic size the width is twice
            // fallbackIconHalfWidthPx, which with 0dp comes to the 1px minimum.
            val desiredIconWidthPx = if (intrinsicSize.isSpecified && intrinsicSize.height > 0f) {
                val scale = height / intrinsicSize.height
                (intrinsicSize.width * scale).coerceAtLeast(1f)
            } else {
                // 无 intrinsicSize 时的回退宽度
                (fallbackIconHalfWidthPx * 2f).coerceAtLeast(1f)
            }
            // Subtracting half the width centers the divider icon on the cut point.
            val iconOffsetX = cutPosPx - desiredIconWidthPx / 2f
            Image(
                painter = arrowPainter,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxHeight()
                    .width(desiredIconWidthPx.toDp())
                    .align(Alignment.TopStart)
                    .offset { IntOffset(iconOffsetX.roundToInt(), 0) },
                contentScale = ContentScale.FillBounds,
            )

            // 左右可点击区域以斜切点为界
            val leftDpAligned = (cutPosPx - 0f)
                .coerceIn(0f, totalWidthPx)
                .toDp()
            // The two tap boxes split at the vertical line x = cut, not along the slant, and their
            // widths add up to the full bar. A tap inside the slanted strip goes to whichever side
            // of that line it lands on.
            val rightDpAligned = (totalWidthPx - (cutPosPx - 0f).coerceIn(0f, totalWidthPx))
                .coerceAtLeast(0f)
                .toDp()
            // Drawn after the Canvas in the same BoxWithConstraints, so the labels and tap areas
            // sit on top of the colored halves.
            Row(modifier = Modifier
                .fillMaxSize()
            ) {
                Box(modifier = Modifier
                    .width(leftDpAligned)
                    .fillMaxHeight()
                    .then(if (onLeftClick != null) Modifier.clickable(interactionSource = leftInteractionSource, indication = null) { onLeftClick.invoke() } else Modifier)
                ) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Labels are single-line and clipped rather than ellipsized, and the
                        // minimum button width from the cut bounds keeps room for them.
                        Text(
                            text = leftDesc,
                            color = Color.White,
                            fontSize = labelFontSize,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Clip,
                            maxLines = 1
                        )
                    }
                }
                Box(modifier = Modifier
                    .width(rightDpAligned)
                    .fillMaxHeight()
                    .then(if (onRightClick != null) Modifier.clickable(interactionSource = rightInteractionSource, indication = null) { onRightClick.invoke() } else Modifier)
                ) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = rightDesc,
                            color = Color.White,
                            fontSize = labelFontSize,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Clip,
                            maxLines = 1
                        )
                    }
                }
            }

            // Determine label placement and collapse if overlapping
            val labelPadding = 16f.dp.toPx()
            // Percentages sit 15dp from the cut by default; these four widths use the same style
            // as the labels so the overlap checks match what is drawn.
            val percentGapPx = 15f.dp.toPx()
            // 预测量 4 个文字
            val leftDescW = textMeasurer.measure(leftDesc, style = textStyleMeasure).size.width.toFloat()
            val rightDescW = textMeasurer.measure(rightDesc, style = textStyleMeasure).size.width.toFloat()
            val leftPercentW = textMeasurer.measure(leftPercentText, style = textStyleMeasure).size.width.toFloat()
            val rightPercentW = textMeasurer.measure(rightPercentText, style = textStyleMeasure).size.width.toFloat()
            val spacing = 4f.dp.toPx()

            // 左右选项文字所占的横向范围
            val leftDescEndX = labelPadding + leftDescW
            // The right label is assumed to end 16dp before the bar's right edge, mirroring the
            // 16dp labelPadding used on the left.
            val rightDescEndX = totalWidthPx - 16f.dp.toPx()
            val rightDescStartX = rightDescEndX - rightDescW

            // 百分比默认贴在斜切线两侧；占比小于 20 时改为紧挨选项文字
            var leftPercentStartX = cutPosPx - percentGapPx - leftPercentW
            // Example: cut 194 and a left percent 28 wide give a start of 194−15−28 = 151, and the
            // right percent starts at 209.
            var rightPercentStartX = cutPosPx + percentGapPx
            // A voted side under 20% moves its percent next to its own label instead of the cut:
            // on the left it starts 4dp after the label's end (16+30+4 = 50 in the example), and
            // on the right it ends 4dp before the label's start.
            if (hasVoted && percentLeft in 0 until 20) {
                leftPercentStartX = leftDescEndX + spacing
            }
            if (hasVoted && percentRight in 0 until 20) {
                rightPercentStartX = rightDescStartX - spacing - rightPercentW
            }

            val leftPercentEndX = leftPercentStartX + leftPercentW
            val rightPercentEndX = rightPercentStartX + rightPercentW

            // 百分比与选项文字之间的间距，重叠时为 0
            val leftLabelGap = when {
                // The gap is measured on whichever side of the label the percent lies, and any
                // overlap counts as 0. Example: a label ending at 46 and a percent starting at 151
                // leave 105.
                leftPercentEndX <= labelPadding -> labelPadding - leftPercentEndX
                leftPercentStartX >= leftDescEndX -> leftPercentStartX - leftDescEndX
                else -> 0f
            }
            val rightLabelGap = when {
                rightPercentEndX <= rightDescStartX -> rightDescStartX - rightPercentEndX
                rightPercentStartX >= rightDescEndX -> rightPercentStartX - rightDescEndX
                else -> 0f
            }

            // Needs the edge case and at least 4dp of clear space between the percent and its
            // label, so a crowded percent is hidden rather than drawn over the label.
            val showLeft  = isEdgeCaseLeft && leftLabelGap >= spacing
            val showRight = isEdgeCaseRight && rightLabelGap >= spacing

            if (showLeft) {
                // CenterStart plus an x offset places the text at leftPercentStartX measured from
                // the bar's left edge, centered vertically.
                Text(
                    text = leftPercentText,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .offset { IntOffset(leftPercentStartX.roundToInt(), 0) },
                    color = Color.White,
                    fontSize = labelFontSize,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Clip,
                    maxLines = 1
                )
            }
            if (showRight) {
                // Also aligned from the start, so rightPercentStartX is used as an absolute x
                // position rather than a distance from the right edge.
                Text(
                    text = rightPercentText,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .offset { IntOffset(rightPercentStartX.roundToInt(), 0) },
                    color = Color.White,
                    fontSize = labelFontSize,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Clip,
                    maxLines = 1
                )
            }
        }
    }
}


/**
 * Android's parseColor throws on strings it cannot read; runCatching turns any such failure into
 * the given default.
 */
private fun parseColorOrDefault(colorStr: String, default: Color): Color {
    return runCatching { Color(AndroidColor.parseColor(colorStr)) }.getOrElse { default }
}
