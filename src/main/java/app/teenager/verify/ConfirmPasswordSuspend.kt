/*
 * Stores the typed password through PasswordRepository, then calls finish; finish runs only after
 * savePassword returns from its IO write.
 */
package app.teenager.verify

import androidx.compose.foundation.text.input.TextFieldState
import kotlinx.coroutines.CoroutineScope

class ConfirmPasswordSuspend(
    private val password: TextFieldState,
    private val finish: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PasswordRepository.savePassword(password.text.toString())
        finish()
    }
}
