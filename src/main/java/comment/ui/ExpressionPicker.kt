package comment.ui

import android.content.Context
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.device.AppHelper
import app.res.Color2
import com.torrerex.dependencies.utils.CustomToastUtil

private fun toggleEmojiPanel(
    isEmojiOpened: MutableState<Boolean>,
    isKeyboardOpened: MutableState<Boolean>,
    keyboardController: SoftwareKeyboardController?,
) {
    // Opening the panel hides the keyboard only if it is up. Closing the panel always asks for the
    // keyboard, so the user returns to text input.
    if (!isEmojiOpened.value) {
        isEmojiOpened.value = true
        if (isKeyboardOpened.value) {
            keyboardController?.hide()
        }
    } else {
        isEmojiOpened.value = false
        keyboardController?.show()
    }
}

private fun invokeAction(
    action: () -> Unit,
) {
    action()
}

private fun openPhotoPicker(
    context: Context,
    imagePaths: SnapshotStateList<String>,
    keyboardController: SoftwareKeyboardController?,
    isPhotoLibraryOpened: MutableState<Boolean>,
    isEmojiOpened: MutableState<Boolean>,
) {
    // Emoji and photo attachments are mutually exclusive, so an open emoji panel blocks the picker
    // and shows a toast instead.
    if (readBooleanValue(isEmojiOpened)) {
        CustomToastUtil.showTop(context, "表情和图片不可同时添加")
    } else if (imagePaths.size < 9) {
        // The keyboard is hidden before the picker flag is set.
        keyboardController?.hide()
        isPhotoLibraryOpened.value = true
    } else {
        CustomToastUtil.showTop(context, "最多选择9张图片")
    }
}

private fun runIfEnabled(
    isEnabled: Boolean,
    action: () -> Unit,
) {
    if (isEnabled) action()
}

private fun submitWithPhotos(
    onSubmit: (String, SnapshotStateList<String>, Boolean, Context) -> Unit,
    imagePaths: SnapshotStateList<String>,
    context: Context,
    inputTextField: MutableState<String>,
    isEmojiOpened: MutableState<Boolean>,
) {
    // This and submitTextOnly pass the same key and 1000L to runWithKeyGuard.
    AppHelper.runWithKeyGuard("CommentInputScreen-Submit", 1000L) {
        submitComment(onSubmit, imagePaths, context, inputTextField, isEmojiOpened)
    }
}

private fun submitTextOnly(
    onSubmit: (String, SnapshotStateList<String>, Boolean, Context) -> Unit,
    context: Context,
    inputTextField: MutableState<String>,
) {
    AppHelper.runWithKeyGuard("CommentInputScreen-Submit", 1000L) {
        submitWithoutEmojis(onSubmit, context, inputTextField)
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

    Surface(
        shape = surfaceShape,
        color = dynamicSurfaceColor,
    ) {
        // Density and softInputHeightPx are passed on together. stateSelectPhoto becomes
        // isPhotoLibraryOpened and stateEmojiSelectPhoto becomes isCameraOpened.
        commentInputScreenLambda80(
            onPhotosChanged = onPhotosChanged,
            inputTextField = inputText,
            density = density,
            isPhotoLibraryOpened = stateSelectPhoto,
            isEmojiOpened = emojiOpenState,
            initialImagePaths = initialImagePaths,
            supportVideo = supportVideo,
            softInputHeightPx = softInputHeight,
            isDarkTheme = isDarkTheme,
            context = context,
            coroutineScope = coroutineScope,
            isCameraOpened = stateEmojiSelectPhoto,
            placeholder = placeholder,
            isKeyboardOpened = softInputOpenState,
            onSubmit = onSubmit,
        )
    }
}
