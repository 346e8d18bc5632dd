/*
 * Checks the typed password against the stored one by collecting the single value passwordFlow
 * emits, then calls finish on a match or shows a top toast otherwise.
 */
package app.teenager.verify

import android.content.Context
import androidx.compose.foundation.text.input.TextFieldState
import com.torrerex.dependencies.utils.CustomToastUtil
import kotlinx.coroutines.CoroutineScope

class VerifyPasswordSuspend(
    private val passwordInput: TextFieldState,
    private val finish: () -> Unit,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PasswordRepository.passwordFlow().collect { password ->
            if (password.contentEquals(passwordInput.text)) {
                finish()
            } else {
                CustomToastUtil.showTop(context, "密码错误")
            }
        }
    }
}
