/*
 * Hides the software keyboard on every emission, whatever the value; a null controller makes each
 * emission do nothing.
 */
package app.search.result

import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.flow.FlowCollector

class KeyboardHideCollector(
    private val controller: SoftwareKeyboardController?
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        controller?.hide()
    }
}
