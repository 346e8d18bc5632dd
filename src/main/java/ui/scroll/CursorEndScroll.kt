/*
 * Scrolls to maxValue only when the selection start equals the text length of the value read from
 * textState.
 */
package ui.scroll

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

suspend fun CursorEndScroll(
    scrollState: ScrollState,
    textState: MutableState<TextFieldValue>
) {
    // Only selection.start is checked, so a selection ending at the text's end but starting
    // earlier does not scroll.
    if (TextFieldHelper.textFieldValue(textState).selection.start == TextFieldHelper.textFieldValue(textState).text.length) {
        scrollState.scrollTo(scrollState.maxValue)
        return
    }
}
