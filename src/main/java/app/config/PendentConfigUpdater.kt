/*
 * Applies a PendentConfig by setting the festival sign-in flag and storing the config in
 * RemoteConfigManager.
 */
package app.config

import com.torrerex.storyline.base_data.main.entity.PendentConfig

import festival.FestivalManager

import kotlinx.coroutines.CoroutineScope

internal class PendentConfigUpdater(private val config: PendentConfig) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flag is true only when both imageUrl and jumpUrl are non-empty.
        FestivalManager
            .setSignInChecked(
                config.imageUrl.isNotEmpty() && config.jumpUrl.isNotEmpty()
            )
        RemoteConfigManager.pendentConfig = config
    }
}
