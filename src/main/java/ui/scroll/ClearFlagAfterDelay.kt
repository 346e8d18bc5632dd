/*
 * Waits 500 ms, then sets the given Compose flag to false.
 */
package ui.scroll

import androidx.compose.runtime.MutableState

suspend fun ClearFlagAfterDelay(
    flag: MutableState<Boolean>
) {
    kotlinx.coroutines.delay(500)
    // If cancelled during the delay, the flag keeps its value.
    flag.value = false

}
