/*
 * Copies the text field into realInputValue with EmojiManager placeholders decoded.
 */
package danmaku.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import app.effects.EmojiManager

@Composable
private fun LaunchInputSyncEffect(
    textFieldValue: TextFieldValue,
    realInputValue: MutableState<String>
) {
    // Keyed on the whole value, so a change to the selection alone also reruns the decode.
    LaunchedEffect(textFieldValue) {
        realInputValue.value = EmojiManager.decodePlaceholders(textFieldValue.text)
    }
}
