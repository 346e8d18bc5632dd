/*
 * Suspend block that, when run, sets the shared boolean state to true, so composables reading it
 * recompose.
 */
package app.homescreen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class BannerStateSetter(
    private val state: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        state.value = true
    }
}
