/*
 * Runs as a suspend action and writes the home-page flags from one IndexData into
 * RemoteConfigManager and EmojiManager.
 */
package app.config

import app.effects.EmojiManager

import com.torrerex.storyline.base_data.main.entity.IndexData

import kotlinx.coroutines.CoroutineScope

/**
 * Copies index fields into RemoteConfigManager state.
 */
internal class IndexDataApplier(private val data: IndexData) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null flag counts as false, so only an explicit true sets introPlayed.
        RemoteConfigManager.introPlayed = data.homePageBigCardCarousel == true
        RemoteConfigManager.homeHeaderItems = when {
            // An empty list is stored as null, the same as a missing one.
            data.iconGridData.isNullOrEmpty() -> null
            else -> data.iconGridData
        }
        // Only the exact value 2 extends the header; null and any other value do not.
        RemoteConfigManager.isHomeHeaderExtended = data.kingKongLightMode == 2
        RemoteConfigManager.viewMode = data.dramaLibraryTest ?: 0
        // When the emoji list is null, the current emojis are left unchanged.
        data.emojiDtosV2?.let { EmojiManager.updateEmojis(it) }
    }
}
