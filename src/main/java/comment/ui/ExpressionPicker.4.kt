package comment.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import app.effects.EmojiManager
import kotlinx.coroutines.CoroutineScope
import app.res.Color2

object ExpressionPicker {

    // 表情面板

    /** 快捷表情栏 */
    @Composable
    private fun CommentInputRow(
        darkTheme: Boolean,
        context: Context,
        scope: CoroutineScope,
        density: Density,
        state: MutableState<TextFieldValue>,
    ) {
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
            val quickAccessEmojis = EmojiManager.instance.quickAccessEmojis
            for (emojiRaw in quickAccessEmojis) {
                // 是否为自定义表情
                val findEmoji = EmojiManager.instance.customEmojis.firstOrNull { emoji ->
                    emoji.content == emojiRaw
                }
                if (findEmoji != null) {
                    AsyncImage(
                        model = findEmoji.link,
                        contentDescription = null,
                        modifier = Modifier
                            .size(28.dp)
                            .clickable {
                                bindCommentInput(
                                    emojiRaw,
                                    context,
                                    scope,
                                    state,
                                )
                            },
                    )
                } else {
                    Text(
                        text = emojiRaw,
                        fontSize = density.run { 24.dp.toSp() },
                        modifier = Modifier.clickable {
                            bindCommentInputState(
                                emojiRaw,
                                context,
                                scope,
                                state,
                            )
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
        // Every preview state is held with remember, so it survives recomposition inside the
        // preview.
        val commentText = remember { mutableStateOf("") }
        val enableEmoji = remember { mutableStateOf(true) }
        val showImagePicker = remember { mutableStateOf(false) }
        val showEmojiBottomSheet = remember { mutableStateOf(false) }
        val toggleState = remember { mutableStateOf(false) }

        // The toggleState argument is positional after named ones. This only compiles while it
        // stays in its declared parameter position.
        CommentInputScreen(
            submitAction = { content, images, asAgree, context ->
                ignorePhotoPick(content, images, asAgree, context)
            },
            placeholder = "留下你的精彩评论吧～",
            state = commentText,
            modifierTag = enableEmoji,
            enableSelPhoto = showImagePicker,
            maxPhotoCount = remember { mutableIntStateOf(300) },
            colorTag = showEmojiBottomSheet,
            toggleState,
            showMaxTextFont = true,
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
        // The text goes through formatText before submitAction sees it. The text state itself is
        // left as typed.
        submitAction(
            EmojiManager.instance.formatText(getTextValue(textState).text),
            images,
            readBooleanValue(asAgreeState),
            context,
        )
    }

    /** 仅提交文本，不带图片 */
    fun submitTextOnly(
        submitAction: (String, SnapshotStateList<String>, Boolean, Context) -> Unit,
        context: Context,
        textState: MutableState<TextFieldValue>,
    ) {
        // Text-only submission always sends a fresh empty image list and false for the agree flag,
        // whatever the current selections are.
        submitAction(
            EmojiManager.instance.formatText(getTextFieldValue(textState).text),
            SnapshotStateList(),
            false,
            context,
        )
    }

    fun updateTextValue(textState: MutableState<TextFieldValue>, newValue: TextFieldValue) {
        setTextState2(textState, newValue)
    }

    fun readIntValue(state: MutableIntState): Int {
        return state.intValue
    }

    /** 表情网格 */
    @Composable
    private fun EmojiGridContent(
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
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (wideLayout) 12 else 6),
            modifier = Modifier
                .background(backgroundColor)
                .padding(horizontal = if (wideLayout) 60.dp else 16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            // This grid's own scope is passed in, so the emoji cells are added as items of this
            // LazyVerticalGrid and not of some other grid.
            addPhotoGridItems(emojis, density, value, context, scope, wideLayout, onValueChange, this)
        }
    }

}
