/*
 * Hides the software keyboard on each emission regardless of value, and does nothing when the
 * controller is null.
 */
package app.torledex

import androidx.compose.ui.platform.SoftwareKeyboardController

import kotlinx.coroutines.flow.FlowCollector

class KeyboardHideCollector(
    private val controller: SoftwareKeyboardController?
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        controller?.hide()
    }
}
