/*
 * Draws the privacy settings list as one grouped column and holds no state of its own. Every row
 * hands its action to a callback supplied by the caller. The login flag decides which rows appear,
 * and the switch only shows isFavoritePublic. The caller must therefore pass a new value after
 * onFavoritePublicChange before the switch visibly flips.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import app.common.res.ColorRes
import app.config.RemoteConfigManager
import mine.setting.compose.SettingGroup
import mine.setting.compose.SettingItem
import mine.setting.compose.SettingSwitchItem

@Composable
internal fun PrivacySettingScreen(
    isLoggedIn: Boolean,
    isFavoritePublic: Boolean,
    onPermissionClick: () -> Unit,
    onLogoutClick: () -> Unit,
    onRevokeClick: () -> Unit,
    onFavoritePublicChange: (Boolean) -> Unit
) {
    // Dark mode is read from RemoteConfigManager rather than passed in. True gives a black
    // background and false gives the F7F7F7 colour resource.
    val isDarkMode = RemoteConfigManager.isHomeDarkMode
    val background = if (isDarkMode) Color.Black else colorResource(ColorRes.c_bg_F7F7F7)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
    ) {
        SettingGroup {
            SettingItem(
                title = "权限管理",
                onClick = onPermissionClick
            )

            SettingItem(
                title = "撤销同意",
                onClick = onRevokeClick
            )

            // When logged out, only the two rows above show, while the logout row and the
            // favourites switch need a logged-in account.
            if (isLoggedIn) {
                SettingItem(
                    title = "注销账号",
                    onClick = onLogoutClick
                )

                SettingSwitchItem(
                    title = "公开我的收藏",
                    checked = isFavoritePublic,
                    onCheckedChange = onFavoritePublicChange
                )
            }
        }


    }
}
