/*
 * Overwrites inputMessage with the edit field's text, read through readTextState and passed
 * through EmojiManager.decodePlaceholders, on every call. The scope argument is not used.
 */
package comment.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import app.effects.EmojiManager
import kotlinx.coroutines.CoroutineScope

/**
 * 功能：把输入框的文本格式化后同步到输入消息
 */
class TextSyncCoroutine(
    private val inputMessage: MutableState<String>,
    private val editTextValue: MutableState<TextFieldValue>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        inputMessage.value = EmojiManager.decodePlaceholders(readTextState(editTextValue).text)
    }
}
