/*
 * Renders a scrollable settings page in Jetpack Compose from values the caller passes in, and
 * turns each tap or switch change into a callback. SettingListScreen stacks two titled groups
 * built from shared row composables, then an optional logout button and a fixed bottom gap. The
 * private AboutWgSettingItem draws the last row of the second group with its own layout, so that
 * row can show a value text, a red dot and an arrow. The only state held here is remembered
 * interaction sources for ripples and the remembered scroll position.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.res.ColorRes
import app.common.res.DrawableRes2 as CommonDrawableRes
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import app.config.RemoteConfigManager

/**
 * Draws the about row: a fixed title on the left, then the caller's text, an optional red dot and
 * a right arrow. The whole row is one click target that calls onClick.
 */
@Composable
private fun AboutWgSettingItem(
    text: String,
    showRedPoint: Boolean,
    onClick: () -> Unit
) {
    // The density converts dp to sp for font sizes. Density.toSp divides by fontScale, so text
    // stays at its dp size whatever the system font scale is. For example, at fontScale 1.5, 16.dp
    // becomes about 10.7sp, which renders back to 16dp.
    val density = LocalDensity.current
    // Light or dark here comes from RemoteConfigManager.isHomeDarkMode, read during composition
    // rather than passed as a parameter. Every color in this row follows that flag.
    val isDarkMode = RemoteConfigManager.isHomeDarkMode
    // The interaction source is remembered, so the same instance and its ripple state survive
    // recomposition. Padding comes after clickable, so the 16dp inset lies inside the clickable
    // area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(
                    color = colorResource(
                        if (isDarkMode)
                            Color2.color_0x0DFFFFFF
                        else
                            Color2.color_0x0D000000
                    )
                ),
                onClick = onClick
            )
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the title all the width the other children leave over. When space is
        // short, the title is cut to one line with an ellipsis while the value, dot and arrow keep
        // their natural size.
        Text(
            text = "关于回声",
            modifier = Modifier.weight(1f),
            color = if (isDarkMode) {
                colorResource(ColorRes.white)
            } else {
                colorResource(ColorRes.black)
            },
            fontSize = with(density) { 16.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The value text is measured at its natural width, kept to one line, and sits 5dp before
        // whatever follows it.
        Text(
            text = text,
            modifier = Modifier.padding(end = 5.dp),
            color = if (isDarkMode) {
                colorResource(ColorRes.white_50_transparent)
            } else {
                colorResource(Color2.color_0x66000000)
            },
            fontSize = with(density) { 14.dp.toSp() },
            maxLines = 1
        )
        // 红点提示
        if (showRedPoint) {
            // The Box adds a 5dp gap after the 8dp dot. When showRedPoint is false the branch is
            // left out entirely, so the arrow sits right after the value text's padding.
            Box(modifier = Modifier.padding(end = 5.dp)) {
                // Color.Unspecified leaves the drawable's own colors untouched instead of tinting
                // them.
                Icon(
                    painter = painterResource(DrawableRes2.ic_red_point),
                    contentDescription = null,
                    modifier = Modifier.size(8.dp),
                    tint = Color.Unspecified
                )
            }
        }
        Icon(
            painter = painterResource(CommonDrawableRes.ic_preference_arrow_right),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = if (isDarkMode) {
                colorResource(ColorRes.c_white_40)
            } else {
                colorResource(ColorRes.c_alpha_40)
            }
        )
    }
}

/**
 * Stateless settings screen. All values arrive as parameters and every action goes out through a
 * callback, so the caller owns state and persistence. popupMode keys the popup switch, and defaults
 * to 0.
 */
@Composable
internal fun SettingListScreen(
    showLogout: Boolean,
    isDarkMode: Boolean,
    cacheSize: String,
    versionText: String,
    showAboutRedPoint: Boolean,
    fontSizeText: String,
    popupOnExit: Boolean,
    darkModeEnabled: Boolean,
    popupMode: Int = 0,
    onWatchPreference: () -> Unit,
    onFontSize: () -> Unit,
    onPush: () -> Unit,
    onTeenMode: () -> Unit,
    onDarkModeChanged: (Boolean) -> Unit,
    onPopupChanged: (Boolean) -> Unit,
    onClearCache: () -> Unit,
    onHelpFeedback: () -> Unit,
    onPrivacy: () -> Unit,
    onAboutClick: () -> Unit,
    onLogout: () -> Unit
) {
    val density = LocalDensity.current
    // In dark mode the page background is plain black; in light mode it is a resource color. This
    // isDarkMode parameter is separate from darkModeEnabled, which only sets the switch below.
    val backgroundColor = if (isDarkMode) Color.Black
    else colorResource(ColorRes.c_bg_F7F7F7)
    // The logout text uses the same color in both modes.
    val logoutTextColor = colorResource(ColorRes.c_red)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {
        // weight(1f) gives this column all the height of the outer column, and the content scrolls
        // inside it. rememberScrollState keeps the scroll position across recompositions.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            // ===== 通用设置 =====
            mine.setting.compose.SettingGroupHeader(title = "通用")
            mine.setting.compose.SettingGroup {
                mine.setting.compose.SettingItem(
                    title = "看剧偏好",
                    onClick = onWatchPreference
                )
                mine.setting.compose.SettingItem(
                    title = "字体大小",
                    value = fontSizeText,
                    onClick = onFontSize
                )
                mine.setting.compose.SettingItem(
                    title = stringResource(Strings.setting_msg_push),
                    onClick = onPush
                )
                mine.setting.compose.SettingItem(
                    title = stringResource(Strings.setting_teen_mode),
                    onClick = onTeenMode
                )
                // The switch shows darkModeEnabled and reports changes through onDarkModeChanged.
                // It does not alter isDarkMode, so the page colors change only when the caller
                // passes a new isDarkMode.
                mine.setting.compose.SettingSwitchItem(
                    title = "暗色主题",
                    checked = darkModeEnabled,
                    onCheckedChange = onDarkModeChanged
                )
                // popupMode keys the switch, so a new value redraws it from checked.
                mine.setting.compose.SettingSwitchItem(
                    title = "退出应用开启小窗播放",
                    checked = popupOnExit,
                    key = popupMode,
                    onCheckedChange = onPopupChanged
                )
                mine.setting.compose.SettingItem(
                    title = stringResource(Strings.setting_clear_cache),
                    value = cacheSize,
                    onClick = onClearCache
                )
            }

            // ===== 关于设置 =====
            mine.setting.compose.SettingGroupHeader(title = "关于")
            mine.setting.compose.SettingGroup {
                mine.setting.compose.SettingItem(
                    title = stringResource(Strings.setting_help_feedback),
                    onClick = onHelpFeedback
                )
                mine.setting.compose.SettingItem(
                    title = stringResource(Strings.setting_privacy),
                    onClick = onPrivacy
                )
                // The about row uses the private composable above instead of the shared row, so it
                // takes its colors from the remote flag rather than from isDarkMode.
                AboutWgSettingItem(
                    text = versionText,
                    showRedPoint = showAboutRedPoint,
                    onClick = onAboutClick
                )
            }

            // ===== 退出登录按钮 =====
            if (showLogout) {
                // A 28dp gap separates the logout button from the about group.
                Spacer(Modifier.height(28.dp))

                // Because remember sits inside the showLogout branch, its slot exists only while
                // the button is shown. Hiding the button and showing it again creates a fresh
                // source.
                val interactionSource = remember { MutableInteractionSource() }
                // Padding comes before background and clickable, so both the rounded background
                // and the click area are inset 10dp on each side, at a fixed height of 53dp.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp)
                        .height(53.dp)
                        .background(
                            color = if (isDarkMode) {
                                colorResource(ColorRes.white_10_transparent)
                            } else {
                                colorResource(ColorRes.white)
                            },
                            shape = RoundedCornerShape(10.dp)
                        )
                        .clickable(
                            interactionSource = interactionSource,
                            indication = ripple(
                                color = colorResource(
                                    if (isDarkMode)
                                        Color2.color_0x0DFFFFFF
                                    else
                                        Color2.color_0x0D000000
                                )
                            ),
                            onClick = onLogout
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The logout label uses the same dp-to-sp conversion, so it also ignores the
                    // system font scale.
                    Text(
                        text = stringResource(Strings.setting_logout),
                        color = logoutTextColor,
                        fontSize = with(density) { 16.dp.toSp() }
                    )
                }
            }

            // 底部 padding
            Spacer(Modifier.height(120.dp))
        }
    }
}
