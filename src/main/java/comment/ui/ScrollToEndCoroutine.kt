/*
 * Scrolls to maxValue only when the selection start equals the text length. For "abc", a cursor at
 * 3 scrolls to the bottom and a cursor at 1 leaves the position as it is.
 */
package comment.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope

/**
 * 功能：光标位于文本末尾时滚动到底部
 */
class ScrollToEndCoroutine(
    private val scrollState: ScrollState,
    private val editTextValue: MutableState<TextFieldValue>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (getEditTextValue(editTextValue).selection.start == getEditTextValue(editTextValue).text.length) {
            scrollState.scrollTo(scrollState.maxValue)
        }
    }
}
