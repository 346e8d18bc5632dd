/*
 * Keeps the password under one settings key; savePassword writes it on Dispatchers.IO and
 * passwordFlow emits one read of it.
 */
package app.teenager.verify

import com.torrerex.dependencies.utils.SettingUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

internal object PasswordRepository {
    /**
     * This is a cold flow, so each collect reads the key again.
     */
    fun passwordFlow(): Flow<String> = flow {
        emit(SettingUtils.getString("teenager_password", ""))
    }

    suspend fun savePassword(password: String) {
        withContext(Dispatchers.IO) {
            SettingUtils.put("teenager_password", password)
        }
    }
}
