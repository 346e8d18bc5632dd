/*
 * Suspend function object that moves focus to the requester, then may hide the software keyboard.
 */
package comment.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

class FocusAndHideKeyboard(
    val requester: FocusRequester,
    val state: MutableState<Boolean>,
    val controller: SoftwareKeyboardController?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        requester.requestFocus()
        // Hides only while the flag is true; with a null controller nothing is hidden.
        if (state.value) controller?.hide()
    }
}
