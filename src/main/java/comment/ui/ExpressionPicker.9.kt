package comment.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import emoji.EmojiPlaceholderMapper
import res.AppColors

@Composable
private fun LandscapeCommentInputScreenLambda132(
    text: MutableState<String>,
    showExpressionBox: MutableState<Boolean>,
    showPlusActions: MutableState<Boolean>,
    emotions: MutableState<Emotion>,
    context: Context,
    coroutineScope: CoroutineScope,
    onSendComment: (String, String, String, String) -> Unit,
    densityCompose: Density,
    resendCommentIdentifier: String
) {
    // 创建焦点请求器
    val focusRequester = remember { FocusRequester() }

    // This may be null when no software keyboard controller is available; it is passed on to the
    // toggle and focus helpers as is.
    val keyboardController = LocalSoftwareKeyboardController.current

    // 使用TextFieldValue来管理文本输入
    val textFieldValue = remember {
        // The cursor is placed at the end of the encoded text. It uses the encoded length because
        // encoding may change the length of text.value. Being remembered without keys, this is
        // built only once; later changes to text.value do not rebuild it here.
        mutableStateOf(
            TextFieldValue(
                text = EmojiPlaceholderMapper.encodePlaceholders(text.value),
                selection = TextRange(EmojiPlaceholderMapper.encodePlaceholders(text.value).length)
            )
        )
    }

    // 同步外部text和TextFieldValue
    LaunchedEffect(getTextFieldValue(textFieldValue), TextSyncCoroutine(text, textFieldValue))

    // 切换表情面板的回调
    val toggleExpressionBox = remember(showExpressionBox, showPlusActions, keyboardController) {
        {
            toggleSoftInput(showExpressionBox, showPlusActions, keyboardController)
        }
    }

    val isLimited = remember { mutableFloatStateOf(0f) }

    // 检查按钮是否应该启用（文本非空）
    val isEnabled = text.value.trim().isNotBlank()

    // 发送按钮点击时的回调
    val submitCallback = remember(onSendComment, context) {
        {
            // The lambda is not keyed on isEnabled, so it does not check for empty text itself;
            // the send button's click handler gates it. It reads the shared textFieldValue holder,
            // so it sees the value current at click time.
            submitTextOnly(onSendComment, context, textFieldValue)
        }
    }

    // 文本样式
    val textStyle = TextStyle(
        fontSize = densityCompose.toSp(15.dp),
        lineHeight = densityCompose.toSp(20.dp),
        platformStyle = PlatformTextStyle(includeFontPadding = false)
    )

    // 表情宽度
    val emojiWidthDp = EmojiPlaceholderMapper.rememberEmojiWidth(textStyle)

    // 表情视觉转换
    val emojiVisualTransformation = EmojiPlaceholderMapper.rememberEmojiVisualTransformation(textStyle)

    // 预先获取所有需要的颜色
    val color_1AFFFFFF = colorResource(AppColors.color_0x1AFFFFFF)
    // Colors are resolved here once per composition and passed down to the decoration box.
    val color_80FFFFFF = colorResource(AppColors.color_0x80FFFFFF)
    val color_FFFFFFFF = colorResource(AppColors.color_0xFFFFFFFF)

    // Starts at one line until the first text layout reports otherwise.
    val linesCount = remember { mutableIntStateOf(1) }

    val isExpanded = remember { mutableStateOf(false) }

    // toSp on a dp value divides by the font scale, so these text sizes stay fixed in dp whatever
    // the system font setting is. For example, at font scale 1.3, 15.dp becomes about 11.5sp,
    // which still renders at 15dp.
    val localDensity = LocalDensity.current

    // The input row sits above EmojiPanel, and both read and write the same textFieldValue holder,
    // so emoji picked in the panel land in the field's text.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 中间：文本输入区域
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(colorResource(AppColors.color_0xFF0C0C0C))
        ) {
            // 文本输入区域
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(horizontal = 60.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                // Weight 1 gives the field all width left after the spacer and the fixed 66dp send
                // button.
                Box(
                    modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart
                ) {
                    // The field draws its own glyphs in transparent color, so only its cursor (red
                    // brush) shows directly. The visible text styling is handed to the decoration
                    // box through textStyle and the white color.
                    BasicTextField(
                        value = getTextFieldValue(textFieldValue),
                        onValueChange = { newValue ->
                            limitTextInputOverlay(context, textFieldValue, newValue)
                        },
                        modifier = Modifier
                            .wrapContentHeight()
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        textStyle = textStyle.copy(color = Color.Transparent),
                        visualTransformation = emojiVisualTransformation,
                        onTextLayout = { layoutResult ->
                            updateLineRightFlag(linesCount, isLimited, isExpanded, layoutResult)
                        },
                        cursorBrush = SolidColor(colorResource(AppColors.color_0xFFE30026)),
                        decorationBox = { innerTextField ->
                            landscapeCommentInputScreenLambda132Lambda130Lambda127Lambda126Lambda119Lambda118(
                                color_1AFFFFFF,
                                textFieldValue,
                                isExpanded,
                                linesCount,
                                localDensity,
                                emojiWidthDp,
                                color_FFFFFFFF,
                                textStyle,
                                resendCommentIdentifier,
                                color_80FFFFFF,
                                isLimited,
                                showExpressionBox,
                                toggleExpressionBox,
                                innerTextField

                            )
                        }
                    )
                }

                Spacer(modifier = Modifier.Companion.size(16.dp))

                // 发送按钮
                Box(
                    modifier = Modifier.Companion
                        .size(width = 66.dp, height = 33.dp)
                        .background(
                            if (isEnabled) colorResource(AppColors.color_0xFFE30026) else colorResource(
                                AppColors.color_0xFFE30026
                            ).copy(alpha = 0.3f),
                            RoundedCornerShape(24.dp)
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            // 文本为空时点击不发送
                            onClick = { runIfEnabled(isEnabled, submitCallback) }
                        ),
                    contentAlignment = Alignment.Companion.Center,
                ) {
                    // The label is faded to 30% alpha when disabled, matching the button
                    // background.
                    Text(
                        text = "发送", color = if (isEnabled) colorResource(
                            AppColors.color_0xFFFFFFFF
                        ) else colorResource(AppColors.color_0xFFFFFFFF).copy(alpha = 0.3f),
                        fontSize = localDensity.toSp(16.dp),
                        lineHeight = localDensity.toSp(21.dp)
                    )
                }
            }
        }

        // 底部：表情面板

        // 横屏模式下的EmojiPanel调用
        EmojiPanel(
            showExpressionBox = showExpressionBox,
            emotions = emotions,
            textFieldValue = getTextFieldValue(textFieldValue),
            onTextFieldValueChange = { newValue ->
                onTextFieldChanged(textFieldValue, newValue)
            },
            backgroundColor = colorResource(AppColors.color_0xFF0C0C0C),
            context = context,
            coroutineScope = coroutineScope,
            isLandscape = true
        )
    }

    // Keyed on Unit, this runs once when the screen enters composition and not on recomposition.
    // Effects launch after the composition is applied, so the focusRequester is already attached
    // to the text field by then.
    LaunchedEffect(Unit, FocusAndHideKeyboard(focusRequester, showExpressionBox, keyboardController))
}
