/*
 * Shows a text block that is cut to a few lines with a trailing ellipsis and a tap-to-toggle
 * label, and that opens up to a larger line cap. The Box records its pixel width into state, and a
 * LaunchedEffect keyed on the text, the expanded flag, the expand label and that width lays the
 * text out with Android StaticLayout, using a TextPaint built from the merged Compose style. The
 * effect then writes the trimmed string into displayText and sets isOverflowing. Tapping the Box
 * flips isExpanded, which restarts the effect. Compose Text draws displayText under maxLines, and
 * the label is drawn over the bottom-end corner.
 */
package app.telranix

import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import res.ColorRes

/** 可展开/收起的文本组件。 */
@Composable
fun ExpandableTextViewCompose(
    text: String,
    modifier: Modifier = Modifier,
    collapsedLines: Int = 3,
    expandedLines: Int = 10, // 展开后最大行数
    expandText: String = "展开",
    collapseText: String = "收起",
    expandColor: Color = colorResource(ColorRes.white_80_transparent),
    onExpandChange: ((Boolean) -> Unit)? = null,
    textColor: Color = colorResource(ColorRes.white_90_transparent),
    fontSize: TextUnit = TextUnit.Unspecified,
    style: FontStyle? = null,
    weight: FontWeight? = FontWeight(330),
    family: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    decoration: TextDecoration? = null,
    align: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
) {
    // These states are remembered without keys, so only the effect and the click handler change
    // them; isOverflowing starts true, so the label shows before the first measurement finishes.
    var isExpanded by remember { mutableStateOf(false) }
    var displayText by remember { mutableStateOf(text) }
    var measuredWidth by remember { mutableStateOf(0) }
    var isOverflowing by remember { mutableStateOf(true) } // 是否溢出/可展开

    val context = LocalContext.current
    val density = LocalDensity.current
    // The style the Text below renders with: the ambient style merged with the parameters.
    val mergedStyle = LocalTextStyle.current.merge(
        TextStyle(fontSize = fontSize, fontWeight = weight, fontStyle = style, fontFamily = family, letterSpacing = letterSpacing)
    )
    val fontFamilyResolver = LocalFontFamilyResolver.current

    LaunchedEffect(text, isExpanded, expandText, measuredWidth) {
        // Nothing is measured until the Box reports a width, so displayText keeps its previous
        // value until then.
        if (measuredWidth == 0) return@LaunchedEffect

        // 根据展开状态选择测量使用的行数
        var targetLines = if (isExpanded) expandedLines else collapsedLines

        val paint = TextPaint().apply {
            textSize = with(density) {
                // With no size from the parameter or the ambient style, the 14.sp text default is used.
                if (mergedStyle.fontSize != TextUnit.Unspecified) mergedStyle.fontSize.toPx() else 14.sp.toPx()
            }
            // The resolved value is cast to an Android Typeface; if it is not one, the cast gives
            // null and the paint's typeface is set to null.
            typeface = fontFamilyResolver.resolve(
                mergedStyle.fontFamily,
                mergedStyle.fontWeight ?: FontWeight.Normal,
                mergedStyle.fontStyle ?: FontStyle.Normal
            ).value as? Typeface
            val spacing = mergedStyle.letterSpacing
            // Android letter spacing is in ems, so a sp value is turned into pixels and divided by
            // the text size. For example, 1.4sp on 14sp text gives 0.1 em, because density cancels
            // out. An em value passes through unchanged.
            if (spacing.isSp) this.letterSpacing = with(density) { spacing.toPx() } / textSize
            else if (spacing.isEm) this.letterSpacing = spacing.value
            isAntiAlias = true
        }

        // The line height in pixels is passed below as the extra spacing added to each line, with
        // the multiplier fixed at 1.0; it is 0 when unspecified.
        val lineSpacingMultiplier = if (lineHeight != TextUnit.Unspecified) {
            with(density) { lineHeight.toPx() }
        } else 0f

        // This lays out the full text at the measured width only to count its lines.
        val layout = StaticLayout.Builder.obtain(
            text,
            0,
            text.length,
            paint,
            measuredWidth
        ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(lineSpacingMultiplier, 1.0f)
            .build()

        val lineCount = layout.lineCount

        // 如果未展开且总行数小于等于 collapsedLines，则不需要收起
        if (!isExpanded && lineCount <= targetLines) {
            // This happens only while collapsed. When expanded, this branch is skipped and
            // isOverflowing stays true, so the user can still collapse.
            displayText = text
            isOverflowing = false // 无溢出，不可展开/收起
            return@LaunchedEffect
        }

        // 总行数大于 collapsedLines，或处于展开状态，准备切割文本
        isOverflowing = true // 存在溢出，可展开/收起

        val originalEllipsis = "..."
        val fullEllipsis = "$originalEllipsis$expandText"

        // 检查是否只需要用换行符替代省略号
        if (lineCount <= targetLines) {
            // This is reached when expanded and the whole text fits under expandedLines; the full
            // ellipsis is appended to test whether the label needs a line of its own. For example,
            // 4 lines of text that become 5 with the suffix, under a cap of 10, give text plus a
            // newline, so the overlaid label gets an empty last line. If the suffix pushes the
            // count past the cap, control falls through to trimming.
            val textWithNewlineAndExpand = "$text$fullEllipsis"
            val layoutWithNewlineAndExpand = StaticLayout.Builder.obtain(
                textWithNewlineAndExpand,
                0,
                textWithNewlineAndExpand.length,
                paint,
                measuredWidth
            ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(lineSpacingMultiplier, 1.0f)
                .build()

            // 检查加上 "展开" 后是否多出了一行，并且新增行数没有超过 targetLines
            if (layoutWithNewlineAndExpand.lineCount > lineCount && layoutWithNewlineAndExpand.lineCount <= targetLines) {
                // The newline is appended, but the label itself is not; the label is drawn
                // separately in the Box.
                displayText = "$text\n" // 只替换省略号为换行符
                return@LaunchedEffect // 找到最佳显示，退出
            } else if (layoutWithNewlineAndExpand.lineCount <= lineCount) {
                // 如果加上 "展开" 后行数没有增加，或者反而减少了（不应该发生），则直接显示原文
                displayText = text
                return@LaunchedEffect
            }
        }

        // 找到第 targetLines 行的文本结束位置
        var index: Int
        // index is the end of the last allowed line, or the whole text when the layout has fewer
        // lines than targetLines.
        if (targetLines <= layout.lineCount) {
            index = layout.getLineEnd(targetLines - 1)
        } else {
            index = text.length
        }

        var bestFitFound = false
        var tempEndIndex = index

        // 从 index 往前遍历，直到找到一个点，使得 (substring + fullEllipsis) 能在 targetLines 行内显示
        while (tempEndIndex > 0 && !bestFitFound) {
            val currentSubstring = text.substring(0, tempEndIndex)
            val textToMeasure = "$currentSubstring$fullEllipsis"

            val tempLayout = StaticLayout.Builder.obtain(
                textToMeasure,
                0,
                textToMeasure.length,
                paint,
                measuredWidth
            ).setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(lineSpacingMultiplier, 1.0f)
                .build()

            if (tempLayout.lineCount <= (targetLines)) {
                bestFitFound = true
            } else {
                tempEndIndex--
            }
        }

        if (bestFitFound && tempEndIndex > 0) {
            // The label is measured in but not kept, so its width stays free on the last line for
            // the overlaid label.
            displayText = "${text.substring(0, tempEndIndex)}$originalEllipsis"
        } else {
            // 兜底方案，使用原始省略号，确保文本不会完全消失
            val fallbackStringLength = (index - fullEllipsis.length).coerceAtLeast(1)
            // This is used only when no prefix fits. For example, with "展开" the full ellipsis is 5
            // chars, so an index of 120 keeps 115 chars, and at least 1 is kept.
            displayText = "${text.substring(0, fallbackStringLength)}$originalEllipsis"
        }
    }

    Box(
        modifier = modifier
            .onGloballyPositioned { coord ->
                // 当布局改变时更新测量宽度，触发重测
                if (measuredWidth != coord.size.width) {
                    // Writing only on a change avoids a new state write, and a restarted effect,
                    // on every layout pass.
                    measuredWidth = coord.size.width
                }
            }
            .clickable(enabled = isOverflowing) {
                // isExpanded is an effect key, so this re-measures against the other line cap; the
                // click is disabled when nothing overflows.
                isExpanded = !isExpanded
                onExpandChange?.invoke(isExpanded)
            }
    ) {
        // maxLines uses the same cap the effect measured against, so it clips only if Compose
        // wraps differently from StaticLayout.
        Text(
            text = displayText,
            modifier = Modifier.fillMaxWidth(),
            color = textColor,
            fontSize = fontSize,
            fontStyle = style,
            fontWeight = weight,
            fontFamily = family,
            letterSpacing = letterSpacing,
            textDecoration = decoration,
            textAlign = align,
            lineHeight = lineHeight,
            maxLines = if (isExpanded) expandedLines else collapsedLines,
        )
        val canToggle: Boolean = isOverflowing
        if (canToggle) {
            // The label shares the Box with the text and sits at its bottom end, over the space
            // the trimmed text left free.
            Text(
                text = if (isExpanded) collapseText else expandText, // "收起" or "展开"
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .alpha(0.8f),
                color = expandColor,
                fontSize = fontSize,
                fontStyle = style,
                fontWeight = weight,
                fontFamily = family,
                letterSpacing = letterSpacing,
                textDecoration = decoration,
                textAlign = align,
                lineHeight = lineHeight
            )
        }
    }
}
