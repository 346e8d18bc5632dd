package danmaku.ui

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.launch
import app.res.Color2
import app.res.DrawableRes2
import app.config.RemoteConfigManager
import app.effects.EmojiManager
import app.device.AppHelper

/**
 * 弹幕输入面板
 * 底部弹起，支持表情选择
 * 使用自定义字符占位符系统管理自定义表情文本
 */
@Composable
fun DanmakuInputScreen(
    onSubmit: (String) -> Unit,
    inputText: MutableState<String>,
    emojiOpenState: MutableState<Boolean>,
    softInputOpenState: MutableState<Boolean>,
    softInputHeight: MutableState<Int>,
    extintent: Map<String, Any>?,
    onCloseDanmaku: () -> Unit
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode

    Surface(
        color = colorResource(if (isDarkMode) Color2.color_0xFF1A1A1A else Color2.color_0xFFFFFFFF),
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        content = {
            DanmakuInputScreenContent(
                inputText = inputText,
                density = density,
                context = context,
                coroutineScope = coroutineScope,
                extintent = extintent,
                softInputHeight = softInputHeight,
                isDarkMode = isDarkMode,
                onCloseDanmaku = onCloseDanmaku,
                onSubmit = onSubmit,
                emojiOpenState = emojiOpenState,
                softInputOpenState = softInputOpenState
            )
        }
    )
}

@Composable
private fun DanmakuInputScreenContent(
    inputText: MutableState<String>,
    density: androidx.compose.ui.unit.Density,
    context: android.content.Context,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    extintent: Map<String, Any>?,
    softInputHeight: MutableState<Int>,
    isDarkMode: Boolean,
    onCloseDanmaku: () -> Unit,
    onSubmit: (String) -> Unit,
    emojiOpenState: MutableState<Boolean>,
    softInputOpenState: MutableState<Boolean>
) {
    // 初始化 TextFieldValue，编码自定义表情为占位符
    var textFieldValue by remember {
        // Starts with the stored text converted to placeholder form and the cursor at its end. The
        // same encoded string is used for both, so the selection never runs past the text.
        mutableStateOf(
            TextFieldValue(
                text = EmojiManager.instance.encodePlaceholders(inputText.value),
                selection = TextRange(EmojiManager.instance.encodePlaceholders(inputText.value).length)
            )
        )
    }

    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    val baseInputFieldHeight = remember { 64.dp }
    val inputFieldHeight = remember { mutableStateOf(baseInputFieldHeight) }

    // 点击表情：插入到光标处，并在协程中记录本次使用
    val onEmojiClick: (String) -> Unit = remember {
        { emoji: String ->
            val insertText = EmojiManager.instance.toPlaceholder(emoji) ?: emoji
            // The lambda is remembered once but reads the delegated state each time it runs, so it
            // always inserts into the current value. Insertion goes through insertAtSelection, so
            // the 20 code point limit still applies.
            textFieldValue = insertAtSelection(context, textFieldValue, insertText)
            // Recording usage runs in the screen's coroutine scope. Insertion does not wait for
            // it.
            coroutineScope.launch {
                EmojiManager.instance.recordEmojiUsage(emoji, extintent)
            }
        }
    }
    // 删除末尾一个字符（按码点计算）
    val deleteLastChar: () -> Unit = remember {
        {
            // This always deletes from the end of the text, not at the cursor, and then moves the
            // cursor to the new end.
            val current = textFieldValue
            val text = current.text
            if (text.isNotEmpty()) {
                // offsetByCodePoints steps back one whole code point, so a surrogate pair such as
                // an emoji is removed in one go rather than leaving half a pair. For example,
                // "ab😀" (4 chars) becomes "ab".
                val newText = text.substring(0, text.offsetByCodePoints(text.length, -1))
                textFieldValue = current.copy(text = newText, selection = TextRange(newText.length))
            }
        }
    }
    // Every edit from the keyboard passes through the length limit before it is stored.
    val onValueChange: (TextFieldValue) -> Unit = remember {
        { newValue: TextFieldValue ->
            textFieldValue = limitDanmakuLength(context, newValue)
        }
    }

    // 同步输入内容到 inputText（还原占位符）
    LaunchedEffect(textFieldValue) {
        // inputText always holds the decoded form. It is what the hint and the send button check
        // for emptiness.
        inputText.value = EmojiManager.instance.decodePlaceholders(textFieldValue.text)
    }

    val replyBarHeight = remember { mutableStateOf(0.dp) }
    // The keyboard height arrives in pixels. It is converted here so the panel can reserve that
    // much space below the input.
    val softInputHeightDp = with(density) { softInputHeight.value.toDp() }

    // The outer height is the input row plus the quick emoji bar plus the keyboard area. The emoji
    // grid below fills that keyboard area, so the sheet keeps its height when switching between
    // keyboard and emoji panel.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(inputFieldHeight.value + replyBarHeight.value + softInputHeightDp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(inputFieldHeight.value + replyBarHeight.value)
        ) {
            if (inputText.value.isEmpty()) {
                Text(
                    text = "发条友善的弹幕吧～",
                    color = colorResource(if (isDarkMode) Color2.color_0x4DFFFFFF else Color2.color_0x4D000000),
                    fontSize = with(density) { 15.dp.toSp() },
                    lineHeight = with(density) { 20.dp.toSp() },
                    modifier = Modifier
                        .padding(
                            start = 82.dp,
                            bottom = 22.dp + replyBarHeight.value
                        )
                        .align(Alignment.BottomStart)
                )
            }

            // The field, the overlay Text and the hint share this style. Font padding is off so
            // the transparent field text and the drawn overlay line up.
            val inputTextStyle = TextStyle(
                fontSize = with(density) { 15.dp.toSp() },
                lineHeight = with(density) { 20.dp.toSp() },
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
            val emojiWidth = EmojiManager.instance.rememberEmojiWidth(inputTextStyle)
            val emojiMappingTransformation = EmojiManager.instance.rememberEmojiVisualTransformation(inputTextStyle)

            // The real field draws its text transparently. Only its cursor and selection show, and
            // the visible glyphs, including emoji images, come from the overlay inside
            // decorationBox.
            BasicTextField(
                value = textFieldValue,
                onValueChange = onValueChange,
                textStyle = inputTextStyle.copy(
                    color = Color.Transparent
                ),
                singleLine = false,
                visualTransformation = emojiMappingTransformation,
                onTextLayout = { textLayoutResult ->
                    // 根据行数动态调整输入框高度
                    val newHeight = if (textLayoutResult.lineCount >= 2) {
                        // Two or more lines add two 20.dp line heights: 64.dp becomes 104.dp. Any
                        // line count above one gives this same height.
                        baseInputFieldHeight + 20.dp * 2
                    } else {
                        baseInputFieldHeight
                    }
                    inputFieldHeight.value = newHeight
                },
                cursorBrush = SolidColor(colorResource(Color2.color_0xFFFF002B)),
                modifier = Modifier
                    .fillMaxSize().focusRequester(focusRequester),
                decorationBox = { innerTextField ->
                    val scrollState = rememberScrollState()
                    // 文本或光标变化时滚动输入区域
                    LaunchedEffect(textFieldValue.text, textFieldValue.selection) {
                        // Scrolls to the bottom on each text or cursor change, so the last line
                        // stays visible in the enlarged box.
                        scrollState.animateScrollTo(scrollState.maxValue)
                    }
                    Box(
                        modifier = Modifier
                            .padding(
                                start = 68.dp,
                                top = 12.dp,
                                end = if (inputText.value.isEmpty()) 16.dp else 85.dp,
                                bottom = 12.dp + replyBarHeight.value
                            )
                            .background(
                                colorResource(if (isDarkMode) Color2.color_0x1AFFFFFF else Color2.color_0x0F000000),
                                RoundedCornerShape(20.dp)
                            )
                            .verticalScroll(scrollState)
                            .padding(vertical = 10.dp)
                            .padding(start = 12.dp, end = 40.dp)
                    ) {
                        innerTextField()
                        // 输入框文字透明，此处叠加绘制带表情的文本
                        if (textFieldValue.text.isNotEmpty()) {
                            // The overlay is built from the encoded text, so placeholders become
                            // inline content of emojiWidth. This matches the width the visual
                            // transformation reserves in the field.
                            val annotatedText = EmojiManager.instance.toAnnotatedWithPlaceholders(textFieldValue.text)
                            Text(
                                text = annotatedText,
                                inlineContent = EmojiManager.instance.buildPlaceholderContentMap(
                                    with(density) { 15.dp.toSp() },
                                    emojiWidth
                                ),
                                style = inputTextStyle.copy(
                                    color = colorResource(if (isDarkMode) Color2.color_0xFFFFFFFF else Color2.color_0xFF000000)
                                )
                            )
                        }
                    }
                },
            )

            Row(
                modifier = Modifier
                    .padding(
                        start = 68.dp,
                        top = 12.dp,
                        end = if (inputText.value.isEmpty()) 28.dp else 97.dp,
                        bottom = 18.dp + replyBarHeight.value
                    )
                    .align(Alignment.BottomEnd),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val currentText = textFieldValue.text
                if (currentText.isNotEmpty()) {
                    // Counts code points of the encoded text, so a placeholder counts by its own
                    // code point length, not as one visible emoji.
                    val charCount = currentText.codePointCount(0, currentText.length)
                    // Above 20, the count is shown as how far over the limit it is: 23 code points
                    // shows "-3". At 20 or below, nothing is drawn.
                    val countText = if (charCount <= 20) charCount.toString() else (20 - charCount).toString()
                    if (charCount > 20) {
                        Text(
                            text = countText,
                            modifier = Modifier.padding(end = 4.dp),
                            color = colorResource(Color2.color_0xFFFF002B),
                            fontSize = with(density) { 12.dp.toSp() }
                        )
                    }
                }
                val toggleIcon = if (!emojiOpenState.value) {
                    painterResource(DrawableRes2.ic_emoji)
                } else {
                    painterResource(DrawableRes2.ic_softinput)
                }
                Icon(
                    painter = toggleIcon,
                    contentDescription = "表情",
                    modifier = Modifier
                        .size(28.dp)
                        .clickable {
                            // 在表情面板与软键盘之间切换
                            if (!emojiOpenState.value) {
                                emojiOpenState.value = true
                                // The keyboard is only hidden when it is reported open. Showing
                                // the emoji panel never requests focus changes.
                                if (softInputOpenState.value && keyboardController != null) {
                                    keyboardController.hide()
                                }
                            } else {
                                emojiOpenState.value = false
                                // Closing the panel asks for the keyboard back. Focus was
                                // requested at start, so the field receives it.
                                keyboardController?.show()
                            }
                        },
                    tint = colorResource(if (isDarkMode) Color2.color_0x99FFFFFF else Color2.color_0x99000000)
                )
            }

            Image(
                painter = painterResource(if (isDarkMode) DrawableRes2.ic_danmaku_opened_dark else DrawableRes2.ic_danmaku_opened),
                contentDescription = "status icon",
                modifier = Modifier
                    .padding(start = 16.dp, bottom = 12.dp + replyBarHeight.value)
                    .size(40.dp)
                    .clickable { onCloseDanmaku() }
                    .align(Alignment.BottomStart)
            )

            // The send button only exists when the decoded text is non-empty. This is why the
            // field's end padding depends on the same check.
            if (inputText.value.isNotEmpty()) {
                Text(
                    text = "发送",
                    modifier = Modifier
                        .padding(start = 12.dp, end = 16.dp, bottom = 16.dp + replyBarHeight.value)
                        .clickable { submitDanmaku(textFieldValue, context, onSubmit) }
                        .background(colorResource(Color2.color_0xFFFF002B), RoundedCornerShape(30.dp))
                        .padding(horizontal = 13.5.dp, vertical = 6.dp)
                        .align(Alignment.BottomEnd),
                    color = colorResource(Color2.color_0xFFFFFFFF),
                    fontSize = with(density) { 15.dp.toSp() },
                    lineHeight = with(density) { 20.dp.toSp() }
                )
            }
            Spacer(
                modifier = Modifier
                    .height(replyBarHeight.value)
                    .align(Alignment.BottomStart)
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomStart)
        ) {
            if (!emojiOpenState.value) {
                // 常用表情栏，首次测得高度后记录下来
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .onGloballyPositioned { coordinates ->
                            val measuredHeight = with(density) { coordinates.size.height.toDp() }
                            // The height is taken from the first positive measurement only and
                            // never updated. Until then it is 0.dp and the bar adds no height.
                            if (measuredHeight > 0.dp && replyBarHeight.value == 0.dp) {
                                replyBarHeight.value = measuredHeight
                            }
                        }
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        for (emoji in EmojiManager.instance.getQuickEmojis()) {
                            val customEmoji = EmojiManager.instance.getCustomEmojis().firstOrNull { it.content == emoji }
                            // Quick emojis with a custom entry and a non-empty link are drawn as
                            // images. All others are drawn as plain text, but both insert the same
                            // emoji string.
                            if (customEmoji != null && customEmoji.link.isNotEmpty()) {
                                AsyncImage(
                                    model = customEmoji.link,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(28.dp)
                                        .clickable { onEmojiClick(emoji) }
                                )
                            } else {
                                Text(
                                    text = emoji,
                                    modifier = Modifier.clickable { onEmojiClick(emoji) },
                                    fontSize = with(density) { 24.dp.toSp() }
                                )
                            }
                        }
                    }
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(softInputHeightDp + if (emojiOpenState.value) replyBarHeight.value else 0.dp)
            ) {
                // The grid stays composed and is only faded. Its space is always reserved for the
                // keyboard height.
                val emojiPanelAlpha by animateFloatAsState(if (emojiOpenState.value) 1f else 0f)
                LazyVerticalGrid(
                    columns = GridCells.Fixed(7),
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorResource(if (isDarkMode) Color2.color_0xFF1A1A1A else Color2.color_0xFFF7F7F7))
                        .alpha(emojiPanelAlpha),
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(13.dp)
                ) {
                    buildEmojiGrid(density, onEmojiClick)
                }

                // The delete key is drawn over the grid in the bottom-right corner of the panel.
                Box(
                    modifier = Modifier
                        .padding(end = 16.dp, bottom = 24.dp)
                        .size(60.dp, 36.dp)
                        .background(
                            colorResource(if (isDarkMode) Color2.color_0xFF5F5F5F else Color2.color_0xFFFFFFFF),
                            RoundedCornerShape(100.dp)
                        )
                        .border(
                            0.5.dp,
                            colorResource(if (isDarkMode) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000),
                            RoundedCornerShape(100.dp)
                        )
                        .align(Alignment.BottomEnd)
                        .clickable { deleteLastChar() }
                ) {
                    Icon(
                        painter = painterResource(DrawableRes2.ic_emoji_delete),
                        contentDescription = "删除",
                        modifier = Modifier
                            .size(24.dp)
                            .align(Alignment.Center),
                        tint = colorResource(if (isDarkMode) Color2.color_0x66FFFFFF else Color2.color_0xCC000000)
                    )
                }
            }
        }
    }
    // 自动请求聚焦并弹出键盘
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition, focusing the field and opening the
        // keyboard.
        focusRequester.requestFocus()
        keyboardController?.show()
    }
}

/**
 * Lays out the picker emojis in the 7-column grid, all as text.
 */
private fun androidx.compose.foundation.lazy.grid.LazyGridScope.buildEmojiGrid(
    density: androidx.compose.ui.unit.Density,
    onEmojiSelected: (String) -> Unit
) {
    val pickerEmojis = EmojiManager.instance.getPickerEmojis()
    items(pickerEmojis) { emoji ->
        Text(
            text = emoji,
            modifier = Modifier.clickable { onEmojiSelected(emoji) },
            fontSize = with(density) { 24.dp.toSp() }
        )
    }

    // 末尾占满一整行
    item(
        span = { GridItemSpan(maxLineSpan) }
    ) {
        // A full-width item at the end adds one empty row below the last emojis.
        Box(modifier = Modifier.fillMaxWidth())
    }
}

/**
 * 超过 20 个字符时截断并提示
 */
private fun limitDanmakuLength(
    context: android.content.Context,
    value: TextFieldValue
): TextFieldValue {
    // Limit is 20 code points, counted on the text as given. For encoded text, placeholders count
    // by their own length.
    val originalText = value.text
    if (originalText.codePointCount(0, originalText.length) > 20) {
        // Keeps the first 20 code points and never cuts a surrogate pair. A 25 code point string
        // keeps 20, and the cursor moves to the end.
        val truncated = originalText.substring(0, originalText.offsetByCodePoints(0, 20))
        CustomToastUtil.showTop(context, "弹幕最多20个字")
        return value.copy(text = truncated, selection = TextRange(truncated.length))
    }
    return value
}

/**
 * 在当前光标处插入文本，有选中内容时替换选中部分
 */
private fun insertAtSelection(
    context: android.content.Context,
    value: TextFieldValue,
    insertText: String
): TextFieldValue {
    // Selection start may be greater than end when selecting backwards, hence the minOf/maxOf when
    // replacing.
    val start = value.selection.start
    val end = value.selection.end
    val builder = StringBuilder(value.text)
    if (start == end) {
        builder.insert(start, insertText)
    } else {
        builder.replace(minOf(start, end), maxOf(start, end), insertText)
    }
    val newText = builder.toString()
    // The cursor is placed after the inserted text, counted from selection start. If the result is
    // truncated, limitDanmakuLength moves the cursor to the new end instead.
    return limitDanmakuLength(context, TextFieldValue(newText, TextRange(start + insertText.length)))
}

private fun submitDanmaku(
    textFieldValue: TextFieldValue,
    context: android.content.Context,
    onSubmit: (String) -> Unit
) {
    // Taps within 1000 ms under the same key are debounced by AppHelper. This prevents double
    // sends.
    AppHelper.runWithKeyGuard(
        key = "DanmakuInputScreen-Submit",
        debounceTimeMillis = 1000
    ) { submitIfValid(textFieldValue, context, onSubmit) }
}

private fun submitIfValid(
    textFieldValue: TextFieldValue,
    context: android.content.Context,
    onSubmit: (String) -> Unit
) {
    val textToSend = textFieldValue.text
    val charCount = textToSend.codePointCount(0, textToSend.length)
    // The length is checked again on send, on the encoded text, matching the limit applied while
    // typing.
    if (charCount > 20) {
        CustomToastUtil.showTop(context, "弹幕最多输入20个字符")
        return
    }
    // Placeholders are converted back to emoji text before handing off, so callers never see the
    // encoded form.
    val finalText = EmojiManager.instance.decodePlaceholders(textToSend)
    onSubmit(finalText)
}
