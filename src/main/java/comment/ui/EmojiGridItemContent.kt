/*
 * Draws one cell of an emoji grid, and the grid calls it with its item scope and index. The string
 * at that index is matched by content against EmojiManager's custom emojis. A match is drawn as a
 * 36dp image loaded from its link, and any other string is drawn as text. Tapping either one
 * passes the string, the current text field value, context, scope and auto-send flag to
 * insertTextAtCursor, which reports the result through onValueChange.
 */
package comment.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.effects.EmojiManager
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope

internal class EmojiGridItemContent(
    private val items: List<String>,
    private val density: Density,
    private val value: TextFieldValue,
    private val context: Context,
    private val scope: CoroutineScope,
    private val autoSend: Boolean,
    private val onValueChange: (TextFieldValue) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    /**
     * The LazyGridItemScope parameter shadows the scope field, so the coroutine scope below is
     * reached through this@EmojiGridItemContent.
     */
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The grid's item count must not exceed items.size, because items[index] throws for an
        // index outside the list.
        val element = items[index]
        // The zero-width text below sets a minimum cell height from a 32dp font with 35dp line
        // height, so image cells and text cells line up.
        Box(
            Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            contentAlignment = Alignment.Center
        ) {
            // 零宽空格占位
            Text(
                text = "\u200B",
                fontSize = with(density) { 32.dp.toSp() },
                lineHeight = with(density) { 35.dp.toSp() },
            )
            // 查找对应的表情数据
            val emojiData = EmojiManager.getCustomEmojis().firstOrNull { it.content == element }
            // The lookup above scans the whole custom list on every composition and takes the
            // first entry with equal content, so duplicates resolve to the earliest one.
            if (emojiData != null) {
                // 自定义表情：显示图片
                val clickAction = remember(
                    element,
                    value,
                    context,
                    this@EmojiGridItemContent.scope,
                    autoSend,
                    onValueChange
                ) {
                    {
                        // value is a remember key, so this lambda is rebuilt when the text changes
                        // and inserts into the current value, not a stale one.
                        insertTextAtCursor(
                            displayText = element,
                            textFieldValueState = value,
                            context = context,
                            coroutineScope = this@EmojiGridItemContent.scope,
                            isSendComment = autoSend,
                            onValueChange = { newValue: TextFieldValue -> onValueChange(newValue) }
                        )
                    }
                }
                // Only the 36dp image is clickable, not the whole cell, and taps show no ripple.
                AsyncImage(
                    model = emojiData.link,
                    contentDescription = null,
                    modifier = Modifier
                        .size(36.dp)
                        .clickable(interactionSource = null, indication = null, onClick = clickAction)
                )
            } else {
                // 文本表情：显示文字
                val clickAction = remember(
                    element,
                    value,
                    context,
                    this@EmojiGridItemContent.scope,
                    autoSend,
                    onValueChange
                ) {
                    {
                        insertTextAtCursor(
                            displayText = element,
                            textFieldValueState = value,
                            context = context,
                            coroutineScope = this@EmojiGridItemContent.scope,
                            isSendComment = autoSend,
                            onValueChange = { newValue: TextFieldValue -> onValueChange(newValue) }
                        )
                    }
                }
                // Dp sizes are converted to sp through density, so the emoji text does not grow
                // with the user's font scale.
                Text(
                    text = element,
                    modifier = Modifier.clickable(interactionSource = null, indication = null, onClick = clickAction),
                    fontSize = with(density) { 32.dp.toSp() },
                    textAlign = TextAlign.Center,
                    lineHeight = with(density) { 35.dp.toSp() },
                )
            }
        }
    }
}
