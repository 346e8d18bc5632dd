/*
 * Keeps a scrollable text field scrolled to its end while the cursor sits at the end of the text.
 */
package danmaku.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.text.input.TextFieldValue

@Composable
private fun LaunchScrollToCursorEffect(
    textFieldValue: TextFieldValue,
    textFieldScrollState: ScrollState
) {
    LaunchedEffect(textFieldValue) {
        // When the cursor is anywhere else, scrolling is left alone.
        if (textFieldValue.selection.start == textFieldValue.text.length) {
            textFieldScrollState.scrollTo(textFieldScrollState.maxValue)
        }
    }
}
