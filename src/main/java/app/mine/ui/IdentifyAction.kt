/*
 * Defines a closed set of actions, each carrying a user info that may be null, a creator text, or
 * a banner config.
 */
package app.mine.ui

import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.UserPageBannerConfig

internal sealed interface IdentifyAction {
    data class Identify(val userInfo: UserInfo?) : IdentifyAction

    data class Creator(val text: String) : IdentifyAction

    data class ActivityBanner(val config: UserPageBannerConfig) : IdentifyAction
}
