/*
 * Focuses the input and opens the soft keyboard once, when the composable enters composition.
 */
package danmaku.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

@Composable
private fun LaunchFocusRequestEffect(
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?
) {
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        // This step is skipped when there is no keyboard controller.
        keyboardController?.show()
    }
}
