package comment.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.size.Precision
import app.common.res.ColorRes
import app.effects.EmojiManager
import app.res.Color2
import app.res.DrawableRes2

// Draws the comment input field with its hint, character counter and horizontal image strip.
@Composable
private fun commentInputField(
    dark: Boolean,
    textState: MutableState<TextFieldValue>,
    keyboardHeightState: MutableState<Float>,
    imageUrlsToUpload: SnapshotStateList<String>,
    density: Density,
    hint: String?,
    textStyle: TextStyle,
    textSpLineHeight: Long,
    context: Context,
    uploadProgressMap: SnapshotStateMap<String, Float>,
    just180degState: MutableState<Boolean>,
    innerTextField: @Composable () -> Unit
) {
    val verticalScrollState = rememberScrollState()
    val text: String = getTextValue(textState).text
    val currentTextSelection = getTextValue(textState).selection
    // Keyed on both text and selection, so any edit or cursor move cancels the running effect and
    // starts a new one.
    LaunchedEffect(text, currentTextSelection) {
        ScrollToEndEffect(verticalScrollState, textState)
    }

    val UP_BAR_WITH_2_SIDE_RIGHT_MARGIN = 16f
    val INPUT_TEXT_INSIDE_PADDING = 12f
    val IMAGE_SIZE = 72f
    val IMAGE_ROUND = 6f
    val REMOVE_BUTTON_DP = 4f

    val textLength = text.length
    val inputFieldBg = if (dark) Color2.color_0x1AFFFFFF else Color2.color_0x0F000000
    val placeholderColor = if (dark) Color2.color_0x4DFFFFFF else Color2.color_0x4D000000
    // Modifier order matters: the background comes after the bottom padding of 56dp plus keyboard
    // height, so the rounded fill stops above that reserved space. The 12dp padding comes last, so
    // content sits inside the fill.
    Box(
        modifier = Modifier
            .padding(
                start = UP_BAR_WITH_2_SIDE_RIGHT_MARGIN.dp,
                top = UP_BAR_WITH_2_SIDE_RIGHT_MARGIN.dp,
                end = UP_BAR_WITH_2_SIDE_RIGHT_MARGIN.dp
            )
            .fillMaxSize()
            .padding(bottom = (56.dp + readDpState(keyboardHeightState)))
            .background(colorResource(inputFieldBg), shape = RoundedCornerShape(10.dp))
            .padding(horizontal = INPUT_TEXT_INSIDE_PADDING.dp, vertical = INPUT_TEXT_INSIDE_PADDING.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // weight(1f) gives the text area whatever height the image strip leaves.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Past 250 characters this 24dp gap keeps scrolled text clear of the counter drawn
                // at the bottom of the enclosing Box.
                Box(
                    modifier = (if (textLength > 250) Modifier.padding(bottom = 24.dp) else Modifier)
                        .verticalScroll(verticalScrollState)
                ) {
                    // hint 提示
                    if (textLength == 0) {
                        Text(
                            text = hint ?: "留下你的精彩评论吧～",
                            style = textStyle.copy(color = colorResource(placeholderColor))
                        )
                    }
                    // 真实的输入框域
                    innerTextField()
                    // 表情显示
                    if (textLength > 0) {
                        // Box stacks later children on top, so this emoji-rendered copy is drawn
                        // over innerTextField with the same textStyle.
                        run {
                            val annotatedString = EmojiManager.instance.toAnnotatedWithPlaceholders(text)
                            // Emoji placeholders are sized at 15dp converted to sp for the current
                            // density, and use the field's line height so inline emoji share the
                            // text rows.
                            val inlineContent = EmojiManager.instance.buildPlaceholderContentMap(
                                emojiTextSize = with(density) { 15.dp.toSp() },
                                emojiLineHeight = textSpLineHeight
                            )
                            Text(
                                text = annotatedString,
                                color = if (dark) Color.White else Color.Black,
                                inlineContent = inlineContent,
                                style = textStyle
                            )
                        }
                    }
                }
                if (textLength > 250) {
                    // The threshold uses UTF-16 length but the counter shows code points. For
                    // example, 126 surrogate-pair emoji give a length of 252, which shows the
                    // counter as "126/300".
                    Text(
                        text = (text.codePointCount(0, text.length)).toString() + "/300",
                        modifier = Modifier.align(Alignment.BottomEnd),
                        color = colorResource(Color2.color_0xFFFF002B),
                        fontSize = with(density) { 13.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() }
                    )
                }
            }
            if (imageUrlsToUpload.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                ) {
                    imageUrlsToUpload.forEach { it ->
                        Box {
                            // Decodes at the on-screen size in pixels, for example 72dp at density
                            // 3 gives 216px. RGB_565 uses 2 bytes per pixel and has no alpha
                            // channel. just180degState switches between Inside and Crop.
                            AsyncImage(
                                model = coil.request.ImageRequest.Builder(context)
                                    .data(it)
                                    .precision(Precision.INEXACT)
                                    .size(with(density) { IMAGE_SIZE.dp.toPx() }.toInt())
                                    .bitmapConfig(Bitmap.Config.RGB_565).build(),
                                contentDescription = "",
                                modifier = Modifier
                                    .size(IMAGE_SIZE.dp)
                                    .background(
                                        if (dark) Color.Black else Color.White,
                                        shape = RoundedCornerShape(IMAGE_ROUND.dp)
                                    )
                                    .clip(RoundedCornerShape(IMAGE_ROUND.dp))
                                    .border(0.74.dp, colorResource(Color2.color_0x1A000000), shape = RoundedCornerShape(IMAGE_ROUND.dp)),
                                contentScale = if (readBooleanValue(just180degState)) ContentScale.Inside else ContentScale.Crop,
                            )
                            // The URL string is the key into the progress map and for removal. The
                            // ring shows only while that key is present, and the lambda reads the
                            // value at draw time.
                            if (uploadProgressMap.containsKey(it)) {
                                CircularProgressIndicator(
                                    {
                                        readFloatFromMap(uploadProgressMap, it)
                                    },
                                    modifier = Modifier
                                        .size(32.dp)
                                        .align(Alignment.Center),
                                    color = colorResource(Color2.color_0xFFFF002B),
                                    // Progress indicator's background color
                                    trackColor = if (dark) colorResource(ColorRes.white_20_transparent)
                                    else colorResource(ColorRes.black_10_transparent),
                                    strokeCap = StrokeCap.Butt,
                                    gapSize = 0.dp,
                                )
                            }
                            Box(
                                contentAlignment = Alignment.Center,
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(top = REMOVE_BUTTON_DP.dp, end = REMOVE_BUTTON_DP.dp)
                                    .size(22.dp)
                                    .background(colorResource(Color2.color_0x80000000), CircleShape)
                                    .clickable(interactionSource = null, indication = null) {
                                        removeEntry(imageUrlsToUpload, it, uploadProgressMap, just180degState)
                                    },
                            ) {
                                Icon(
                                    painter = painterResource(DrawableRes2.new_close),
                                    modifier = Modifier.size(9.dp),
                                    contentDescription = "",
                                    tint = Color.White
                                )
                            }

                        }
                        // The Spacer is omitted for every entry equal to the last URL. With [a, b,
                        // a], no gap follows the first a either.
                        if (imageUrlsToUpload.last() != it) Spacer(modifier = Modifier.size(INPUT_TEXT_INSIDE_PADDING.dp))
                    }
                }
            }
        }
    }
}
