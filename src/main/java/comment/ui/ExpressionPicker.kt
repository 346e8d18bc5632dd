/*
 * Runs the comment composer in two layouts: a portrait sheet with a text field, a toolbar, a
 * quick-emoji row, an emoji/expression panel and a strip of attached photos, and a landscape bar
 * with text and emoji only. Callers own the MutableState flags for the panel, the keyboard, the
 * pickers and the keyboard height; the composables read them to size the layout and write them
 * when icons are tapped. Text lives in a TextFieldValue whose BasicTextField is drawn transparent,
 * while an overlay Text draws the same content with inline emoji, and every edit passes a
 * 300-code-point cap. Picked photos are copied into app storage, compressed on a background pool
 * with progress kept in a snapshot map, and then handed with the decoded text to the submit
 * callback.
 */
package comment.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.comment.CommentInputManager
import app.common.res.ColorRes
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.effects.EmojiManager
import app.res.Color2
import app.res.DrawableRes2
import app.storyline.EmojiRepository
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.size.Precision
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.ExpressionEntity
import image.ImageCompressor
import comment.ui.ExpressionPicker.CommentInputRow
import comment.ui.ExpressionPicker.EmojiGridContent
import comment.ui.ExpressionPicker.SelectPhotos
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import res.R

/**
 * Opens the photo picker by setting isPhotoLibraryOpened, which makes CommentInputContent compose
 * SelectPhotos. The caller passes photosEnableState as isEmojiOpened, so while an expression image
 * is chosen the request is refused with a toast. Otherwise up to 9 photos are allowed: with 8
 * attached the picker opens, with 9 a second toast shows instead. The keyboard is hidden before
 * the flag is set.
 */
private fun openPhotoPicker(
    context: Context,
    imagePaths: SnapshotStateList<String>,
    keyboardController: SoftwareKeyboardController?,
    isPhotoLibraryOpened: MutableState<Boolean>,
    isEmojiOpened: MutableState<Boolean>,
) {
    if (readBooleanState(isEmojiOpened)) {
        CustomToastUtil.showTop(context, "表情和图片不可同时添加")
    } else if (imagePaths.size < 9) {
        keyboardController?.hide()
        isPhotoLibraryOpened.value = true
    } else {
        CustomToastUtil.showTop(context, "最多选择9张图片")
    }
}

/**
 * Runs action only when isEnabled is true; the landscape send button uses it so a tap while the
 * text is blank does nothing.
 */
private fun runIfEnabled(
    isEnabled: Boolean,
    action: () -> Unit,
) {
    if (isEnabled) action()
}

/**
 * Sends the text plus the attached photos through ExpressionPicker.submitComment, wrapped in
 * AppHelper.runWithKeyGuard with the key "CommentInputScreen-Submit" and 1000L. submitTextOnly
 * below uses the same key string and interval, so both send paths are keyed alike.
 */
private fun submitWithPhotos(
    onSubmit: (String, SnapshotStateList<String>, Boolean, Context) -> Unit,
    imagePaths: SnapshotStateList<String>,
    context: Context,
    inputTextField: MutableState<TextFieldValue>,
    isEmojiOpened: MutableState<Boolean>,
) {
    AppHelper.runWithKeyGuard("CommentInputScreen-Submit", 1000L) {
        ExpressionPicker.submitComment(onSubmit, imagePaths, context, inputTextField, isEmojiOpened)
    }
}

/**
 * Landscape counterpart of submitWithPhotos with the same guard key and interval, but it goes
 * through ExpressionPicker.submitTextOnly, which sends an empty photo list and a false flag.
 */
private fun submitTextOnly(
    onSubmit: (String, SnapshotStateList<String>, Boolean, Context) -> Unit,
    context: Context,
    inputTextField: MutableState<TextFieldValue>,
) {
    AppHelper.runWithKeyGuard("CommentInputScreen-Submit", 1000L) {
        ExpressionPicker.submitTextOnly(onSubmit, context, inputTextField)
    }
}

/**
 * 评论输入界面主组件
 * 提供评论输入框、表情选择面板、图片上传等功能
 */
@Composable
fun CommentInputScreen(
    onSubmit: (String, SnapshotStateList<String>, Boolean, Context) -> Unit,
    placeholder: String?,
    inputText: MutableState<String>,
    emojiOpenState: MutableState<Boolean>,
    softInputOpenState: MutableState<Boolean>,
    softInputHeight: MutableState<Int>,
    stateSelectPhoto: MutableState<Boolean>,
    stateEmojiSelectPhoto: MutableState<Boolean>,
    initialImagePaths: List<String> = emptyList(),
    supportVideo: Boolean = false,
    isDarkTheme: Boolean = false,
    onPhotosChanged: ((List<String>, Boolean) -> Unit)? = null,
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()

    // 根据主题动态设置颜色
    val dynamicSurfaceColor = if (isDarkTheme) {
        colorResource(id = Color2.color_0xFF1A1A1A)
    } else {
        colorResource(id = Color2.color_0xFFFFFFFF)
    }

    // 顶部圆角（24dp）
    val surfaceShape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)

    // The surface carries only the top 24dp rounding and the theme colour; all sizing happens
    // inside CommentInputContent.
    Surface(
        shape = surfaceShape,
        color = dynamicSurfaceColor,
    ) {
        // Parameter names change at this call: stateSelectPhoto becomes showPhotoPicker (the photo
        // picker flag), stateEmojiSelectPhoto becomes target (the expression-image picker flag
        // handed to EmojiPanel), supportVideo becomes photosEnable (only the starting value of the
        // photo/expression flag), softInputHeight becomes keyboardHeight in pixels, and onSubmit
        // becomes photoUpSuccess.
        CommentInputContent(
            photosEnableCallBack = onPhotosChanged,
            text = inputText,
            density = density,
            showPhotoPicker = stateSelectPhoto,
            emojiPanelVisible = emojiOpenState,
            photos = initialImagePaths,
            photosEnable = supportVideo,
            keyboardHeight = softInputHeight,
            isDark = isDarkTheme,
            context = context,
            scope = coroutineScope,
            target = stateEmojiSelectPhoto,
            hint = placeholder,
            keyboardVisible = softInputOpenState,
            photoUpSuccess = onSubmit,
        )
    }
}

/**
 * 评论输入区域：输入框、底部工具栏与表情面板
 */
@Composable
private fun CommentInputContent(
        photosEnableCallBack: ((List<String>, Boolean) -> Unit)?,
        text: MutableState<String>,
        density: Density,
        showPhotoPicker: MutableState<Boolean>,
        emojiPanelVisible: MutableState<Boolean>,
        photos: List<String>,
        /**
         *  图片是否可选状态 :true 可选 ,false 不可选
         */
        photosEnable: Boolean,
        keyboardHeight: MutableState<Int>,
        isDark: Boolean,
        context: Context,
        scope: CoroutineScope,
        target: MutableState<Boolean>,
        hint: String?,
        keyboardVisible: MutableState<Boolean>,
        photoUpSuccess: (String, SnapshotStateList<String>, Boolean, Context) -> Unit
) {
    // Requested once by the LaunchedEffect at the end of this function, so the field takes focus
    // when the sheet first composes.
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
        // Starts at 156dp and is only ever reset to that value by the effect further down.
        val initialHeight = textFieldInitialHeight
        mutableStateOf(initialHeight)
    }
    //图片列表
    val photoList = remember {
        // Seeded once from photos; remember has no key, so a later change to the photos argument
        // is not picked up. This one list is shared by the thumbnail strip, the photo picker, the
        // 9-photo check in openPhotoPicker, the send-button state and the submit call.
        mutableStateListOf<String>().apply { addAll(photos) }
    }
    // Animates between 0dp and 102dp as the list empties or fills; its value serves here only as a
    // key for the height effect below.
    val photoRowHeight = animateDpAsState(if (photoList.isEmpty()) 0.dp else 102.dp)
    // Maps a photo path to its compression progress. copyPhotoToCache adds an entry at 0f and
    // removes it when compression ends or fails, and the strip draws a spinner for each path still
    // present.
    val localMap = remember { mutableStateMapOf<String, MutableState<Float>>() }

    //图片是否可选
    val photosEnableState = remember {
        // Seeded once from photosEnable. EmojiPanel writes it through onImageSelected,
        // openPhotoPicker reads it to refuse photos, the strip switches ContentScale on it,
        // removing the last photo clears it, and submitComment forwards it as the Boolean
        // argument.
        val isDefaultEnabled = photosEnable
        mutableStateOf(isDefaultEnabled)
    }
    val photoCount = photoList.size
    val photosEnableValue = readBooleanState(photosEnableState)
    // This runs again whenever the photo count or the enabled flag changes.
    LaunchedEffect(photoCount, photosEnableValue) {
        // Passes the live photoList and the current flag to the caller. The keys are the count and
        // the flag, so swapping a path for its compressed copy (same count) does not fire it
        // again, while adding or removing a photo does.
        photosEnableCallBack?.invoke(photoList, photosEnableValue)
    }

    val textState: MutableState<TextFieldValue> = remember {
        // The caller's raw string is converted once by EmojiManager.encodePlaceholders and the
        // cursor placed at its end, e.g. an encoded text of length 5 starts with TextRange(5).
        val initialText = EmojiManager.encodePlaceholders(text.value)
        val initialTextFieldValue = TextFieldValue(
                text = initialText,
                selection = TextRange(initialText.length)
        )
        mutableStateOf(initialTextFieldValue)
    }
    val outsideText = readTextState(textState)
    // Mirrors every field change into the caller's text state; the caller therefore sees the
    // field's text in its encoded form, while submit decodes its own copy.
    LaunchedEffect(outsideText) {
        text.value = outsideText.text
    }
    val photoRowHeightValue = readDpValue(photoRowHeight)
    val lineCountValue = readIntState(lineCount)
    val emojiBarHeightValue = readDpState(emojiBarHeight)
    // Whenever the photo-row animation, the extra line count or the quick-emoji bar height
    // changes, the area height is set back to textFieldInitialHeight, so the input area keeps
    // 156dp.
    LaunchedEffect(photoRowHeightValue, lineCountValue, emojiBarHeightValue) {
        textFiledHeight.value = textFieldInitialHeight
    }
    // keyboardHeight is in pixels. E.g. 840px at density 2.625 is 320dp, which makes the outer box
    // 156 + 320 = 476dp tall and leaves the lower 320dp for the emoji panel.
    var keyboardHeightDp = with(density) { keyboardHeight.value.toDp() }
    Box(
            modifier = Modifier
                    .fillMaxWidth()
                    .height(readDpState(textFiledHeight) + keyboardHeightDp),
            contentAlignment = Alignment.TopStart
    ) {
        // With emojiBarHeight = B, the decoration pads its bottom by 56 + B, the 56dp toolbar is
        // lifted by B, and EmojiPanel's quick-emoji row of height B overlaps the bottom of this
        // box. E.g. B = 44dp: the rounded field spans 16..56dp, the toolbar 56..112dp, and the
        // quick-emoji row starts at 112dp.
        Box(
                modifier = Modifier
                        .fillMaxWidth()
                        .height(readDpState(textFiledHeight))
                        .align(Alignment.TopStart),
                contentAlignment = Alignment.TopStart
        ) {
            // Sizes are given in dp and converted with Dp.toSp, which divides by the font scale,
            // so the text keeps the same pixel size under any system font setting: at fontScale
            // 1.3, 15dp becomes about 11.5sp and still renders 15dp tall.
            val testStyle = TextStyle(
                    fontSize = with(density) { 15.dp.toSp() },
                    lineHeight = with(density) { 24.dp.toSp() },
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                    lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None
                    )
            )
            // emojiWidth goes to the decoration, where EmojiManager.buildPlaceholderContentMap
            // uses it to size inline emoji; the same testStyle feeds the visual transformation,
            // the field and the overlay Text.
            val emojiWidth = EmojiManager.rememberEmojiWidth(testStyle)
            val visualTransformation = EmojiManager.rememberEmojiVisualTransformation(
                    textStyle = testStyle
            )
            // The field's own glyphs are drawn in Color.Transparent; the decoration stacks a
            // visible Text with inline emoji on top of innerTextField, so the field keeps input,
            // cursor and selection while the overlay supplies what is seen. Each edit passes
            // limitTextInputForState (300 code points) and each layout feeds computeLineCount.
            BasicTextField(
                    value = textState.value,
                    onValueChange = {
                        limitTextInputForState(context, textState, it)
                    },
                    textStyle = testStyle.copy(color = Color.Transparent),
                    visualTransformation = visualTransformation,
                    onTextLayout = { textLayoutResult: TextLayoutResult ->
                        computeLineCount(lineCount, textLayoutResult)
                    },
                    cursorBrush = SolidColor(colorResource(id = Color2.color_0xFFFF002B)),
                    decorationBox = { innerTextField: @Composable () -> Unit ->
                        commentInputField(isDark, textState, emojiBarHeight, photoList, density, hint, testStyle,
                                emojiWidth, context, localMap, photosEnableState, innerTextField)
                    },
                    modifier = Modifier
                            .fillMaxSize()
                            .focusRequester(focusRequester)
            )
            // The 56dp toolbar sits at the bottom of the 156dp area, raised by the quick-emoji bar
            // height so the bar below does not cover it.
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
                // The icon shows the keyboard glyph while the panel is open and the emoji glyph
                // while it is closed.
                val emojiIcon = if (emojiPanelVisible.value) {
                    DrawableRes2.ic_softinput
                } else {
                    DrawableRes2.ic_emoji
                }
                // Four cases: dark with the panel open, dark closed, light open, light closed;
                // isDark and !isDark already cover every value, so the else branch is never
                // reached.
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
                                    // See toggleEmojiPanel: opening hides the keyboard only when
                                    // keyboardVisible is true, closing always asks for it.
                                    toggleEmojiPanel(emojiPanelVisible, keyboardVisible, keyboardController)
                                }
                )

                // The gallery icon exists only when RemoteConfigManager.canUseImg is true; the
                // same flag gates the add-expression cell in buildEmojiGrid.
                if (RemoteConfigManager.canUseImg) {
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
                                        // photosEnableState is passed as the emoji flag, so a
                                        // chosen expression image blocks photo picking.
                                        openPhotoPicker(context, photoList, keyboardController, showPhotoPicker, photosEnableState)
                                    }
                    )
                }
                // The weighted spacer pushes the send button to the row's right end.
                Spacer(Modifier.weight(1f))
                // Uses the caller's text state, trimmed, together with the photo list: "   " with
                // no photos counts as disabled, "   " with one photo does not. The flag only sets
                // the alpha below, 0.3 on dark and 0.2 on light.
                val isSendDisabled = text.value.trim().isBlank() && photoList.isEmpty()
                Text(
                        text = "\u53d1\u9001",              modifier = Modifier
                        .clickable {
                            // Sends the decoded text, the live photo list and the
                            // photosEnableState value through the shared submit guard.
                            submitWithPhotos(photoUpSuccess, photoList, context, textState, photosEnableState)
                        }
                        .alpha(
                                if (isSendDisabled) {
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
        val currentTextState = readTextState(textState)
        // Its reported height feeds emojiBarHeight, which drives the toolbar padding and the spacer.
        EmojiPanel(
                modifier = Modifier.align(Alignment.BottomStart),
                textFieldValue = currentTextState,
                onValueChange = { newValue ->
                    onTextValueChange(textState, newValue)
                },
                color = colorResource(id = if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0xFFF7F7F7),
                isImageSelected = target,
                scope = scope,
                isDark = isDark,
                expanded = emojiPanelVisible,
                images = photoList,
                heightPx = keyboardHeight,
                context = context,
                isMultiSelection = readBooleanState(photosEnableState),
                onImageSelected = { flag ->
                    writeBooleanState(photosEnableState, flag)
                },
                onHeightChanged = { h: Dp ->
                    updateDpState(emojiBarHeight, h)
                },
                placeHolder = {
                    CommentInputRow(isDark, context, scope, density, textState)
                }
        )
    }
    // SelectPhotos is composed only while the flag is true; it launches the picker once and clears
    // the flag 100ms after the result, which takes it out of composition again. Defaults apply
    // here: 9 photos in total, compression target 1080 and the keyboard shown afterwards.
    if (showPhotoPicker.value) {
        SelectPhotos(showPhotoPicker, photoList, localMap)
    }

    // Keyed on Unit, so the field is focused once when this content enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}

// Draws the comment input field with its hint, character counter and horizontal image strip.
@Composable
private fun commentInputField(
    dark: Boolean,
    textState: MutableState<TextFieldValue>,
    keyboardHeightState: MutableState<Dp>,
    imageUrlsToUpload: SnapshotStateList<String>,
    density: Density,
    hint: String?,
    textStyle: TextStyle,
    emojiWidth: TextUnit,
    context: Context,
    uploadProgressMap: SnapshotStateMap<String, MutableState<Float>>,
    just180degState: MutableState<Boolean>,
    innerTextField: @Composable () -> Unit
) {
    val verticalScrollState = rememberScrollState()
    val text: String = readTextState(textState).text
    val currentTextSelection = readTextState(textState).selection
    // LaunchedEffect's third argument is its body: the block ScrollToEndEffect builds for this
    // scroll state and text state, restarted each time the text or the selection changes.
    LaunchedEffect(text, currentTextSelection, ScrollToEndEffect(verticalScrollState, textState))

    // Dimensions in dp kept as plain floats: 16 around the rounded input box, 12 inside it and
    // between thumbnails, 72 per square thumbnail with 6dp corners, and 4 as the remove button's
    // inset.
    val UP_BAR_WITH_2_SIDE_RIGHT_MARGIN = 16f
    val INPUT_TEXT_INSIDE_PADDING = 12f
    val IMAGE_SIZE = 72f
    val IMAGE_ROUND = 6f
    val REMOVE_BUTTON_DP = 4f

    // Length in UTF-16 units; it decides the hint, the overlay and the counter below.
    val textLength = text.length
    val inputFieldBg = if (dark) Color2.color_0x1AFFFFFF else Color2.color_0x0F000000
    val placeholderColor = if (dark) Color2.color_0x4DFFFFFF else Color2.color_0x4D000000
    // The bottom padding reserves the 56dp toolbar plus the quick-emoji bar height
    // (keyboardHeightState receives emojiBarHeight here), so the rounded field ends just above the
    // toolbar.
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
            // The text part takes the height left after the photo strip, so attaching photos
            // shrinks the scrollable text area rather than the sheet.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Above 250 units the scroll content keeps 24dp free at its bottom for the counter
                // drawn at BottomEnd of the outer box.
                Box(
                    modifier = (if (textLength > 250) Modifier.padding(bottom = 24.dp) else Modifier)
                        .verticalScroll(verticalScrollState)
                ) {
                    // hint 提示
                    if (textLength == 0) {
                        // The hint shows only for empty text, falling back to a built-in string
                        // when hint is null, and uses the same style in the placeholder colour.
                        Text(
                            text = hint ?: "留下你的精彩评论吧～",
                            style = textStyle.copy(color = colorResource(placeholderColor))
                        )
                    }
                    // 真实的输入框域
                    innerTextField()
                    // 表情显示
                    if (textLength > 0) {
                        run {
                            // The overlay repeats the field's text with placeholders turned into
                            // inline content, sized from 15dp and emojiWidth, in the same
                            // textStyle as the transparent field.
                            val annotatedString = EmojiManager.toAnnotatedWithPlaceholders(text)
                            val inlineContent = EmojiManager.buildPlaceholderContentMap(
                                with(density) { 15.dp.toSp() },
                                emojiWidth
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
                // The trigger compares text.length in UTF-16 units with 250, while the number
                // shown counts code points against 300; a character outside the BMP counts 2 for
                // the trigger but 1 in the counter, e.g. 251 units holding two such characters
                // show 249/300.
                if (textLength > 250) {
                    Text(
                        text = (text.codePointCount(0, text.length)).toString() + "/300",
                        modifier = Modifier.align(Alignment.BottomEnd),
                        color = colorResource(Color2.color_0xFFFF002B),
                        fontSize = with(density) { 13.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() }
                    )
                }
            }
            // The strip exists only while photos are attached; it scrolls horizontally and is laid
            // out below the text part.
            if (imageUrlsToUpload.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                ) {
                    imageUrlsToUpload.forEach { it ->
                        Box {
                            // Thumbnails are decoded at the 72dp size in pixels, inexact and in
                            // RGB_565 (2 bytes per pixel), e.g. 189px at density 2.625.
                            // ContentScale is Inside while the photo/expression flag is true and
                            // Crop otherwise.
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
                                contentScale = if (readBooleanState(just180degState)) ContentScale.Inside else ContentScale.Crop,
                            )
                            // A spinner sits on each thumbnail whose path is still in
                            // uploadProgressMap, which is the time copyPhotoToCache spends
                            // compressing it; GIF copies never get an entry.
                            if (uploadProgressMap.containsKey(it)) {
                                CircularProgressIndicator(
                                    {
                                        // Progress is read inside the lambda so the indicator
                                        // follows the map entry's MutableState; a key that has
                                        // just been removed reads as 0f.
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
                                        // Drops the path from the list and from the progress map;
                                        // removing the last photo also clears just180degState,
                                        // which is photosEnableState here.
                                        removeEntryFromState(imageUrlsToUpload, it, uploadProgressMap, just180degState)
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
                        // A 12dp gap follows every thumbnail whose path differs from the last one,
                        // compared by value.
                        if (imageUrlsToUpload.last() != it) Spacer(modifier = Modifier.size(INPUT_TEXT_INSIDE_PADDING.dp))
                    }
                }
            }
        }
    }
}

/**
 * 表情面板：支持 Tab 切换 emoji 与图片，或单独只显示 emoji
 */
@Composable
private fun EmojiPanel(
    modifier: Modifier = Modifier,
    expanded: MutableState<Boolean>,
    heightPx: MutableState<Int>,
    textFieldValue: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    color: Color,
    context: Context,
    scope: CoroutineScope,
    singleType: Boolean = false,
    isImageSelected: MutableState<Boolean>? = null,
    images: SnapshotStateList<String>? = null,
    isMultiSelection: Boolean = false,
    isDark: Boolean = false,
    onImageSelected: (Boolean) -> Unit = {},
    placeHolder: (@Composable () -> Unit)? = null,
    onHeightChanged: ((Dp) -> Unit)? = null,
) {
    val density = LocalDensity.current
    var currentTabIndex by remember { mutableIntStateOf(0) }

    // Landscape passes singleType = true and gets only the emoji tab; otherwise a second tab shows
    // expression images. currentTabIndex indexes this list, and in single mode the tab bar is
    // hidden so it stays 0.
    val tabs = if (singleType) listOf(TabItem.EmojiTab()) else listOf(TabItem.EmojiTab(), TabItem.ExpTab())

    // The panel's base height is the keyboard height converted from pixels, so it fills the space
    // the keyboard would take.
    val height = with(density) { heightPx.value.toDp() }

    val showContainer = placeHolder != null

    // Measured height of the placeholder, added to the panel height while expanded
    var placeHolderHeight by remember { mutableStateOf(0.dp) }

    // Container for emoji panel
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        // While collapsed, the placeholder row is measured on each placement and its height stored
        // and reported to onHeightChanged (emojiBarHeight in CommentInputContent). Once expanded
        // the row leaves composition, and both keep the last measured value.
        if (showContainer && !expanded.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .onGloballyPositioned { coordinates ->
                        val measuredHeight = with(density) { coordinates.size.height.toDp() }
                        placeHolderHeight = measuredHeight
                        onHeightChanged?.invoke(measuredHeight)
                    }
            ) {
                placeHolder()
            }
        }

        // Expanded, this box grows by placeHolderHeight to take the row's place, so the column's
        // total height is the same either way: with a 320dp keyboard and a 44dp row, 44 + 320
        // collapsed and 364 expanded.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (expanded.value) height + placeHolderHeight else height)
        ) {
            // The content fades to 0 instead of leaving composition while collapsed, using the
            // default animation spec.
            val alpha by animateFloatAsState(if (expanded.value) 1f else 0f)

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(alpha)
            ) {
                // Tab bar
                if (!singleType) {
                    // The thin top divider is drawn only on the light theme.
                    if (!isDark) {
                        Spacer(
                            modifier = Modifier
                                .height(0.5.dp)
                                .fillMaxWidth()
                                .background(colorResource(R.color.color_0x1A000000))
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp)
                            .padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each tab is a 36dp cell tinted when selected; a tap sets
                        // currentTabIndex, which recomposes the content area below.
                        tabs.forEachIndexed { index, tab ->
                            Box(
                                modifier = Modifier
                                    .size(36.dp)
                                    .background(
                                        color = if (currentTabIndex == index) colorResource(
                                            if (isDark) R.color.color_0x1AFFFFFF else R.color.color_0x0D000000
                                        ) else Color.Transparent,
                                        shape = RoundedCornerShape(8.dp)
                                    )
                                    .clickable {
                                        currentTabIndex = index
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(tab.tabIcon),
                                    contentDescription = "表情",
                                    modifier = Modifier.size(28.dp),
                                    tint = colorResource(
                                        if (isDark) R.color.color_0x99FFFFFF else R.color.color_0xCC000000
                                    )
                                )
                            }
                        }
                    }
                }

                // Content area
                when (val tab = tabs[currentTabIndex]) {
                    is TabItem.EmojiTab -> EmojiGridContent(
                        tab.emojis,
                        textFieldValue,
                        onValueChange,
                        context,
                        scope,
                        singleType,
                        isDark,
                        color
                    )

                    is TabItem.ExpTab -> ImageGridContent(
                        tab.exps,
                        isImageSelected,
                        singleType,
                        images,
                        isMultiSelection,
                        isDark,
                        onImageSelected,
                        color
                    )
                }
            }

            // Delete last character button
            if (tabs[currentTabIndex] is TabItem.EmojiTab) {
                // The backspace pill overlays the bottom-right of the emoji tab only, with colours
                // for single-type, dark and light panels.
                Box(
                    modifier = Modifier
                        .padding(bottom = 24.dp)
                        .size(60.dp, 36.dp)
                        .background(
                            colorResource(
                                if (singleType) R.color.color_0xFF1C1C1C
                                else if (isDark) R.color.color_0xFF5F5F5F
                                else R.color.color_0xFFFFFFFF
                            ),
                            RoundedCornerShape(100.dp)
                        )
                        .border(
                            0.5.dp,
                            colorResource(R.color.color_0x0D000000),
                            RoundedCornerShape(100.dp)
                        )
                        .align(Alignment.BottomEnd)
                        .clickable {
                            // Removes the last code point of the text it was given, not the
                            // character before the cursor.
                            deleteLastCharacter(textFieldValue, onValueChange)
                        }
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_emoji_delete),
                        contentDescription = "表情删除",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(28.dp),
                        tint = if (textFieldValue.text.isEmpty()) {
                            // The icon dims while the text is empty, in three shades matching the
                            // three background cases.
                            colorResource(
                                if (singleType) R.color.color_0x4DFFFFFF
                                else if (isDark) R.color.color_0x66FFFFFF
                                else R.color.color_0x4D000000
                            )
                        } else {
                            colorResource(
                                if (singleType || isDark) R.color.color_0xFFFFFFFF else R.color.color_0xCC000000
                            )
                        }
                    )
                }
            }
        }
    }
}

/**
 * Grid of expression images for EmojiPanel's second tab. From EmojiPanel, select is the caller's
 * expression-picker flag, showDelete receives singleType, deleteItem the photo list, isMediaSelect
 * the multi-selection flag and isMediaSelectText the dark flag; all are forwarded to
 * buildEmojiGrid. Files picked through the add cell are collected in addedExpression, compressed
 * through SelectPhotos, then sent to EmojiRepository.
 */
@Composable
private fun ImageGridContent(
    list: List<ExpressionEntity>,
    select: MutableState<Boolean>?,
    showDelete: Boolean,
    deleteItem: SnapshotStateList<String>? = null,
    isMediaSelect: Boolean = false,
    isMediaSelectText: Boolean = false,
    toggleDelete: (Boolean) -> Unit = { },
    backgroundColor: Color
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds a pressed item's id with -1 as none; buildEmojiGrid receives it as anchorY, and while
    // it is not -1 a full-size overlay catches the next tap and resets it.
    val itemId = remember { mutableLongStateOf(-1) }
    // The picker's selection limit; launchAddAction sets it to 1 before opening the picker.
    val selectIndex = remember { mutableIntStateOf(0) }
    // Picked files and their compression progress are kept apart from the comment's photo list and
    // progress map.
    val addedExpression = remember { mutableStateListOf<String>() }
    val progressMap = remember { mutableStateMapOf<String, MutableState<Float>>() }
    // One ImageLoader per entry of this grid into composition, shared by every cell through
    // buildEmojiGrid.
    val painterRef = remember { coil.ImageLoader.Builder(context).build() }
    val itemSpacing = 16.dp
    val itemSize = 72.dp
    // Square screens get 6 columns and a 330dp height cap, others 4 columns and 400dp.
    val gridCount = if (AppHelper.isSquareScreen()) 6 else 4
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = backgroundColor)
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            val fillContentMaxSize = Modifier.fillMaxSize().then(
                Modifier.heightIn(
                    max = if (AppHelper.isSquareScreen()) 330.dp else 400.dp
                )
            )

            LazyVerticalGrid(
                columns = GridCells.Fixed(gridCount),
                modifier = fillContentMaxSize.then(
                    Modifier.padding(
                        horizontal = 16.dp,
                        vertical = 1.dp
                    )
                ),
                horizontalArrangement = Arrangement.spacedBy(itemSpacing),
                verticalArrangement = Arrangement.spacedBy(itemSpacing),
                contentPadding = PaddingValues(vertical = 10.dp)
            ) {
                buildEmojiGrid(
                    list, itemSize, isMediaSelectText, scope, context, select, selectIndex, isMediaSelect,
                    deleteItem, toggleDelete, itemId, painterRef
                )
            }
        }
        // Full-size overlay that clears the pressed item on tap
        if (readLongState(itemId) != -1L) {
            Box(modifier = Modifier.fillMaxSize().clickable(interactionSource = null, indication = null) { resetLongState(itemId) })
        }
    }
    // The add picker opens while the select flag is true: compression target 480, at most
    // selectIndex files, and no keyboard afterwards. A null flag, EmojiPanel's default, means no
    // picker here.
    if (select != null && select.value) {
        SelectPhotos(select, addedExpression, progressMap, 480, readIntState(selectIndex), false)
    }
    // True once files are picked and every compression has ended, because copyPhotoToCache removes
    // each progress entry on completion or failure and never adds one for a GIF. E.g. two JPEGs
    // picked: false while either entry remains, true once both are gone.
    val shouldUpload = addedExpression.isNotEmpty() && progressMap.isEmpty()
    LaunchedEffect(shouldUpload) {
        if (shouldUpload) {
           // Offline, the files are dropped with a toast; online, a copy of the paths goes to
           // EmojiRepository.fetchExpressions. Either way the list is cleared, which sets
           // shouldUpload false again.
           if (!NetworkUtils.isConnected()) CustomToastUtil.showTop(context, "网络异常，请稍后再试") else EmojiRepository.fetchExpressions(addedExpression.toList())
            addedExpression.clear()
        }
    }
}

internal fun floatStateValue(state: MutableFloatState): Float {
    return state.floatValue
}

internal fun setFloatStateValue(state: MutableFloatState, floatValue: Float) {
    state.floatValue = floatValue
}

/**
 * Writes the value EmojiPanel emits, from an emoji insert or a backspace, into the field state.
 */
internal fun onTextValueChange(state: MutableState<TextFieldValue>, newValue: TextFieldValue) {
    writeTextState(state, newValue)
}

internal fun updateDpState(state: MutableState<Dp>, dp: Dp) {
    writeDpValue(state, dp)
}

// Opens the emoji panel (hiding the keyboard if it is open) or closes it and shows the keyboard again.
internal fun toggleEmojiPanel(
    emojiOpen: MutableState<Boolean>,
    softInputOpen: MutableState<Boolean>,
    keyboardController: SoftwareKeyboardController?
) {
    // Opening hides the keyboard only when softInputOpen says it is up; closing always asks the
    // controller to show it. With a null controller the flag still flips and no keyboard call is
    // made.
    if (!emojiOpen.value) {
        emojiOpen.value = true
        if (softInputOpen.value) {
            keyboardController?.hide()
        }
    } else {
        emojiOpen.value = false
        keyboardController?.show()
    }
}

/**
 * This overload takes MutableState<Dp> and returns the raw Float; the public one further down
 * takes State<Dp> and returns Dp. The animated photoRowHeight is only a State, so its call
 * resolves to the public one.
 */
internal fun readDpValue(state: MutableState<Dp>): Float {
    return state.value.value
}

/**
 * Landscape entry: a black surface around LandscapeCommentInputContent. emojiOpenState becomes the
 * panel flag, softInputOpenState the keyboard flag used when toggling, softInputHeight the panel
 * height in pixels, and productId is shown as the hint text. The nullable-String callback is
 * accepted where a String one is expected, as function parameters are contravariant.
 */
@Composable
fun LandscapeCommentInputScreen(
    onSubmit: (String?, SnapshotStateList<String>, Boolean, Context) -> Unit,
    productId: String?,
    inputText: MutableState<String>,
    emojiOpenState: MutableState<Boolean>,
    softInputOpenState: MutableState<Boolean>,
    softInputHeight: MutableState<Int>
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val rememberCoroutineScope = rememberCoroutineScope()
    Surface(
        color = colorResource(id = Color2.color_0xFF000000)
    ) {
        LandscapeCommentInputContent(
            text = inputText,
            showExpressionBox = emojiOpenState,
            showPlusActions = softInputOpenState,
            emotions = softInputHeight,
            context = context,
            coroutineScope = rememberCoroutineScope,
            onSendComment = onSubmit,
            densityCompose = density,
            resendCommentIdentifier = productId
        )
    }
}

/**
 * Expression grid that spreads a fixed item width evenly: gapDp is the item size handed to
 * buildEmojiGrid, and the column spacing is what the width leaves after both edge paddings and all
 * items, split over columns - 1 gaps. E.g. 360dp width, edge 16, 4 columns of 72: 360 - 32 - 288 =
 * 40, about 13.3dp per gap. columns must be above 1, since the divisor is columns - 1.
 */
@Composable
private fun imageGridContent(
    horizontalEdgePadding: Float,
    gapDp: Float,
    columns: Int,
    useDarkColors: Boolean,
    scope: CoroutineScope,
    context: Context,
    state: MutableState<Boolean>,
    list: List<ExpressionEntity>,
    isDarkTheme: Boolean,
    list1: SnapshotStateList<String>,
    function: (Boolean) -> Unit,
    imageLoader: ImageLoader,
    state1: MutableIntState,
    state2: MutableLongState,
    boxScope: BoxWithConstraintsScope
) {
    // Space left between columns once the edge padding and all item widths are taken from the width.
    val totalHorizontalGap = (boxScope.maxWidth - Dp(value = horizontalEdgePadding * 2) - Dp(value = columns * gapDp.toFloat()))
    val dp = totalHorizontalGap / (columns - 1).toFloat()
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = horizontalEdgePadding.dp, 0.dp),
        reverseLayout = false,
        verticalArrangement = Arrangement.spacedBy(space = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(space = dp),
        content = {
            buildEmojiGrid(
                list,
                gapDp.dp,
                useDarkColors,
                scope,
                context,
                state,
                state1,
                isDarkTheme,
                list1,
                function,
                state2,
                imageLoader
            )
        }
    )
}

/**
 * Add cell of the expression grid; horizontalEdgePadding is the cell's size, as buildEmojiGrid
 * passes itemSize. A tap goes through onAddClick, which opens the picker for one image when it is
 * closed.
 */
@Composable
private fun addExpressionButton(
    horizontalEdgePadding: Dp,
    isDarkTheme: Boolean,
    scope: CoroutineScope,
    context: Context,
    state: MutableState<Boolean>,
    state1: MutableIntState,
    lazyGridItemScope: LazyGridItemScope
) {
    Box(
        modifier = Modifier
            .size(horizontalEdgePadding)
            .background(
                color = colorResource(
                    id = if (isDarkTheme) Color2.color_0x1AFFFFFF else Color2.color_0xFFFFFFFF
                ),
                shape = RoundedCornerShape(12.dp)
            )
            .border(
                width = 0.74.dp,
                colorResource(
                    id = if (isDarkTheme) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000
                ),
                RoundedCornerShape(12.dp)
            )
            .clickable(
                interactionSource = null,
                indication = null,
                onClick = {
                    onAddClick(scope, context, state, state1)
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = DrawableRes2.ic_expression_add),
            contentDescription = "add",
            modifier = Modifier.size(24.dp),
            tint = colorResource(
                id = if (isDarkTheme) ColorRes.white_40_transparent else ColorRes.black_60_transparent
            )
        )
    }
}

/**
 * Landscape composer: one rounded field with an emoji/keyboard toggle inside it, a send button,
 * and an emoji-only EmojiPanel below. Text and cursor live in textFieldValue; each text layout
 * updates the line count and an overflow flag, which the decorator turns into the field's corner
 * radius and bottom padding.
 */
@Composable
private fun LandscapeCommentInputContent(
    text: MutableState<String>,
    showExpressionBox: MutableState<Boolean>,
    showPlusActions: MutableState<Boolean>,
    emotions: MutableState<Int>,
    context: Context,
    coroutineScope: CoroutineScope,
    onSendComment: (String?, SnapshotStateList<String>, Boolean, Context) -> Unit,
    densityCompose: Density,
    resendCommentIdentifier: String?
) {
    // 创建焦点请求器
    val focusRequester = remember { FocusRequester() }

    val keyboardController = LocalSoftwareKeyboardController.current

    // 使用TextFieldValue来管理文本输入
    val textFieldValue = remember {
        // Seeded like the portrait field: the encoded text with the cursor at its end.
        mutableStateOf(
            TextFieldValue(
                text = EmojiManager.encodePlaceholders(text.value),
                selection = TextRange(EmojiManager.encodePlaceholders(text.value).length)
            )
        )
    }

    // 同步外部text和TextFieldValue
    LaunchedEffect(readTextState(textFieldValue), TextSyncCoroutine(text, textFieldValue))

    // 切换表情面板的回调
    val toggleExpressionBox = remember(showExpressionBox, showPlusActions, keyboardController) {
        {
            // Remembered with the three inputs as keys, so the lambda is only rebuilt when one of
            // them changes.
            toggleEmojiPanel(showExpressionBox, showPlusActions, keyboardController)
        }
    }

    // Holds the icon row's x position in pixels inside the field, written by updatePositionState;
    // 0 means not yet placed, and updateLineStateSync skips the overflow check until then.
    val isLimited = remember { mutableFloatStateOf(0f) }

    // 检查按钮是否应该启用（文本非空）
    val isEnabled = text.value.trim().isNotBlank()

    // 发送按钮点击时的回调
    val submitCallback = remember(onSendComment, context) {
        {
            // Sends the decoded text with no photos through the shared guard; textFieldValue is a
            // remembered state read at call time, so only the callback and context are keys.
            submitTextOnly(onSendComment, context, textFieldValue)
        }
    }

    // 文本样式
    val textStyle = TextStyle(
        fontSize = with(densityCompose) { 15.dp.toSp() },
        lineHeight = with(densityCompose) { 20.dp.toSp() },
        platformStyle = PlatformTextStyle(includeFontPadding = false)
    )

    // 表情宽度
    val emojiWidthDp = EmojiManager.rememberEmojiWidth(textStyle)

    // 表情视觉转换
    val emojiVisualTransformation = EmojiManager.rememberEmojiVisualTransformation(textStyle)

    // 预先获取所有需要的颜色
    val color_1AFFFFFF = colorResource(Color2.color_0x1AFFFFFF)
    val color_80FFFFFF = colorResource(Color2.color_0x80FFFFFF)
    val color_FFFFFFFF = colorResource(Color2.color_0xFFFFFFFF)

    // Line count of the last text layout, starting at 1 before the first layout.
    val linesCount = remember { mutableIntStateOf(1) }

    // Set when the last line's right edge passes the icon row's x; it switches the field to 12dp
    // corners and 30dp bottom padding in the decorator.
    val isExpanded = remember { mutableStateOf(false) }

    val localDensity = LocalDensity.current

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
                .background(colorResource(Color2.color_0xFF0C0C0C))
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

                Box(
                    modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart
                ) {
                    // Same transparent-field scheme as portrait, capped at 300 code points with an
                    // overlay toast; every layout updates the line count and overflow flag.
                    BasicTextField(
                        value = readTextState(textFieldValue),
                        onValueChange = { newValue ->
                            limitTextInputForOverlay(context, textFieldValue, newValue)
                        },
                        modifier = Modifier
                            .wrapContentHeight()
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        textStyle = textStyle.copy(color = Color.Transparent),
                        visualTransformation = emojiVisualTransformation,
                        onTextLayout = { layoutResult ->
                            updateLineStateSync(linesCount, isLimited, isExpanded, layoutResult)
                        },
                        cursorBrush = SolidColor(colorResource(Color2.color_0xFFE30026)),
                        decorationBox = { innerTextField ->
                            landscapeInnerTextFieldDecorator(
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
                            if (isEnabled) colorResource(Color2.color_0xFFE30026) else colorResource(
                                Color2.color_0xFFE30026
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
                    // Label and background both drop to 30% alpha while the caller's trimmed text
                    // is blank; the click goes through runIfEnabled with the same flag.
                    Text(
                        text = "发送", color = if (isEnabled) colorResource(
                            Color2.color_0xFFFFFFFF
                        ) else colorResource(Color2.color_0xFFFFFFFF).copy(alpha = 0.3f),
                        fontSize = with(localDensity) { 16.dp.toSp() },
                        lineHeight = with(localDensity) { 21.dp.toSp() }
                    )
                }
            }
        }

        // 底部：表情面板

        // 横屏模式下的EmojiPanel调用
        EmojiPanel(
            expanded = showExpressionBox,
            heightPx = emotions,
            textFieldValue = readTextState(textFieldValue),
            onValueChange = { newValue ->
                onTextValueChange(textFieldValue, newValue)
            },
            color = colorResource(Color2.color_0xFF0C0C0C),
            context = context,
            scope = coroutineScope,
            singleType = true
        )
    }

    // Keyed on Unit, so it runs once; its body is the block FocusAndHideKeyboard builds for this
    // focus requester, panel flag and keyboard controller.
    LaunchedEffect(Unit, FocusAndHideKeyboard(focusRequester, showExpressionBox, keyboardController))
}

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
    emojiButton: TextUnit,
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
    // Each text or selection change scrolls to the end; Int.MAX_VALUE is clamped to the scroll
    // range, so this lands on the last line.
    LaunchedEffect(key1 = readTextState(commentText).text, key2 = readTextState(commentText).selection) {
        scrollState.animateScrollTo(Int.Companion.MAX_VALUE)
    }

    val minHeight = 46f

    val dynamicMinHeight = minHeight.dp
    // Matches the 9dp top and 9dp bottom padding applied below.
    val totalPadding = 9f + 9f

    // 24dp 行高 × 1 行，叠加最小高度
    val limitedHeightForAnnotated = 24.dp * 1 + dynamicMinHeight

    // Height stays between 46dp and 24 + 46 + 18 = 88dp. Corners are 46dp, a pill at minimum
    // height, for a single line without overflow, and 12dp otherwise.
    Box(
        modifier = Modifier.Companion
            .heightIn(dynamicMinHeight, limitedHeightForAnnotated + totalPadding.dp)
            .background(
                color = emojiBoxColor,
                shape = RoundedCornerShape(
                    if (isOverflowed.value || readIntState(lineCount) > 1) 12.dp else 46.dp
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
        // Multi-line or overflowing text gets 30dp bottom padding, 6 plus one 24dp line, so the
        // last line sits above the icon row at BottomEnd instead of under it.
        Box(
            Modifier.Companion
                .heightIn(max = limitedHeightForAnnotated + totalPadding.dp)
                .padding(
                    bottom = if (readIntState(lineCount) <= 1 && !isOverflowed.value) 0.dp else (6f + 24f).dp
                )
                .align(Alignment.Companion.CenterStart)
                .verticalScroll(scrollState)
        ) {
            innerTextField()

            // Exactly one of the two Texts shows: the annotated overlay for non-empty text, or the
            // hint below with a built-in fallback when hintText is null.
            if (readTextState(commentText).text.isNotEmpty()) {
                Text(
                    text = EmojiManager.toAnnotatedWithPlaceholders(
                        readTextState(commentText).text
                    ),
                    color = commentTextColor,
                    inlineContent = EmojiManager.buildPlaceholderContentMap(
                        density.run { 15f.dp.toSp() },
                        emojiButton
                    ),
                    style = commentTextStyle
                )
            }
            if (readTextState(commentText).text.isEmpty()){
                Text(
                    text = hintText ?: "留下你的精彩评论吧～",
                    modifier = Modifier.Companion
                        .align(Alignment.Companion.CenterStart),
                    color = iconTint,
                    style = commentTextStyle
                )
            }
        }
        // Its x inside the field box goes to iconSize on every placement and is compared with the
        // last line's right edge: e.g. the row at x = 540px and a last line ending at 560px marks
        // the text as overflowing. The counter widens the row leftwards, lowering that x.
        Row(
            Modifier.Companion
                .align(Alignment.Companion.BottomEnd)
                .onGloballyPositioned { layoutCoordinates ->
                    updatePositionState(iconSize, layoutCoordinates)
                }
        ) {
            // Like portrait: shown above 250 UTF-16 units, while counting code points against 300.
            if (readTextState(commentText).text.length > 250) {
                Text(
                    text = "${
                        readTextState(commentText).text.codePointCount(
                            0,
                            readTextState(commentText).text.length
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

/**
 * Landscape preview with an empty text, the panel open at 500px and a submit callback that does
 * nothing.
 */
@Preview(
    showBackground = true,
    backgroundColor = 0xFF101010, device = "spec:parent=pixel_9,orientation=landscape"
)
@Composable
private fun LandscapeCommentInputScreenPreview() {
    val inputText = remember { mutableStateOf("") }
    val emojiOpenState = remember { mutableStateOf(true) }
    val softInputOpenState = remember { mutableStateOf(false) }
    val onSubmit = remember {
        { _: String?, _: SnapshotStateList<String>, _: Boolean, _: Context -> }
    }
    val softInputHeight = remember { mutableIntStateOf(500) }
    LandscapeCommentInputScreen(
        onSubmit,
        "留下你的精彩评论吧～",
        inputText,
        emojiOpenState,
        softInputOpenState,
        softInputHeight,
    )
}

// Photo picking, copying and compression helpers.

// State accessors, text limits, emoji insertion and grid builders of the expression picker.

// 状态读取
fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value
/**
 * Thin read/write wrappers over Compose state; the pairs differ only in name and do no checks or
 * conversions.
 */
fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun readBooleanFlag(state: MutableState<Boolean>): Boolean = state.value
fun writeBooleanFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun readOverflowFlag(state: MutableState<Boolean>): Boolean = state.value
fun writeOverflowFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun readIntState(state: MutableIntState): Int = state.intValue
fun setIntState(state: MutableIntState, value: Int) { state.intValue = value }
fun readIntStateValue(intState: MutableIntState): Int = intState.intValue
fun setIntStateValue(intState: MutableIntState, intId: Int) { intState.intValue = intId }
fun readLongState(longState: MutableLongState): Long = longState.longValue
fun setLongState(longState: MutableLongState, longId: Long) { longState.longValue = longId }
fun readDpState(state: MutableState<Dp>): Dp = state.value
fun setDpState(state: MutableState<Dp>, value: Dp) { state.value = value }
fun readDpValue(state: State<Dp>): Dp = state.value
fun writeDpValue(state: MutableState<Dp>, value: Dp) { state.value = value }
/**
 * A key with no entry reads as 0f.
 */
fun readFloatFromMap(map: SnapshotStateMap<String, MutableState<Float>>, key: String): Float = map[key]?.value ?: 0f
/**
 * Drops a photo from the list and its progress entry; when the list becomes empty the flag is
 * cleared, so a later pick starts with it false.
 */
fun removeEntryFromState(
    expList: SnapshotStateList<String>,
    item: String,
    scaleMap: SnapshotStateMap<String, MutableState<Float>>,
    isOpenExp: MutableState<Boolean>
) {
    expList.remove(item)
    scaleMap.remove(item)
    if (expList.isEmpty()) {
        writeBooleanFlag(isOpenExp, false)
    }
}

fun readTextState(state: MutableState<TextFieldValue>): TextFieldValue = state.value

fun writeTextState(state: MutableState<TextFieldValue>, value: TextFieldValue) { state.value = value }

// 整行占位的 span
fun LazyGridItemSpanScope.buildEmojiSpan(): GridItemSpan = GridItemSpan(maxLineSpan)
/**
 * Both span builders return the full row width (maxLineSpan), used for the grid's leading and
 * trailing spacer items.
 */
fun LazyGridItemSpanScope.buildEmojiSpanWithFooter(): GridItemSpan = GridItemSpan(maxLineSpan)

/**
 * Caps the text at 300 Unicode code points rather than UTF-16 units. Over the cap it keeps the
 * first 300 via offsetByCodePoints, so a surrogate pair is never split, writes that with the rest
 * of newText, and shows a top toast; e.g. pasting 310 code points keeps 300.
 */
fun limitTextInputForState(
    context: Context,
    textFieldValueState: MutableState<TextFieldValue>,
    newText: TextFieldValue
) {
    val maxLength = 300
    val currentText = newText.text
    if (currentText.codePointCount(0, currentText.length) > maxLength) {
        val truncatedText = currentText.substring(0, currentText.offsetByCodePoints(0, maxLength))
        val copyTextFieldValue = newText.copy(text = truncatedText)
        writeTextState(textFieldValueState, copyTextFieldValue)
        CustomToastUtil.showTop(context, "内容不能超过${maxLength}个字")
    } else {
        writeTextState(textFieldValueState, newText)
    }
}

/**
 * Same 300-code-point cap as limitTextInputForState, used by the landscape field; the toast goes
 * through showOverlayTop with the extra 0 and 11 arguments.
 */
fun limitTextInputForOverlay(
    context: Context,
    textState: MutableState<TextFieldValue>,
    newText: TextFieldValue
) {
    val maxLength = 300
    val text = newText.text
    if (text.codePointCount(0, text.length) > maxLength) {
        val truncatedText = text.substring(0, text.offsetByCodePoints(0, maxLength))
        writeTextState(textState, newText.copy(text = truncatedText))
        CustomToastUtil.showOverlayTop(context, "内容不能超过${maxLength}个字", 0, 11)
    } else {
        writeTextState(textState, newText)
    }
}

// 超出 3 行的行数，限制在 0..3
fun computeLineCount(state: MutableIntState, layoutResult: TextLayoutResult) {
    // E.g. 5 lines give 2, 3 or fewer lines give 0, and 9 lines give 3.
    setIntState(state, (layoutResult.lineCount - 3).coerceIn(0, 3))
}

/**
 * Stores the x offset in pixels relative to the parent layout.
 */
fun updatePositionState(state: MutableFloatState, coords: LayoutCoordinates) {
    setFloatStateValue(state, coords.positionInParent().x)
}

@Suppress("UNUSED_PARAMETER")
fun ignoreBoolean(value: Boolean) = Unit

/**
 * The value comes first here, unlike setIntState.
 */
fun resetIntState(value: Int, intState: MutableIntState) {
    setIntState(intState, value)
}

/**
 * -1 is the grid's no-item-pressed value, checked in ImageGridContent before drawing its overlay.
 */
fun resetLongState(longState: MutableLongState) {
    setLongState(longState, -1L)
}

// 文本操作
fun deleteLastCharacter(textState: TextFieldValue, onValueChange: (TextFieldValue) -> Unit) {
    val text = textState.text
    // Empty text emits nothing. Otherwise the last code point is dropped and the cursor moved to
    // the end, e.g. "a" followed by a character stored as a surrogate pair (length 3) becomes "a";
    // any selection is discarded.
    if (text.isNotEmpty()) {
        val end = text.offsetByCodePoints(text.length, -1) // 回到前一个 code point 的起点
        val newText = text.substring(0, end)
        onValueChange(textState.copy(text = newText, selection = TextRange(newText.length)))
    }
}

// 动作：添加
fun invokeAction(action: () -> Unit) = action.invoke()

/**
 * Runs action only when the flag is already true; a call while it is false sets it true instead,
 * so the first call arms and later calls run.
 */
fun runWithGuard(action: () -> Unit, isClickLimit: MutableState<Boolean>) {
    if (readBooleanState(isClickLimit)) {
        action.invoke()
    } else {
        writeBooleanState(isClickLimit, true)
    }
}

/**
 * Add-cell tap path: launchAddAction wrapped in runWithKeyGuard under its own key,
 * "CommentInputScreen-add", with 1000L.
 */
fun onAddClick(
    coroutineScope: CoroutineScope,
    context: Context,
    isLogin: MutableState<Boolean>,
    entryId: MutableIntState
) {
    AppHelper.runWithKeyGuard("CommentInputScreen-add", 1000L) {
        launchAddAction(coroutineScope, context, isLogin, entryId)
    }
}

@Suppress("UNUSED_PARAMETER")
fun launchAddAction(
    coroutineScope: CoroutineScope,
    context: Context,
    isLogin: MutableState<Boolean>,
    entryId: MutableIntState
) {
    coroutineScope.launch {
        // isLogin is the picker flag and entryId its selection limit: a tap while the picker is
        // closed opens it for one image.
        if (!readBooleanState(isLogin)) {
            setIntState(entryId, 1)
            writeBooleanState(isLogin, true)
        }
    }
}

// 在光标处插入表情文本，超过 300 字时截断并提示
fun insertTextAtCursor(
    displayText: String,
    textFieldValueState: TextFieldValue,
    context: Context,
    coroutineScope: CoroutineScope,
    isSendComment: Boolean = false, // 为 true 时超长提示显示在覆盖层
    onValueChange: (TextFieldValue) -> Unit
) {
    // Emoji with a placeholder are inserted in that form; any other string is inserted as given.
    val emojiText = EmojiManager.placeholderFor(displayText) ?: displayText
    val selection = textFieldValueState.selection
    val cursorPosition = selection.start
    val text = textFieldValueState.text
    val tempText = StringBuilder(text)
    // A caret inserts at its position; a selection is replaced, with min and max so a backward
    // selection also works.
    if (selection.start == selection.end) {
        tempText.insert(cursorPosition, emojiText)
    } else {
        tempText.replace(
            minOf(selection.start, selection.end),
            maxOf(selection.start, selection.end), emojiText
        )
    }
    val newText = tempText.toString()
    // The cursor lands right after the inserted text, e.g. cursor 4 and a 3-char insert give 7.
    val newTextFieldValue = TextFieldValue(
        text = newText,
        selection = TextRange(cursorPosition + emojiText.length)
    )
    val currentText = newTextFieldValue.text
    val maxLength = 300
    // Over 300 code points the text is cut to 300 and the cursor moved to its end, a toast shows
    // (overlay style when isSendComment is true), and no analytics event is sent. E.g. 299 code
    // points plus a 2-code-point insert gives 301, cut back to 300.
    if (currentText.codePointCount(0, currentText.length) > maxLength) {
        val truncatedText = currentText.substring(0, currentText.offsetByCodePoints(0, maxLength))
        onValueChange(newTextFieldValue.copy(text = truncatedText, selection = TextRange(truncatedText.length)))
        if (isSendComment) {
            CustomToastUtil.showOverlayTop(context, "内容不能超过${maxLength}个字", 0, 11)
        } else {
            CustomToastUtil.showTop(context, "内容不能超过${maxLength}个字")
        }
        return
    }
    onValueChange(newTextFieldValue)
    // Only a completed insert is tracked: the event carries the source page, displayText rather
    // than the placeholder, CommentInputManager.commentCount, and any entries of
    // CommentInputManager.extras.
    coroutineScope.launch {
        OneTrackAnalytics.track("content_item_emoji_click", mutableMapOf(
            "from_page" to OneTrackAnalytics.lastPageInfo()?.get("from_page"),
            "content" to displayText,
            "item_chapter" to CommentInputManager.commentCount
        ).apply {
            CommentInputManager.extras?.let { putAll(it) }
        })
    }
}

/**
 * Grid items are keyed by entity id; lazy grid keys must be unique, so two entities with the same
 * id cannot be shown in one grid.
 */
fun expressionKey(entity: ExpressionEntity): Any = entity.id

// 表情网格：首尾整行占位、可选的图片入口与表情项
fun LazyGridScope.buildEmojiGrid(
    emojiList: List<ExpressionEntity>,
    itemSize: Dp,
    isNotLogin: Boolean,
    coroutineScope: CoroutineScope,
    context: Context,
    isLogin: MutableState<Boolean>?,
    entryId: MutableIntState,
    isInSeriesChapter: Boolean,
    highlightedEmojis: SnapshotStateList<String>?,
    onValueChange: (Boolean) -> Unit,
    anchorY: MutableLongState,
    imageLoader: ImageLoader
) {
    // Full-width 4dp spacer before the first row.
    item(span = { buildEmojiSpan() }) {
        Spacer(modifier = Modifier.height(4.dp))
    }
    // The add cell needs image support enabled and a picker flag; a null flag, EmojiPanel's
    // default, hides it.
    if (RemoteConfigManager.canUseImg && isLogin != null) {
        item {
            addExpressionButton(
                itemSize,
                isNotLogin,
                coroutineScope,
                context,
                isLogin,
                entryId,
                this
            )
        }
    }
    // Built once per call of this grid content and then invoked for each index.
    val gridItem = GridItemComposable(
        emojiList, itemSize, isInSeriesChapter, highlightedEmojis, context, onValueChange, anchorY,
        imageLoader, coroutineScope
    )
    items(
        emojiList.size,
        key = { expressionKey(emojiList[it]) }
    ) { index ->
        gridItem(this, index)
    }
    // Full-width item after the last row.
    item(span = { buildEmojiSpanWithFooter() }) {
        Spacer(modifier = Modifier.width(26.dp))
    }
}

/**
 * Records the line count and, once the icon position is known (non-zero), sets the overflow flag
 * when the last line's right edge passes it; zero lines fall back to index 0.
 */
fun updateLineStateSync(
    lineCountState: MutableIntState,
    maxWidthState: MutableFloatState,
    isExceedScreen: MutableState<Boolean>,
    layoutResult: TextLayoutResult
) {
    setIntState(lineCountState, layoutResult.lineCount)
    val lineCount = layoutResult.lineCount
    val lastLineIndex = (lineCount - 1).coerceAtLeast(0)
    if (floatStateValue(maxWidthState).toInt() != 0) {
        writeOverflowFlag(isExceedScreen, layoutResult.getLineRight(lastLineIndex) > floatStateValue(maxWidthState))
    }
}

/**
 * Holds the pieces the top-level code imports directly: the quick-emoji row, the submit helpers,
 * the emoji grid, the expression popup, and the photo picker with its copy and compression steps.
 */
object ExpressionPicker {

    // 表情面板

    /** 快捷表情栏 */
    @Composable
    internal fun CommentInputRow(
        darkTheme: Boolean,
        context: Context,
        scope: CoroutineScope,
        density: Density,
        state: MutableState<TextFieldValue>,
    ) {
        // Quick-emoji bar used as EmojiPanel's placeholder; its measured height becomes
        // emojiBarHeight, which shapes the layout above it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    colorResource(
                        if (darkTheme) {
                            Color2.color_0xFF1A1A1A
                        } else {
                            Color2.color_0xFFFFFFFF
                        }
                    )
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 快捷表情列表
            val quickAccessEmojis = EmojiManager.getQuickAccessEmojis()
            // Each quick emoji is looked up among the custom emojis by content: a match is drawn
            // as an image from its link, otherwise the raw string is drawn as text. Both insert
            // emojiRaw at the cursor and write the result straight into state.
            for (emojiRaw in quickAccessEmojis) {
                // 是否为自定义表情
                val findEmoji = EmojiManager.getCustomEmojis().firstOrNull { emoji ->
                    emoji.content == emojiRaw
                }
                if (findEmoji != null) {
                    AsyncImage(
                        model = findEmoji.link,
                        contentDescription = null,
                        modifier = Modifier
                            .size(28.dp)
                            .clickable {
                                insertTextAtCursor(emojiRaw, state.value, context, scope) { state.value = it }
                            },
                    )
                } else {
                    Text(
                        text = emojiRaw,
                        fontSize = density.run { 24.dp.toSp() },
                        modifier = Modifier.clickable {
                            insertTextAtCursor(emojiRaw, state.value, context, scope) { state.value = it }
                        },
                    )
                }
            }
        }
    }

    /** ==================== 预览数据 ==================== */
    @Preview(showBackground = false, backgroundColor = 0x111111)
    @Composable
    private fun CommentInputScreenPreview() {
        // Positional arguments map to: panel open (true), the keyboard flag, a 300px keyboard
        // height, the photo picker flag and the expression picker flag.
        val commentText = remember { mutableStateOf("") }
        val enableEmoji = remember { mutableStateOf(true) }
        val showImagePicker = remember { mutableStateOf(false) }
        val showEmojiBottomSheet = remember { mutableStateOf(false) }
        val toggleState = remember { mutableStateOf(false) }

        CommentInputScreen(
            { _, _, _, _ -> },
            "留下你的精彩评论吧～",
            commentText,
            enableEmoji,
            showImagePicker,
            remember { mutableIntStateOf(300) },
            showEmojiBottomSheet,
            toggleState,
            supportVideo = true,
        )
    }

    /** 提交输入内容及已选图片 */
    fun submitComment(
        submitAction: (String, SnapshotStateList<String>, Boolean, Context) -> Unit,
        images: SnapshotStateList<String>,
        context: Context,
        textState: MutableState<TextFieldValue>,
        asAgreeState: MutableState<Boolean>,
    ) {
        // The text is decoded from placeholders before sending; images is the live list, and the
        // Boolean is whatever flag the caller passes, photosEnableState from the portrait screen.
        submitAction(
            EmojiManager.decodePlaceholders(readTextState(textState).text),
            images,
            readBooleanState(asAgreeState),
            context,
        )
    }

    /** 仅提交文本，不带图片 */
    fun submitTextOnly(
        submitAction: (String, SnapshotStateList<String>, Boolean, Context) -> Unit,
        context: Context,
        textState: MutableState<TextFieldValue>,
    ) {
        // A fresh empty list and false are sent, since the landscape composer has no photos.
        submitAction(
            EmojiManager.decodePlaceholders(readTextState(textState).text),
            SnapshotStateList(),
            false,
            context,
        )
    }

    fun updateTextValue(textState: MutableState<TextFieldValue>, newValue: TextFieldValue) {
        writeTextState(textState, newValue)
    }

    fun readIntValue(state: MutableIntState): Int {
        return state.intValue
    }

    /** 表情网格 */
    @Composable
    internal fun EmojiGridContent(
        emojis: List<String>,
        value: TextFieldValue,
        onValueChange: (TextFieldValue) -> Unit,
        context: Context,
        scope: CoroutineScope,
        wideLayout: Boolean,
        flag: Boolean = false,
        backgroundColor: Color,
    ) {
        val density = LocalDensity.current
        // wideLayout, EmojiPanel's singleType, is the landscape case: 12 columns with 60dp sides
        // instead of 6 columns with 16dp.
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (wideLayout) 12 else 6),
            modifier = Modifier
                .background(backgroundColor)
                .padding(horizontal = if (wideLayout) 60.dp else 16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            // Built once per grid content call and invoked per index; the items carry no key, so
            // they are identified by position.
            val gridItem = EmojiGridItemContent(emojis, density, value, context, scope, wideLayout, onValueChange)
            items(emojis.size) { index -> gridItem(this, index) }
        }
    }


    @Composable
    internal fun ExpressionPopupMenu(
        entity: ExpressionEntity,
        closeScale: () -> Unit,
        deleteEntity: () -> Unit,
    ) {
        // Full-size transparent layer under the popup; a tap on it calls closeScale.
        Box(Modifier
            .fillMaxSize()
            .clickable(interactionSource = null, indication = null) { closeScale() })
        // The popup is lifted 145dp above its anchor's top centre, converted to whole pixels.
        val offsetY = with(LocalDensity.current) { (-145).dp.roundToPx() }
        var isDeleting by remember { mutableStateOf(false) }
        val selectedColor = Color(0xFFFA382E)
        val isDark = RemoteConfigManager.instance.isHomeDarkMode
        Popup(
            alignment = Alignment.TopCenter,
            offset = IntOffset(0, offsetY),
            onDismissRequest = closeScale,
            properties = PopupProperties(focusable = true)
        ) {
            Column(Modifier.width(96.dp)) {
                Column(
                    Modifier
                        .shadow(
                            8.dp, shape = RoundedCornerShape(10.dp), clip = true
                        )
                        .background(
                            colorResource(if (isDark) Color2.color_0xFF3B3B3B else Color2.color_0xFFFFFFFF),
                            RoundedCornerShape(10.dp)
                        )
                ) {
                    // 上半部分的 emoji 图片
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(100.dp)
                            .padding(4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        AsyncImage(
                            model = entity.emojiUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Inside,
                        )
                    }
                    // 分割线
                    Spacer(
                        Modifier
                            .fillMaxWidth()
                            .height(0.7.dp)
                            .background(
                                colorResource(if (isDark) Color2.color_0x0FFFFFFF else Color2.color_0x0F000000),
                            )
                    )
                    // 下半部分的删除入口
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(37.dp)
                            .background(
                                if (isDeleting) selectedColor else colorResource(
                                    if (isDark) Color2.color_0xFF3B3B3B else Color2.color_0xFFFFFFFF
                                ),
                                RoundedCornerShape(bottomEnd = 10.dp, bottomStart = 10.dp)
                            )
                            .clickable(interactionSource = null, indication = null) {
                                // Two-step delete: the first tap sets isDeleting, turning the row
                                // and arrow red; only a second tap calls deleteEntity.
                                if (isDeleting) {
                                    deleteEntity()
                                } else {
                                    isDeleting = true
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "删除表情",
                            color = if (isDeleting) Color.White
                            else if (!isDark) colorResource(Color2.color_0xFF000000) else Color.White,
                            fontSize = 16.sp
                        )
                    }
                }
                Icon(
                    painter = painterResource(DrawableRes2.ic_expression_triangle),
                    contentDescription = "",
                    modifier = Modifier
                        .size(14.dp, 7.dp)
                        .align(Alignment.CenterHorizontally),
                    tint = if (isDeleting) selectedColor
                    else colorResource(if (isDark) Color2.color_0xFF3B3B3B else Color2.color_0xFFFFFFFF)
                )
            }
        }
    }

    @Composable
    internal fun SelectPhotos(
        selectPhotos: MutableState<Boolean>,
        photoPaths: SnapshotStateList<String>,
        compressPercent: SnapshotStateMap<String, MutableState<Float>>,
        compressPhotoQuality: Int? = null,
        maxSelectNum: Int = 9,
        showKeyboardOnDismiss: Boolean = true
    ) {
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        val keyboardController = LocalSoftwareKeyboardController.current
        // Slots left, never below 0: e.g. 9 allowed with 6 attached gives 3.
        val effectiveMaxSelect = (maxSelectNum - photoPaths.size).coerceAtLeast(0)

        // PickMultipleVisualMedia requires maxItems above 1, so one or zero slots use the
        // single-item contract; with 0 slots that picker still opens and can add one file.
        val multiplePhotoPickerLauncher = if (effectiveMaxSelect > 1) {
            rememberLauncherForActivityResult(
                contract = ActivityResultContracts.PickMultipleVisualMedia(
                    maxItems = effectiveMaxSelect
                ),
                onResult = remember(effectiveMaxSelect, photoPaths, compressPercent, compressPhotoQuality, context, showKeyboardOnDismiss, keyboardController, scope, selectPhotos) {
                    { uris: List<Uri>? ->
                        if (!uris.isNullOrEmpty()) {
                            // Each chosen uri is copied in order with its index in the file name;
                            // take() enforces the limit, and a failure on one uri is swallowed
                            // while the rest continue.
                            uris.take(effectiveMaxSelect).forEachIndexed { index, uri ->
                                try {
                                    copyPhotoToCache(photoPaths, compressPercent, compressPhotoQuality, context, uri, index)
                                } catch (e: Throwable) {
                                }
                            }
                        }
                        // Afterwards the keyboard is shown again if asked, and the flag cleared
                        // 100ms later, which takes SelectPhotos out of its parent's composition.
                        if (showKeyboardOnDismiss) keyboardController?.show()
                        scope.launch { delay(100); selectPhotos.value = false }
                    }
                }
            )
        } else {
            // Same result handling as the multiple branch for a single nullable uri, copied with
            // index 0.
            val singlePhotoPickerLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.PickVisualMedia(),
                onResult = remember(photoPaths, compressPercent, compressPhotoQuality, context, showKeyboardOnDismiss, keyboardController, scope, selectPhotos) {
                    { uri: Uri? ->
                        if (uri != null) {
                            try {
                                copyPhotoToCache(photoPaths, compressPercent, compressPhotoQuality, context, uri, 0)
                            } catch (e: Throwable) {
                            }
                        }
                        if (showKeyboardOnDismiss) keyboardController?.show()
                        scope.launch { delay(100); selectPhotos.value = false }
                    }
                }
            )
            singlePhotoPickerLauncher
        }
        // Launches the chosen picker once, images only; the result callbacks above handle both a
        // pick and a cancel.
        LaunchedEffect(Unit) { multiplePhotoPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    }

    /**
     * Maps the MIME type reported by the content resolver to a file extension; any other type, or
     * none, gives jpeg.
     */
    fun getImageExtension(context: Context, uri: Uri): String {
        return when (context.contentResolver.getType(uri)) {
            "image/png" -> "png"
            "image/gif" -> "gif"
            "image/webp" -> "webp"
            else -> "jpeg"
        }
    }

    fun copyPhotoToCache(
        photoPaths: SnapshotStateList<String>,
        compressPercent: SnapshotStateMap<String, MutableState<Float>>,
        compressPhotoQuality: Int?,
        context: Context,
        uri: Uri,
        index: Int
    ) {
        val extension = getImageExtension(context, uri)
        val isGif = extension == "gif"
        // Stored in filesDir; the millisecond time plus the index keep names distinct when several
        // images are copied in one batch.
        val file = File(context.filesDir, "${System.currentTimeMillis()}_${index}_image.$extension")
        // When the resolver gives no stream, nothing is written or added.
        val inputStream = context.contentResolver.openInputStream(uri) ?: return
        inputStream.use { input ->
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(4096)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
        }
        val path = file.absolutePath
        // The uncompressed copy shows at once; compression swaps its path later.
        photoPaths.add(path)
        // GIFs are kept as they are; other images are compressed in the background
        // and their path is swapped for the compressed one when done.
        if (isGif) return
        // The entry is set to 0f before the background task starts, so the spinner appears and
        // ImageGridContent's upload waits.
        compressPercent[path] = mutableStateOf(0f)
        ThreadUtils.getCachedPool().execute {
            try {
                // Compresses toward compressPhotoQuality, 1080 when null; the portrait picker
                // passes none and the expression picker 480. Each progress value updates the map
                // entry while it exists.
                val compressedPath = ImageCompressor.compress(context, path, compressPhotoQuality ?: 1080) { progress: Float ->
                    compressPercent[path]?.value = progress
                    path
                }
                // The copy's path is replaced at its current index; if it was removed meanwhile,
                // indexOf gives -1, the assignment throws, and the catch below only drops the
                // progress entry.
                photoPaths[photoPaths.indexOf(path)] = compressedPath
                compressPercent.remove(path)
            } catch (e: Exception) {
                compressPercent.remove(path)
            }
        }
    }
}
