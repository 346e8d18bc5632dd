package selritro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.res.Color2
import app.selritro.SelriTroInputManager
import comment.ui.CommentInputScreen

/**
 * 短评输入：推荐/一般/不推荐三档立场，加上与评论相同的输入框、表情与图片面板。
 * 草稿（文字与图片）按 oneId + reviewId 存取，发布时交给 onCommentSubmit(立场, 文字, 图片)。
 */
@Composable
fun SelriTroInputScreen(
    onCommentSubmit: (score: Int, text: String, photos: List<String>) -> Unit,
    hint: String?,
    framePager: MutableState<Boolean>,
    hasKeyboard: MutableState<Boolean>,
    keyboardHeight: Int,
    showTagSelection: MutableState<Boolean>,
    followed: MutableState<Boolean>,
    followStatus: Int,
) {
    // followStatus is the stance the page opened the input with; -2 means none chosen yet.
    val stance = remember { mutableIntStateOf(followStatus) }
    val text = remember { mutableStateOf("") }
    val softInputHeight = remember { mutableIntStateOf(keyboardHeight) }
    val draft = produceState<List<String>?>(null) {
        text.value = SelriTroInputManager.loadString()
        value = SelriTroInputManager.loadPictureSet().toList()
    }
    LaunchedEffect(text.value) { SelriTroInputManager.saveString(text = text.value) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(Color2.color_0xFFFFFFFF), RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            listOf(1 to "推荐", 0 to "一般", -1 to "不推荐").forEach { (value, label) ->
                val selected = stance.intValue == value
                Text(
                    text = label,
                    fontSize = 14.sp,
                    color = if (selected) Color.White else colorResource(Color2.color_0xFF000000),
                    modifier = Modifier
                        .background(
                            colorResource(if (selected) Color2.color_0xFFFF002B else Color2.color_0x0F000000),
                            RoundedCornerShape(16.dp)
                        )
                        .clickable { stance.intValue = value }
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                )
            }
        }
        val pictures = draft.value ?: return@Column
        CommentInputScreen(
            onSubmit = { content, images, _, _ -> onCommentSubmit(stance.intValue, content, images.toList()) },
            placeholder = hint,
            inputText = text,
            emojiOpenState = framePager,
            softInputOpenState = hasKeyboard,
            softInputHeight = softInputHeight,
            stateSelectPhoto = showTagSelection,
            stateEmojiSelectPhoto = followed,
            initialImagePaths = pictures,
            onPhotosChanged = { paths, _ -> SelriTroInputManager.savePictures(picSet = paths.toSet()) },
        )
    }
}
