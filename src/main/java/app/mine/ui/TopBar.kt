/*
 * Draws the mine page's top bar and routes its taps. TopBar takes remote config, the login flag
 * and collapseProgress, and from them derives the animated tint colours, the name colour and a
 * collapsed flag; the avatar and name fade out as collapseProgress rises. Two effects keep the
 * cooperation view model's text state in step: one reacts to config, login and page visibility,
 * and the other reacts to crossing the collapse threshold. The private icon composables draw the
 * trailing buttons. The top-level functions at the end start activities, or launch coroutine
 * blocks on the composition's scope, when the avatar or a button is tapped.
 */
package app.mine.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.State
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.presentation.screen.AccountActivity
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.torrerex.storyline.biz_mainpage.mine.setting.SettingActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CreatorCooperationEntryViewModel

import app.common.res.ColorRes
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import app.res.DrawableRes2 as RankDrawables
import app.res.Strings

// Top bar of the mine page: avatar, identity badge, user name and action buttons.
@Composable
fun TopBar(
    info: UserInfo?,
    isDark: Boolean,
    onThemeToggle: () -> Unit,
    isPageVisible: Boolean,
    cooperationEntryViewModel: CreatorCooperationEntryViewModel,
    collapseProgress: Float
) {
    val context = LocalContext.current
    val instance = RemoteConfigManager.instance
    val isPreview = LocalInspectionMode.current
    // In an inspection preview the identity-level styling is forced on, so the coloured name
    // renders without remote config.
    val showIdentifyLevel = isPreview || instance.isShowIdentifyLevel()
    val buttonMode by cooperationEntryViewModel.buttonMode.collectAsState()
    val scope = rememberCoroutineScope()
    // Read again on every recomposition and used as an effect key below; it decides whether the
    // cooperation entry may be shown.
    val isLogin = AppHelper.isEnabled()
    val collapseThreshold = 0.90f
    // With the 0.90 threshold, a collapseProgress of 0.95 counts as collapsed and 0.89 does not.
    val isCollapsed = collapseProgress >= collapseThreshold
    // Kept as a State rather than delegated, so the icon composables receive it and read .value
    // themselves; it tints the theme, message and settings icons over a 450 ms tween.
    val titleColor = androidx.compose.animation.animateColorAsState(
        targetValue = if (isDark) Color.White else Color.Black,
        animationSpec = androidx.compose.animation.core.tween(durationMillis = 450),
        label = "mineTopBarContentColor"
    )
    // Delegated colour that the user name falls back to when no identity level applies.
    val contentColor by androidx.compose.animation.animateColorAsState(
        targetValue = if (isDark) colorResource(id = ColorRes.white_95_transparent) else Color.Black,
        animationSpec = androidx.compose.animation.core.tween(durationMillis = 450),
        label = "mineTopBarTitleColor"
    )
    // When identity levels are shown, levels 2 and 3 each get a dark/light colour pair, and every
    // level of 4 or more shares a third pair; a null level is treated as 0 and, like 1 or
    // negatives, falls back to contentColor. For example, level 5 in dark mode takes the dark
    // colour of the third pair.
    val textColor = if (showIdentifyLevel) {
        when {
            info?.identifyLevel == 2 -> if (isDark) Color(0xFFED8B61) else Color(0xFF954421)
            info?.identifyLevel == 3 -> if (isDark) Color(0xFFA3BEF0) else Color(0xFF424F66)
            (info?.identifyLevel ?: 0) >= 4 -> if (isDark) Color(0xFFF2C874) else Color(0xFF996600)
            else -> contentColor
        }
    } else {
        contentColor
    }
    val showCpEntry = instance.isShowCpEntry
    // Restarts whenever the config flag, login or visibility changes. isCollapsed is read at
    // launch time but is not a key, so collapse changes alone are handled by the next effect.
    LaunchedEffect(showCpEntry, isLogin, isPageVisible) {
        if (instance.isShowCpEntry && isLogin && isPageVisible && !isCollapsed) {
            cooperationEntryViewModel.onPageVisible()
        } else {
            cooperationEntryViewModel.collapseText()
        }
    }
    // Entering the collapsed state always collapses the entry text. Leaving it re-shows the entry
    // only when the config flag, login and visibility all hold.
    LaunchedEffect(isCollapsed) {
        if (isCollapsed) {
            cooperationEntryViewModel.collapseText()
        } else if (instance.isShowCpEntry && isLogin && isPageVisible) {
            cooperationEntryViewModel.onPageVisible()
        }
    }
    val density = LocalDensity.current
    // The end arrangement plus the name Text's weight(1f) make the name absorb the free width, so
    // the trailing icons stay packed at the right.
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp).padding(start = 11.dp, end = 16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar box fades with 1 - collapseProgress; for example, a progress of 0.3 gives
        // alpha 0.7. A tap goes to openAccountEdit with the current info.
        Box(
            modifier = Modifier
                .size(46.dp)
                .alpha(1f - collapseProgress)
                .clickable { openAccountEdit(info, context, scope) },
            contentAlignment = Alignment.TopStart
        ) {
            // The 36dp avatar sits centred in the 46dp box, leaving a ring for the frame image
            // drawn on top.
            if (info != null) {
                AsyncImage(
                    model = info.avatarUrl,
                    contentDescription = info.userName,
                    modifier = Modifier
                        .size(36.dp)
                        .align(Alignment.Center)
                        .clip(CircleShape)
                        .border(
                            width = 0.5.dp,
                            color = colorResource(id = Color2.color_0x0F000000),
                            shape = CircleShape
                        ),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop
                )
            } else {
                Image(
                    painter = painterResource(id = if (isDark) DrawableRes2.ic_user_smile_dark else DrawableRes2.ic_user_smile),
                    contentDescription = "默认头像",
                    modifier = Modifier
                        .size(36.dp)
                        .align(Alignment.Center)
                        .clip(CircleShape),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop
                )

            }
            // The avatar frame is drawn only when identity levels are off. It fills the whole 46dp
            // box over the avatar, and a null info or frame gives an empty model.
            if (!showIdentifyLevel) {
                AsyncImage(
                    model = info?.avatarFrame ?: "",
                    contentDescription = "icon",
                    modifier = Modifier
                        .size(46.dp)
                        .align(Alignment.Center),
                    contentScale = ContentScale.FillBounds
                )
            }
            // identifyType 1 adds a small white-ringed logo at the avatar's bottom-end corner.
            if (info?.identifyType == 1) {
                Image(
                    painter = painterResource(DrawableRes2.v_logo),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(end = 4.dp, bottom = 4.dp)
                        .size(13.dp)
                        .border(BorderStroke(1.dp, Color.White), CircleShape)
                        .align(Alignment.BottomEnd),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Inside
                )
            }
        }
        // Sizes go through density from dp, so the name keeps the same pixel size whatever the
        // system font scale. A single line is ellipsized, and a null info shows the not-logged-in
        // string.
        Text(
            modifier = Modifier
                .padding(start = 8.dp, end = 12.dp)
                .weight(1f)
                .alpha(1f - collapseProgress),
            text = info?.userName ?: stringResource(id = Strings.text_not_login),
            overflow = TextOverflow.Ellipsis,
            fontSize = with(density) { 16.dp.toSp() },
            lineHeight = with(density) { 16.dp.toSp() },
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            color = textColor
        )
        // The reward entry needs three things: the switch being exactly true, a non-blank reward
        // list URL and a loaded user.
        val isSwitchOpen = RemoteConfigManager.instance.giftListEntrySwitch
        val hasAddress = RemoteConfigManager.instance.rewardListUrl.isNullOrBlank().not()
        val isLoggedIn = info != null

        val shouldShow = isSwitchOpen == true && hasAddress && isLoggedIn

        if (shouldShow) {
            // The badge content comes from TopBarComposables.badgeWithCountLambda. The icon is a
            // BoxScope extension because BadgedBox content runs in a BoxScope.
            BadgedBox(
                badge = TopBarComposables.badgeWithCountLambda,
                modifier = Modifier.padding(end = 8.dp)
            ) {
                RewardEntryIcon(context, scope)
            }
        }

        // Theme switching is left entirely to the caller's onThemeToggle.
        IconButton(
            onClick = onThemeToggle,
            modifier = Modifier
                .padding(end = 8.dp)
                .size(40.dp)
        ) {
            DarkModeIcon(isDark, titleColor)
        }
        
        // The message button wears the dot badge from TopBarComposables.badgeDotLambda.
        BadgedBox(badge = TopBarComposables.badgeDotLambda) {
            MessageButton(scope, context, titleColor)
        }
        
        IconButton(
            onClick = { openSettings(context) }, modifier = Modifier
                .size(40.dp)
        ) {
            SettingsIcon(titleColor)
        }
    }
}

      /**
       * Reward entry image, 40dp in size with 8dp padding, which leaves a 24dp drawing. The tap
       * has no ripple and opens the festival page while recording the click.
       */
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
                    openFestivalWithTrack(context, scope)
                },
            contentScale = ContentScale.Fit
        )
    }

    /**
     * Shows the sun drawable while dark and the moon drawable otherwise. The animated tint is read
     * here from the passed State.
     */
    @Suppress(
        names = [
            "DEPRECATION",
            "DEPRECATED_IDENTITY_EQUALS",
            "DEPRECATION_ERROR"
        ]
    )
    @Composable
    private fun DarkModeIcon(isDark: Boolean, bannerColor: State<Color>) {

        val icon = if (isDark)
            RankDrawables.ic_sun_mimepage
        else
            RankDrawables.ic_moon_mimepage

        Icon(
            painter = painterResource(id = icon),
            contentDescription = "darkMode",
            tint = bannerColor.value
        )

    }

    /**
     * Message icon button placed inside BadgedBox content, hence the BoxScope receiver; its tap
     * hands off to launchNavigationTask.
     */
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
            MessageIcon(bannerColor)
        }
    }

    /**
     * Message icon tinted by the shared animated title colour.
     */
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
            tint = bannerColor.value
        )
    }

    /**
     * Settings icon tinted by the shared animated title colour.
     */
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
            tint = bannerColor.value
        )
    }

/**
 * Opens the festival page with the reward list URL, or an empty string when it is null. Then it
 * captures the last page info at click time and launches RewardEntryClickTracker with it on the
 * given scope.
 */
private fun openFestivalWithTrack(context: Context, scope: CoroutineScope) {
    FestivalActivity.start(context, RemoteConfigManager.rewardListUrl ?: "")
    val pageInfo = OneTrackAnalytics.lastPageInfo()
    scope.launch(block = RewardEntryClickTracker(pageInfo))
}

/**
 * Runs MessageEntryClickHandler as a coroutine on the composition's scope, so it is cancelled if
 * the top bar leaves composition.
 */
private fun launchNavigationTask(scope: CoroutineScope, context: Context) {
    scope.launch(block = MessageEntryClickHandler(context))
}

private fun openSettings(context: Context) {
    SettingActivity.start(context)
}

/**
 * With no user info the tap starts the login flow through LoginLauncher. With info, a pending
 * audit shows a top toast and anything else opens the account screen.
 */
private fun openAccountEdit(info: UserInfo?, context: Context, scope: CoroutineScope) {
    if (info != null) {
        // A pending audit (status 0) on any field blocks editing
        if (info.nameAuditStatus == 0 || info.infoAuditStatus == 0 || info.avatarAuditStatus == 0) {
            CustomToastUtil.showTop(context, "\u4fe1\u606f\u4fee\u6539\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5")
        } else {
            AccountActivity.start(context)
        }
    } else {
        scope.launch(block = LoginLauncher(context))
    }
}

