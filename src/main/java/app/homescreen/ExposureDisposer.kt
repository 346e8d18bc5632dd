/*
 * Wraps a callback in a DisposableEffectResult whose dispose takes it out of hiddenItems while
 * holding lock.
 */
package app.homescreen

import androidx.compose.runtime.DisposableEffectResult

private fun ExposureDisposer(
    onDispose: suspend (List<Int>, Int) -> Unit
): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            // Unregisters the exposure callback from the shared list
            synchronized(lock) {
                hiddenItems.remove(onDispose)
            }
        }
    }
}
