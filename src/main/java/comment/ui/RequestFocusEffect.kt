/*
 * Focus is requested first, then the keyboard is hidden only when expanded is true, so the field
 * can keep focus with the keyboard closed.
 */
package comment.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

/** 请求输入框焦点；状态为真时隐藏软键盘 */
internal class RequestFocusEffect(
    private val requester: FocusRequester,
    private val expanded: MutableState<Boolean>,
    private val keyboard: SoftwareKeyboardController?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        requester.requestFocus()
        if (expanded.value) keyboard?.hide()
    }
}
