package comment.ui

import android.content.Context
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.config.RemoteConfigManager
import app.effects.EmojiManager
import selritro.SelectPhotos
import kotlinx.coroutines.CoroutineScope
import app.res.Color2
import app.res.DrawableRes2

/**
 * 评论输入区域：输入框、底部工具栏与表情面板
 */
@Composable
private fun CommentInputScreenLambda80(
        photosEnableCallBack: (SnapshotStateList<Any>, MutableState<Boolean>) -> Unit,
        text: MutableState<String>,
        density: Density,
        showPhotoPicker: MutableState<Boolean>,
        emojiPanelVisible: MutableState<Boolean>,
        photos: List<Any>,
        /**
         *  图片是否可选状态 :true 可选 ,false 不可选
         */
        photosEnable: Boolean,
        keyboardHeight: MutableState<Int>,
        isDark: Boolean,
        context: Context,
        scope: CoroutineScope,
        target: MutableState<Boolean>,
        hint: String,
        keyboardVisible: MutableState<Boolean>,
        photoUpSuccess: (SnapshotStateList<Any>, SnapshotStateMap<Any, Any>, MutableState<Boolean>, SelectPhotoSuccess) -> Unit
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // 输入框初始高度
    val textFieldInitialHeight = 156.dp
    // 表情栏高度
    val emojiBarHeight = remember { mutableStateOf(0.dp) }
    // 当前行数
    var lineCount = remember { mutableIntStateOf(0) }
    //输入区域高度
    val textFiledHeight = remember {
        val initialHeight = textFieldInitialHeight
        mutableStateOf(initialHeight)
    }
    //图片列表
    val photoList = remember {
        // The photos are copied once. Later changes to the photos parameter are not picked up,
        // because remember has no key.
        mutableStateListOf<Any>().apply { addAll(photos) }
    }
    // The photo row animates between 0.dp with no photos and 102.dp with one or more.
    val photoRowHeight = animateDpAsState(if (photoList.isEmpty()) 0.dp else 102.dp)
    val localMap = remember { mutableStateMapOf<Any, Any>() }

    //图片是否可选
    val photosEnableState = remember {
        // The photosEnable parameter is only read on first composition. After that, only this
        // state holds the flag.
        val isDefaultEnabled = photosEnable
        mutableStateOf(isDefaultEnabled)
    }
    val photoCount = photoList.size
    val photosEnableValue = readBooleanValue(photosEnableState)
    // This runs again whenever the photo count or the enabled flag changes. The callback gets the
    // state itself, so it can change whether more photos may be picked.
    LaunchedEffect(photoCount, photosEnableValue) {
        photosEnableCallBack(photoList, photosEnableState)
    }

    val textState: MutableState<TextFieldValue> = remember {
        // The caller's text is converted with encodePlaceholders once, on first composition, and
        // the cursor is put after its last character, so typing continues at the end.
        val initialText = EmojiManager.instance.encodePlaceholders(text.value)
        val initialTextFieldValue = TextFieldValue(
                text = initialText,
                selection = TextRange(initialText.length)
        )
        mutableStateOf(initialTextFieldValue)
    }
    val outsideText = getTextValue(textState)
    LaunchedEffect(outsideText) {
        // The caller's text receives the field's string exactly as held in the field, placeholders
        // included, not the form it had before encoding.
        text.value = outsideText.text
    }
    val photoRowHeightValue = readDpValue(photoRowHeight)
    val lineCountValue = getIntValue(lineCount)
    val emojiBarHeightValue = readDpState(emojiBarHeight)
    // Whenever the photo row height, line count or emoji bar height changes, the field height is
    // set to 156.dp again. No other value is ever written to textFiledHeight.
    LaunchedEffect(photoRowHeightValue, lineCountValue, emojiBarHeightValue) {
        textFiledHeight.value = textFieldInitialHeight
    }
    // The keyboard height arrives in pixels. For example, 840 px at density 2.625 is 320.dp, so
    // the outer box becomes 156 + 320 = 476.dp tall.
    var keyboardHeightDp = with(density) { keyboardHeight.value.toDp() }
    Box(
            modifier = Modifier
                    .fillMaxWidth()
                    .height(readTextFieldHeight(textFiledHeight) + keyboardHeightDp),
            contentAlignment = Alignment.TopStart
    ) {
        Box(
                modifier = Modifier
                        .fillMaxWidth()
                        .height(readTextFieldHeight(textFiledHeight))
                        .align(Alignment.TopStart),
                contentAlignment = Alignment.TopStart
        ) {
            // Sizes are given in dp and turned into sp through density. The text therefore keeps
            // the same physical size whatever the system font scale is.
            val testStyle = TextStyle(
                    fontSize = with(density) { 15.dp.toSp() },
                    lineHeight = with(density) { 24.dp.toSp() },
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                    lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                    )
            )
            val emojiWidth = EmojiManager.instance.rememberEmojiWidth(testStyle)
            val visualTransformation = EmojiManager.instance.rememberEmojiVisualTransformation(
                    textStyle = testStyle
            )
            // The field paints its own glyphs transparent while the cursor keeps the red brush.
            // The same testStyle and emojiWidth are passed to the decoration box so sizes stay in
            // step.
            BasicTextField(
                    value = textState.value,
                    onValueChange = {
                        limitTextInput(context, textState, it)
                    },
                    textStyle = testStyle.copy(color = Color.Transparent),
                    visualTransformation = visualTransformation,
                    onTextLayout = { textLayoutResult: TextLayoutResult ->
                        updateLineCount(lineCount, textLayoutResult)
                    },
                    cursorBrush = SolidColor(colorResource(id = Color2.color_0xFFFF002B)),
                    decorationBox = { innerTextField: @Composable () -> Unit ->
                        CommentInputScreenLambda49(isDark, textState, emojiBarHeight, photoList, density, hint, testStyle,
                                emojiWidth, context, localMap, photosEnableState, innerTextField)
                    },
                    modifier = Modifier
                            .fillMaxSize()
                            .focusRequester(focusRequester)
            )
            // The bottom padding equals the emoji bar height, so the toolbar stays above the panel
            // while the panel is open.
            Row(
                    modifier = Modifier
                            .padding(bottom = readDpState(emojiBarHeight))
                            .fillMaxWidth()
                            .height(56.dp)
                            .padding(horizontal = 16.dp)
                            .align(Alignment.BottomStart),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                val emojiIcon = if (emojiPanelVisible.value) {
                    DrawableRes2.ic_softinput
                } else {
                    DrawableRes2.ic_emoji
                }
                val emojiIconTint = when {
                    isDark && emojiPanelVisible.value -> colorResource(id = Color2.color_0x80FFFFFF)
                    isDark -> colorResource(id = Color2.color_0x99FFFFFF)
                    !isDark -> if (emojiPanelVisible.value) colorResource(id = Color2.color_0xCC000000) else colorResource(id = Color2.color_0xFF000000)
                    else -> colorResource(id = Color2.color_0xFF000000)

                }
                Icon(
                        painter = painterResource(id = emojiIcon),
                        contentDescription = "\u8868\u60c5",           tint = emojiIconTint,
                        modifier = Modifier
                                .size(28.dp)
                                .clickable {
                                    // This decides between the emoji panel and the soft keyboard,
                                    // using both visibility flags and the keyboard controller.
                                    toggleEmojiPanel(
                                            emojiPanelVisible = emojiPanelVisible,
                                            keyboardVisible = keyboardVisible,
                                            keyboardController = keyboardController
                                    )
                                }
                )

                // The gallery button and its spacing appear only when remote config allows images.
                if (RemoteConfigManager.instance.isCanUseImg()) {
                    Spacer(Modifier.size(24.dp))

                    val galleryIconTint = when {
                        isDark && emojiPanelVisible.value -> colorResource(id = Color2.color_0x80FFFFFF)
                        isDark -> colorResource(id = Color2.color_0x99FFFFFF)
                        !isDark -> if (emojiPanelVisible.value) colorResource(id = Color2.color_0xCC000000) else colorResource(id = Color2.color_0xFF000000)

                        else -> colorResource(id = Color2.color_0xFF000000)
                    }
                    Icon(
                            painter = painterResource(id = DrawableRes2.ic_gallery),
                            contentDescription = "\u76f8\u518c",          tint = galleryIconTint,
                            modifier = Modifier
                                    .size(28.dp)
                                    .clickable {
                                        // The picker gets the same photo list and enabled state
                                        // that the toolbar and send button read.
                                        openPhotoPicker(
                                                context = context,
                                                photos = photoList,
                                                keyboardController = keyboardController,
                                                showPhotoPicker = showPhotoPicker,
                                                photosEnable = photosEnableState
                                        )
                                    }
                    )
                }
                Spacer(Modifier.weight(1f))
                // The send button counts as disabled only when the trimmed text is blank and no
                // photo is attached. Only the opacity reflects this.
                val isSendDisabled = text.value.trim().isBlank() && photoList.isEmpty()
                Text(
                        text = "\u53d1\u9001",              modifier = Modifier
                        .clickable {
                            submitWithPhotos(
                                    onSubmit = photoUpSuccess,
                                    photos = photoList,
                                    context = context,
                                    textState = textState,
                                    photosEnable = photosEnableState
                            )
                        }
                        .alpha(
                                if (isSendDisabled) {
                                    // The disabled opacity is 0.3 on dark backgrounds and 0.2 on
                                    // light ones.
                                    if (isDark) 0.3f else 0.2f // 禁用状态透明度
                                } else {
                                    1f // 启用状态透明度
                                }
                        )
                        .background(
                                color = colorResource(id = Color2.color_0xFFFF002B),
                                shape = RoundedCornerShape(24.dp)
                        )
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                        color = Color.White,
                        fontSize = with(density) { 16.dp.toSp() },
                        fontWeight = FontWeight(380),
                        lineHeight = with(density) { 21.dp.toSp() }
                )
            }
            // 占位：为底部面板预留高度
            Spacer(Modifier.height(readDpState(emojiBarHeight)))
        }

        // 表情面板
        val currentTextState = getTextValue(textState)
        // closeOnPick is false, so the panel stays open after each emoji is picked. Its reported
        // height feeds emojiBarHeight, which drives the toolbar padding and the spacer.
        EmojiPanel(
                modifier = Modifier.align(Alignment.BottomStart),
                value = currentTextState,
                onValueChange = { newValue ->
                    onTextChanged(textState, newValue)
                },
                color = colorResource(id = if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0xFFF7F7F7),
                target = target,
                scope = scope,
                isDark = isDark,
                closeOnPick = false,
                visible = emojiPanelVisible,
                photos = photoList,
                keyboardHeight = keyboardHeight,
                context = context,
                enabled = readBooleanValue(photosEnableState),
                onPickerFlag = { flag ->
                    setFlag(photosEnableState, flag)
                },
                onHeight = { h: Dp ->
                    updateSoftInputHeight(emojiBarHeight, h)
                },
                content = {
                    CommentInputScreenLambda75(isDark, context, scope, density, textState)
                }
        )
    }
    // SelectPhotos is composed only while the flag is true. It shares photoList and localMap, so
    // the photos it picks show up in the input directly.
    if (showPhotoPicker.value) {
        SelectPhotos(
                visible = showPhotoPicker,
                photos = photoList,
                localUrlMap = localMap
        )
    }

    // Focus is requested once, after the first composition has attached the requester to the
    // field.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}
