/*
 * Renders one danmaku comment as a single horizontal row: the comment text with emoji matches
 * turned into inline content, an optional merge-count label, and an optional like icon. Alpha is
 * animated from the focus and dimming flags, and both font sizes come from a five-step text level.
 * Each text is drawn twice, first as an outline stroke taken from the layout captured in
 * onTextLayout, then as the normal fill on top. Taps report their position through onClick, and an
 * item whose deleted state is true renders nothing.
 */
package danmaku.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.base_data.video.entity.DanmakuItem

import res.R

import app.effects.EmojiManager

/**
 * Built once at file level and used only by the merge-count label.
 */
private val danmakuFontFamily: FontFamily = FontFamily(Font(R.font.danmaku_num))

@Composable
fun DanmakuItemView(
    item: DanmakuItem,
    isDimmed: Boolean,
    isFocused: Boolean,
    onClick: (Offset) -> Unit,
    modifier: Modifier = Modifier,
    circleSideLength: Dp = 29.dp,
    itemAlpha: Float = 1f,
    textLevel: Int = 3,
) {
    // Reading the state's value during composition means a change to it recomposes, so the whole
    // row disappears or comes back.
    if (!item.isDeletedState.value) {
        val context = LocalContext.current
        val density = LocalDensity.current
        // Read on every recomposition; when true, a space and item.time / 1000 are appended to the
        // shown text.
        val debugMode = SettingUtils.getBoolean("debug_params", false)
        // Focus wins over dimming, and dimming only caps alpha at 0.6: itemAlpha 0.9 dimmed gives
        // 0.6, while itemAlpha 0.4 dimmed stays 0.4. Changes animate rather than jump.
        val alpha by animateFloatAsState(
            if (isFocused) 1f
            else if (isDimmed && itemAlpha >= 0.6f) 0.6f
            else itemAlpha,
            label = "alpha"
        )

        // Sizes are written in dp and converted to sp through density, so the text keeps a fixed
        // on-screen size whatever the system font scale is.
        val fontSize = when (textLevel) {
            1 -> with(density) { 13.dp.toSp() }
            2 -> with(density) { 15.dp.toSp() }
            3 -> with(density) { 16.dp.toSp() }
            4 -> with(density) { 18.dp.toSp() }
            5 -> with(density) { 22.dp.toSp() }
            else -> with(density) { 16.dp.toSp() }
        }
        // At each level the count label is 2dp larger than the main text, and unknown levels fall
        // back to level 3 in both tables.
        val countFontSize = when (textLevel) {
            1 -> with(density) { 15.dp.toSp() }
            2 -> with(density) { 17.dp.toSp() }
            3 -> with(density) { 18.dp.toSp() }
            4 -> with(density) { 20.dp.toSp() }
            5 -> with(density) { 24.dp.toSp() }
            else -> with(density) { 18.dp.toSp() }
        }
        // wrapContentWidth(unbounded = true) lets the row measure wider than its incoming
        // constraints, so a long comment is neither wrapped nor squeezed by a narrow parent.
        Row(
            modifier = modifier.alpha(alpha)
                .height(circleSideLength)
                .wrapContentWidth(unbounded = true)
                .pointerInput(onClick) {
                    // Keyed on onClick so the detector restarts when a new lambda is passed; the
                    // offset it reports is local to the row.
                    detectTapGestures(onTap = onClick)
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Holds the latest layout from onTextLayout so drawWithContent can redraw the same
            // glyphs as a stroke; it stays null until the first layout, so the first frame has no
            // outline.
            val mainTextLayoutState = remember { mutableStateOf<TextLayoutResult?>(null) }
            val countTextLayoutState = remember { mutableStateOf<TextLayoutResult?>(null) }
            val strokeOutside = Color(0xCC000000)
            val textColor = if (item.ownComment) colorResource(id = R.color.color_0xFFFF002B) else Color.White
            val t = if (debugMode) " ${item.time / 1000}" else ""
            val textContent = "${item.content}$t"
            // The map is built for fontSize so emoji scale with the text level.
            val emojiInlineContent = EmojiManager.getInlineContentMap(fontSize)

            // 分词：按emoji匹配分割，每段独立appendInlineContent
            val emojiRegex = EmojiManager.buildEmojiRegex()
            // With a match at range 3..5 in "abcXYZd", "abc" is appended as plain text, the
            // matched value becomes an inline-content key, and "d" follows. Without a regex the
            // whole text is appended plainly.
            val annotatedText = buildAnnotatedString {
                if (emojiRegex != null) {
                    var lastIndex = 0
                    emojiRegex.findAll(textContent).forEach { match ->
                        if (match.range.first > lastIndex) {
                            append(textContent.substring(lastIndex, match.range.first))
                        }
                        appendInlineContent(match.value)
                        lastIndex = match.range.last + 1
                    }
                    if (lastIndex < textContent.length) {
                        append(textContent.substring(lastIndex))
                    }
                } else {
                    append(textContent)
                }
            }
            Text(
                text = annotatedText,
                color = textColor,
                fontSize = fontSize,
                fontWeight = FontWeight(450),
                inlineContent = emojiInlineContent,
                overflow = TextOverflow.Visible,
                softWrap = false, // 禁止换行
                maxLines = 1,
                modifier = Modifier
                    .drawWithContent {
                        mainTextLayoutState.value?.let {
                            // The stroke is drawn before drawContent so the fill covers its inner
                            // half, leaving an outline around the glyphs.
                            drawText(
                                textLayoutResult = it,
                                color = strokeOutside,
                                drawStyle = it.layoutInput.style.copy(drawStyle = Stroke(width = 2f)).drawStyle
                            )
                        }
                        drawContent() // 描边效果关键
                    },
                onTextLayout = { mainTextLayoutState.value = it },
            )
            // Shown only when more than one comment was merged into this item; mergeCount 3 gives
            // " ×3".
            if (item.mergeCount > 1) {
                Text(
                    text = " ×${item.mergeCount}",
                    modifier = Modifier
                        .drawWithContent {
                            countTextLayoutState.value?.let {
                                drawText(
                                    textLayoutResult = it,
                                    color = strokeOutside,
                                    drawStyle = it.layoutInput.style.copy(drawStyle = Stroke(width = 2f)).drawStyle
                                )
                            }
                            drawContent() // 描边效果关键
                        },
                    color = textColor.copy(alpha = 0.8f),
                    fontSize = countFontSize,
                    fontWeight = FontWeight(400),
                    fontFamily = danmakuFontFamily,
                    onTextLayout = { countTextLayoutState.value = it }
                )
            }
            // The spacer and icon are added together, so the 8dp gap exists only when the icon
            // does.
            if (item.isLikeState.value) {
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    modifier = Modifier.size(20.dp),
                    painter = painterResource(id = R.drawable.ic_danmaku_like),
                    contentDescription = null,
                    tint = Color(0xFFE53935)
                )
            }
        }
    }
}
