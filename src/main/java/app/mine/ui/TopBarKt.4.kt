package app.mine.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.account.entity.UserInfo
import app.res.RankDrawables
import kotlinx.coroutines.CoroutineScope

      @Suppress(
        names = [
            "DEPRECATION",
            "DEPRECATED_IDENTITY_EQUALS",
            "DEPRECATION_ERROR"
        ]
    )
    @Composable
    private fun BoxScope.RewardEntryIcon(context: Context, scope: CoroutineScope) {
        val icon = RankDrawables.topbar_reward_icon

        Image(
            painterResource(icon),
            "活动入口",
            modifier = Modifier
                .size(40.dp)
                .padding(8.dp)
                .clickable(interactionSource = null, indication = null) {
                    // The ripple and press-state tracking are both off (null source, null
                    // indication), so taps give no visual feedback; the festival screen is opened
                    // through a tracking wrapper rather than directly.
                    openFestivalWithTrack(context, scope)
                },
            contentScale = ContentScale.Fit
        )
    }

    @Suppress(
        names = [
            "DEPRECATION",
            "DEPRECATED_IDENTITY_EQUALS",
            "DEPRECATION_ERROR"
        ]
    )
    @Composable
    private fun DarkModeIcon(isDark: Boolean, bannerColor: State<Color>) {

        // The icon shows the mode a tap would switch to: a sun while dark, a moon while light.
        val icon = if (isDark)
            RankDrawables.ic_sun_mimepage
        else
            RankDrawables.ic_moon_mimepage

        Icon(
            painter = painterResource(id = icon),
            contentDescription = "darkMode",
            tint = bannerColor.getBannerColor()
        )

    }

    @Suppress(
        names = [
            "DEPRECATION",
            "DEPRECATED_IDENTITY_EQUALS",
            "DEPRECATION_ERROR"
        ]
    )
    @Composable
    private fun BoxScope.MessageButton(scope: CoroutineScope, context: Context, bannerColor: State<Color>) {
        IconButton(
            onClick = {
                launchNavigationTask(scope,context)
            }, // 点击
            modifier = Modifier
                .padding(end = 8.dp)
                .size(40.dp)
        ) {
            // Tinted from the same banner colour state as the other top-bar icons, so all change
            // colour together.
            MessageIcon(bannerColor)
        }
    }

    @Suppress(
        names = [
            "DEPRECATION",
            "DEPRECATED_IDENTITY_EQUALS",
            "DEPRECATION_ERROR"
        ]
    )
    @Composable
    private fun MessageIcon(bannerColor: State<Color>) {
        Icon(
            painter = painterResource(id = RankDrawables.ic_comment_minepage),
            contentDescription = "Message",
            tint = bannerColor.getBannerColor()
        )
    }

    @Suppress(
        names = [
            "DEPRECATION",
            "DEPRECATED_IDENTITY_EQUALS",
            "DEPRECATION_ERROR"
        ]
    )
    @Composable
    private fun SettingsIcon(bannerColor: State<Color>) {
        Icon(
            painter = painterResource(id = RankDrawables.ic_setting_minepage),
            contentDescription = "Settings",
            tint = bannerColor.getBannerColor()
        )
    }

// Sample user info with the three counters replaced
fun CopyUserInfo(
            sendBox: Int,
            machineEnergy: Int,
            mateEnergy: Int
        ): UserInfo =
            sampleUserInfo().copy(
                sendBox = sendBox,
                machineEnergy = machineEnergy,
                mateEnergy = mateEnergy
            )
