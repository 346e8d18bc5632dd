/*
 * Runs as a suspend action that stores the profile banners in RemoteConfigManager. Banners with an
 * empty imageUrl are dropped. Each kept banner gets an activeId taken from its link, so a link
 * ending in "?activity_id=7" gives "7".
 */
package app.config

import android.net.Uri

import com.torrerex.storyline.base_data.main.entity.UserPageBannerConfig

import kotlinx.coroutines.CoroutineScope

internal class UserBannerConfigUpdater(
    private val banners: List<UserPageBannerConfig>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        RemoteConfigManager.activityProfileBannerConfigs = banners.filter { it.imageUrl.isNotEmpty() }.map { item ->
            // The activity id is taken from the banner link's query
            item.copy(
                activeId = try {
                    // A missing parameter or a link that fails to parse yields an empty activeId
                    // instead of an error.
                    Uri.parse(item.linkAddress).getQueryParameter("activity_id") ?: ""
                } catch (e: Exception) {
                    ""
                }
            )
        }
    }
}
