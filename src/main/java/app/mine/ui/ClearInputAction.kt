/*
 * Click handler that empties the input state, then writes the captured name into nameState.
 */
package app.mine.ui

import androidx.compose.runtime.MutableState

class ClearInputAction(
    private val input: MutableState<String>,
    private val name: String,
    private val nameState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        input.value = ""
        writeStringState(nameState, name)
    }
}
