/*
 * Each run passes only the current input text to EmojiManager.instance.decodePlaceholders and
 * replaces transformed with the result; the selection is not read.
 */
package comment.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import app.effects.EmojiManager
import kotlinx.coroutines.CoroutineScope

/** 根据输入文本更新转换后的内容 */
internal class TextTransformEffect(
    private val transformed: MutableState<String>,
    private val input: MutableState<TextFieldValue>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        transformed.value = EmojiManager.instance.decodePlaceholders(inputValue(input).text)
    }
}
