package comment.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import app.res.Color2
import app.res.DrawableRes2
import app.effects.EmojiManager

/**
 * 横屏评论输入框的装饰层
 *
 * - 圆角背景，单行时为胶囊形，多行或溢出时为 12dp 圆角
 * - 输入区可纵向滚动，文本或光标变化时自动滚动
 * - 带表情占位的文本渲染与空内容时的提示文案
 * - 右下角字数统计（超过 250 字时显示）与表情/键盘切换按钮
 */
@Composable
private fun landscapeInnerTextFieldDecorator(
    emojiBoxColor: Color,
    commentText: MutableState<TextFieldValue>,
    isOverflowed: MutableState<Boolean>,
    lineCount: MutableIntState,
    density: Density,
    emojiButton: androidx.compose.ui.graphics.Color,
    commentTextColor: androidx.compose.ui.graphics.Color,
    commentTextStyle: androidx.compose.ui.text.TextStyle,
    hintText: String?,
    iconTint: androidx.compose.ui.graphics.Color,
    iconSize: MutableFloatState,
    emojiPanelOpen: MutableState<Boolean>,
    onEmojiClick: () -> Unit,
    innerTextField: @Composable () -> Unit
) {
    val scrollState = rememberScrollState()
    LaunchedEffect(key1 = commentText.getTextFieldValue().text, key2 = commentText.getTextFieldValue().selection) {
        // Int.MAX_VALUE is clamped to the maximum scroll, so this always lands at the bottom. It
        // re-runs on every text or selection change, cancelling any animation still running.
        scrollState.animateScrollTo(Int.Companion.MAX_VALUE)
    }

    val minHeight = 46f

    val dynamicMinHeight = minHeight.dp
    val totalPadding = 9f + 9f

    // 24dp 行高 × 1 行，叠加最小高度
    val limitedHeightForAnnotated = 24.dp * 1 + dynamicMinHeight

    Box(
        modifier = Modifier.Companion
            .heightIn(dynamicMinHeight, limitedHeightForAnnotated + totalPadding.dp)
            .background(
                color = emojiBoxColor,
                shape = RoundedCornerShape(
                    if (isOverflowed.value || lineCount.readIntState() > 1) 12.dp else 46.dp
                )
            )
            .padding(
                start = 12.dp,
                top = 9.dp,
                end = 12.dp,
                bottom = 9.dp
            ),
        contentAlignment = Alignment.Companion.TopStart
    ) {
        Box(
            Modifier.Companion
                .heightIn(max = limitedHeightForAnnotated + totalPadding.dp)
                .padding(
                    bottom = if (lineCount.readIntState() <= 1 && !isOverflowed.value) 0.dp else (6f + 24f).dp
                )
                .align(Alignment.Companion.CenterStart)
                .verticalScroll(scrollState)
        ) {
            // The field and the annotated Text share the top-start corner, so the emoji-rendered
            // text is drawn over the field's own text.
            innerTextField()

            if (commentText.getTextFieldValue().text.isNotEmpty()) {
                Text(
                    text = EmojiManager.Companion.instance.toAnnotatedWithPlaceholders(
                        commentText.getTextFieldValue().text
                    ),
                    color = commentTextColor,
                    inlineContent = EmojiManager.Companion.instance.buildPlaceholderContentMap(
                        density.run { 15f.dp.toSp() },
                        emojiButton
                    ),
                    style = commentTextStyle
                )
            }
            // A null hintText falls back to the default prompt. This and the block above are
            // mutually exclusive.
            if (commentText.getTextFieldValue().text.isEmpty()){
                Text(
                    text = hintText ?: "留下你的精彩评论吧～",
                    modifier = Modifier.Companion
                        .align(Alignment.Companion.CenterStart),
                    color = iconTint,
                    style = commentTextStyle
                )
            }
        }
        // Coordinates are pushed into iconSize on every placement, so they track the counter
        // appearing or vanishing.
        Row(
            Modifier.Companion
                .align(Alignment.Companion.BottomEnd)
                .onGloballyPositioned { layoutCoordinates ->
                    iconSize.updateCoordinates(layoutCoordinates)
                }
        ) {
            // The threshold tests UTF-16 length, but the shown count is code points, so a
            // surrogate-pair emoji adds 2 to the length and only 1 to the displayed number.
            if (commentText.getTextFieldValue().text.length > 250) {
                Text(
                    text = "${
                        commentText.getTextFieldValue().text.codePointCount(
                            0,
                            commentText.getTextFieldValue().text.length
                        )
                    }/300",
                    fontSize = density.run { 15f.dp.toSp() },
                    modifier = Modifier.Companion
                        .align(Alignment.Companion.CenterVertically)
                        .padding(end = 12f.dp),
                    color = colorResource(Color2.color_0xFFFF002B),
                    lineHeight = density.run { 21f.dp.toSp() }
                )
            }

            // The button shows the keyboard icon while the emoji panel is open, and the emoji icon
            // otherwise.
            val iconResId =
                if (!emojiPanelOpen.value) DrawableRes2.ic_emoji else DrawableRes2.ic_softinput
            Icon(
                painter = painterResource(id = iconResId),
                modifier = Modifier.Companion
                    .size(28f.dp)
                    .clickable { onEmojiClick() },
                tint = colorResource(id = Color2.color_0xFFFFFFFF)
                    .copy(alpha = 0.8f),
                contentDescription = "表情",
            )
        }
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFF101010, device = "spec:parent=pixel_9,orientation=landscape"
)
@Composable
private fun LandscapeCommentInputScreenPreview() {
    val mutableStateOf = remember { mutableStateOf("") }
    val emptyList = remember { mutableStateOf(true) }
    val emptyList2 = remember { mutableStateOf(false) }
    // The lambda is remembered so recomposition passes the same instance.
    val emptyList3 = remember {
        { text: String, photoList: SnapshotStateList<String>, emojiPanelOpen: Boolean, context: Context ->
            ignorePhotoResult(
                text,
                photoList,
                emojiPanelOpen,
                context
            )
        }
    }
    val mutableIntStateOf = remember { mutableIntStateOf(500) }
    LandscapeCommentInputScreen(
        emptyList3,
        "留下你的精彩评论吧～",
        mutableStateOf,
        emptyList,
        emptyList2,
        mutableIntStateOf,
    )
}
