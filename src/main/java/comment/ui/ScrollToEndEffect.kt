/*
 * Only selection.start is compared with the text length. With "abc", a cursor at 3 scrolls to
 * maxValue, while a cursor at 1 or a selection from 1 to 3 does not scroll.
 */
package comment.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope

/** 光标位于文末时将输入框滚动到底部 */
internal class ScrollToEndEffect(
    private val scrollState: ScrollState,
    private val input: MutableState<TextFieldValue>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (readTextState(input).selection.start == readTextState(input).text.length) {
            scrollState.scrollTo(scrollState.maxValue)
        }
    }
}
