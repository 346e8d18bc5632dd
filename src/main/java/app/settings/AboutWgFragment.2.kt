package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import app.common.res.DrawableRes2 as CommonDrawableRes2
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import mine.setting.compose.SettingGroup
import mine.setting.compose.SettingItem

/**
 * The screen holds no state of its own. The version text, the red-dot flag and the checking
 * indicator all come from the caller, and every tap goes back through a callback.
 */
@Composable
private fun AboutWgScreen(
    versionName: String,
    hasNewVersion: Boolean,
    showCheckingIndicator: Boolean,
    checkingIndicatorText: String,
    onDataCollectionClick: () -> Unit,
    onLawFilesClick: () -> Unit,
    onCommunityConventionClick: () -> Unit,
    onVersionUpdateClick: () -> Unit
) {
    // Font sizes below are given in dp and converted with the current density, so the text ignores
    // the user's system font scale and keeps a fixed physical size.
    val density = LocalDensity.current
    // Dark mode comes from the remote config flag, not from the system theme, so every color
    // choice on this screen follows that flag.
    val isDarkMode = RemoteConfigManager.isHomeDarkMode
    val backgroundColor = if (isDarkMode) Color.Black else colorResource(ColorRes.c_bg_F7F7F7)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 设置项列表
        SettingGroup {
            SettingItem(title = "个人信息收集与使用清单", onClick = onDataCollectionClick)
            SettingItem(title = "法律文件", onClick = onLawFilesClick)
            SettingItem(title = stringResource(Strings.community_convention), onClick = onCommunityConventionClick)
            VersionUpdateItem(
                versionName = versionName,
                hasNewVersion = hasNewVersion,
                onClick = onVersionUpdateClick
            )
        }
        
        // 底部提示文字
        if (showCheckingIndicator) {
            Text(
                text = checkingIndicatorText,
                color = if (isDarkMode) colorResource(ColorRes.white_50_transparent) else colorResource(Color2.color_0x66000000),
                fontSize = with(density) { 14.dp.toSp() },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 28.dp)
            )
        }
    }
}

/**
 * The version row is built by hand instead of with SettingItem because it has to show the version
 * text and an optional red dot before the arrow.
 */
@Composable
private fun VersionUpdateItem(
    versionName: String,
    hasNewVersion: Boolean,
    onClick: () -> Unit
) {
    val density = LocalDensity.current
    // This re-reads the same flag as the parent screen so the row picks matching colors without it
    // being passed in.
    val isDarkMode = RemoteConfigManager.isHomeDarkMode
    // The interaction source is remembered so it outlives recompositions; a new one on each
    // recomposition would drop a ripple that is still running.
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(
                    color = colorResource(if (isDarkMode) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000)
                ),
                onClick = onClick
            )
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 标题文字
        Text(
            text = "版本更新",
            color = colorResource(if (isDarkMode) ColorRes.white else ColorRes.black),
            fontSize = with(density) { 16.dp.toSp() },
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        
        // 版本号文字
        Text(
            text = versionName,
            color = if (isDarkMode) colorResource(ColorRes.white_50_transparent) else colorResource(Color2.color_0x66000000),
            fontSize = with(density) { 14.dp.toSp() },
            modifier = Modifier.padding(end = 5.dp),
            maxLines = 1
        )
        
        // 新版本指示点
        if (hasNewVersion) {
            // The Box carries the end padding so the dot keeps the same 5dp gap as the version
            // text.
            Box(
                modifier = Modifier.padding(end = 5.dp)
            ) {
                // 绘制红点
                Icon(
                    painter = painterResource(DrawableRes2.ic_red_point),
                    contentDescription = null,
                    modifier = Modifier.size(8.dp),
                    tint = Color.Unspecified // 不着色，保留图标原色
                )
            }
        }
        
        // 右箭头图标
        Icon(
            painter = painterResource(CommonDrawableRes2.ic_preference_arrow_right),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = colorResource(if (isDarkMode) ColorRes.c_white_40 else ColorRes.c_alpha_40)
        )
    }
}
