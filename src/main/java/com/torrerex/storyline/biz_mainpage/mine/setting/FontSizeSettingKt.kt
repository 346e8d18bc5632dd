/*
 * Provides a settings screen where the user picks the reading font size, either by following the
 * system font scale or by choosing between a standard and a large size. FontSizeScreen holds the
 * two choices as Compose state and works out the effective size from them. It passes that size to
 * FontSizePreviewCard as a scale factor, and passes the raw choices to FollowSystemToggle and
 * FontSizeSelector, whose callbacks write back into that state. The confirm button reports the
 * chosen flags through onConfirm only when the effective size differs from the size shown when the
 * screen opened.
 */
package com.torrerex.storyline.biz_mainpage.mine.setting

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import app.config.RemoteConfigManager
import app.effects.SwitchToggle
import app.res.Color2
import app.res.DrawableRes2

/**
 * Builds the whole screen and keeps the follow-system and large-font choices in local state. The
 * caller persists them: onConfirm receives followSystem and the last large-font choice, and that
 * value is passed even while follow-system is on. onBack is wired straight to the toolbar's back
 * icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FontSizeScreen(
    onBack: () -> Unit,
    onConfirm: (followSystem: Boolean, largeFont: Boolean) -> Unit
) {
    // Remembered, so these are read once when the screen enters composition and stay fixed while
    // it is shown; they are the baseline that later edits are compared against.
    val initialFollowSystem = remember { SettingFontSizeActivity.isFollowSystemFont() }
    val initialLargeFont = remember { SettingFontSizeActivity.isLargeFontSize() }
    // Not remembered, so it is read again on every recomposition; every colour choice below
    // branches on it.
    val isDarkMode = RemoteConfigManager.isHomeDarkMode

    // Seeded from the stored values, so the toggle and the selector open on the current setting.
    val followSystemState = remember { mutableStateOf(initialFollowSystem) }
    val largeFontState = remember { mutableStateOf(initialLargeFont) }

    // Read from the app configuration each time the screen recomposes rather than held as state. A
    // change to the system font scale therefore only shows up after some other change triggers
    // recomposition.
    val systemFontScale = Utils.getApp().resources.configuration.fontScale
    // While following the system, the size counts as large whenever the system scale is above 1.0
    // (e.g. 1.15 gives large, 1.0 gives standard). Otherwise the manual choice decides.
    val effectiveLargeFont = if (followSystemState.value) systemFontScale > 1.0f else largeFontState.value

    // The confirm button is only active when the resulting font size differs from the initial one
    val originalEffectiveLargeFont = if (initialFollowSystem) systemFontScale > 1.0f else initialLargeFont
    // Compares effective sizes rather than raw flags. With follow-system initially on, a system
    // scale of 1.3 and a stored large-font of true, turning follow-system off leaves the effective
    // size large, so the button stays inactive even though a flag changed. With a stored
    // large-font of false, the same action makes the effective size standard and enables the
    // button.
    val hasStateChanged = originalEffectiveLargeFont != effectiveLargeFont
    // Large size previews at 116% of the standard size; FontSizePreviewCard uses this as its
    // density multiplier.
    val textScale = if (effectiveLargeFont) 1.16f else 1.0f

    // The toolbar and the page share one background colour, so the top bar blends into the page.
    val toolbarContainerColor = if (isDarkMode) Color.Black else Color(0xFFF7F7F7)
    val pageBgColor = toolbarContainerColor
    val confirmColor = Color(0xFFFF002B)

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Size is given in dp and converted to sp, so the title keeps the same
                        // pixel size whatever the system font scale is.
                        Text(
                            text = "字体大小",
                            color = if (isDarkMode) Color.White else Color.Black,
                            fontSize = with(LocalDensity.current) { 20.dp.toSp() },
                            fontWeight = FontWeight.Medium
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Image(
                            painter = painterResource(DrawableRes2.ic_back),
                            contentDescription = "",
                            modifier = Modifier.size(28.dp),
                            colorFilter = ColorFilter.tint(
                                color = if (isDarkMode) Color.White else Color.Black
                            )
                        )
                    }
                },
                actions = {},
                colors = TopAppBarDefaults.topAppBarColors(containerColor = toolbarContainerColor)
            )
        },
        containerColor = pageBgColor
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(4.dp))
            // weight(1f) lets the preview take all the column height left after the fixed-height
            // controls and spacers below it.
            FontSizePreviewCard(
                modifier = Modifier.weight(1f),
                fontScale = textScale
            )
            Spacer(modifier = Modifier.height(24.dp))
            // Only flips followSystemState; the large-font choice is kept, so turning
            // follow-system off again restores the last manual pick.
            FollowSystemToggle(
                isChecked = followSystemState.value,
                isDarkMode = isDarkMode,
                onCheckedChange = { checked -> followSystemState.value = checked }
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Uses the same rule as effectiveLargeFont, so while following the system the
            // highlighted option mirrors the system scale. Clicks are routed to a toast instead of
            // changing the state.
            FontSizeSelector(
                isLargeFontSelected = if (followSystemState.value) systemFontScale > 1.0f else largeFontState.value,
                isEnabled = !followSystemState.value,
                isDarkMode = isDarkMode,
                onSelectLargeFont = { selected -> largeFontState.value = selected }
            )
            Spacer(modifier = Modifier.height(42.dp))
            // The button stays clickable in both states; its inactive look is only a 30% alpha
            // background, and the click handler checks hasStateChanged.
            Box(
                modifier = Modifier
                    .padding(horizontal = 56.dp)
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(
                        color = if (hasStateChanged) confirmColor else confirmColor.copy(
                            alpha = 0.3f
                        ),
                        shape = RoundedCornerShape(24.dp)
                    )
                    .clickable {
                        // hasStateChanged is captured from the current composition, which
                        // recomposes whenever either state value changes, so the check reflects
                        // the latest choices.
                        if (hasStateChanged) {
                            onConfirm(
                                followSystemState.value,
                                largeFontState.value
                            )
                        }
                    }
            ) {
                // The text drops to 40% alpha while the button is inactive, matching the dimmed
                // background.
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = "确定",
                    color = if (hasStateChanged) colorResource(id = Color2.color_0xFFFFFFFF) else colorResource(id = Color2.color_0xFFFFFFFF)
                        .copy(alpha = 0.4f),
                    fontSize = 16.sp,
                    lineHeight = 21.sp
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

/**
 * Draws a mock playback page with a title, tags, an episode line, side action icons and a bottom
 * tab bar. Everything inside is scaled by fontScale, so the user sees how content looks at the
 * chosen size.
 */
@Composable
private fun FontSizePreviewCard(
    modifier: Modifier,
    fontScale: Float
) {
    // The preview is rendered with a scaled density so the whole card grows with the chosen size
    val baseDensity = LocalDensity.current
    // Multiplying density enlarges every dp size inside the card, and text given as dp.toSp() as
    // well. For example, at a base density of 3.0 and a scale of 1.16 the density becomes 3.48, so
    // 17.dp text draws at about 59 px instead of 51 px. Keyed on fontScale, so a new Density is
    // built only when the size changes.
    val customDensity = remember(fontScale) {
        Density(
            density = baseDensity.density * fontScale,
            fontScale = baseDensity.fontScale
        )
    }

    // Sizes divided by the scale so the action column keeps its on-screen size
    val actionIconSize = 44.dp / fontScale
    // Example: 44.dp / 1.16 ≈ 37.9.dp, which at the scaled density of 3.48 gives about 132 px, the
    // same as 44.dp at 3.0. Labels and the 2.dp spacers in that column are not divided, so they
    // still grow.
    val actionItemGap = 24.dp / fontScale
    val actionColumnWidth = 68.dp / fontScale

    // Everything below this point reads the scaled density, including the dp.toSp() conversions
    // and painter sizes.
    CompositionLocalProvider(LocalDensity provides customDensity) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // Drawn first and cropped to fill the card, so the content column below paints over
            // it; the card's rounded clip also trims this image.
            Image(
                painter = painterResource(DrawableRes2.ic_fontsize_bg),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Takes all card height above the fixed 55.dp tab bar, and its content is pinned
                // to the bottom so the mock info sits just above the tabs.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Two children share the row: an info column weighted to take the leftover
                    // width, and a fixed-width action column on the right.
                    Row(
                        modifier = Modifier.align(Alignment.BottomStart).padding(start = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Aligned to the row's bottom so its lower edge lines up with the action
                        // column when the two differ in height.
                        Column(
                            modifier = Modifier.weight(1f).align(Alignment.Bottom),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                Image(
                                    painter = painterResource(id = DrawableRes2.ic_fongsize_title_icon),
                                    contentDescription = "",
                                    modifier = Modifier.size(width = 39.dp, height = 52.dp)
                                        .clip(RoundedCornerShape(5.dp))
                                )
                                Column(
                                    modifier = Modifier.padding(start = 8.dp).height(52.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Row(
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Sized as dp converted to sp, so the system font scale
                                        // has no effect and only the scaled density changes it;
                                        // the remaining preview text follows the same pattern.
                                        Text(
                                            text = "越女剑侠传",
                                            color = colorResource(id = Color2.color_0xFFFFFFFF),
                                            fontSize = with(LocalDensity.current) { 17.dp.toSp() },
                                            fontWeight = FontWeight.SemiBold
                                        )
                                        Image(
                                            painter = painterResource(id = DrawableRes2.ic_drama_detail_act_rank_arrow),
                                            contentDescription = "",
                                            modifier = Modifier.size(20.dp).padding(3.dp)
                                        )
                                    }
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // One bordered chip per fixed label, spaced 6.dp apart by
                                        // the enclosing row.
                                        listOf("动漫", "武侠", "古装").forEach { drama ->
                                            Box(
                                                modifier = Modifier
                                                    .border(
                                                        width = 0.5.dp,
                                                        color = colorResource(id = Color2.color_0x4DFFFFFF),
                                                        shape = RoundedCornerShape(5.dp)
                                                    )
                                                    .padding(horizontal = 4.dp, vertical = 0.dp),
                                                contentAlignment = Alignment.TopStart
                                            ) {
                                                Text(
                                                    text = drama,
                                                    modifier = Modifier.align(Alignment.Center),
                                                    color = colorResource(id = Color2.color_0xCCFFFFFF),
                                                    fontSize = with(LocalDensity.current) { 11.dp.toSp() }
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            Spacer(modifier = Modifier.height(12.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Limited to a single line with an ellipsis, so a larger scale
                                // truncates the text instead of pushing the layout down.
                                Text(
                                    text = "第5集 | 阿霖父母死于吴... 展开",
                                    modifier = Modifier.weight(1f),
                                    color = colorResource(id = Color2.color_0xCCFFFFFF).copy(alpha = 0.8f),
                                    fontSize = with(LocalDensity.current) { 14.dp.toSp() },
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            Spacer(modifier = Modifier.height(16.dp))
                        }
                        // Its width is divided by the scale like the icon sizes, so this column
                        // keeps a constant on-screen width and the info column absorbs the growth.
                        Column(
                            modifier = Modifier.width(actionColumnWidth),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(id = DrawableRes2.immersive_collect),
                                contentDescription = "",
                                modifier = Modifier.size(actionIconSize)
                            )
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = "收藏",
                                color = colorResource(id = Color2.color_0xCCFFFFFF),
                                fontSize = with(LocalDensity.current) { 12.dp.toSp() }
                            )
                            // The scaled-down gap keeps the spacing between action items constant
                            // on screen.
                            Spacer(modifier = Modifier.height(actionItemGap))
                            Image(
                                painter = painterResource(id = DrawableRes2.icon_engagement),
                                contentDescription = "",
                                modifier = Modifier.size(actionIconSize)
                            )
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = "评论",
                                color = colorResource(id = Color2.color_0xCCFFFFFF),
                                fontSize = with(LocalDensity.current) { 12.dp.toSp() }
                            )
                            Spacer(modifier = Modifier.height(actionItemGap))
                            Image(
                                painter = painterResource(id = DrawableRes2.icon_share_new),
                                contentDescription = "",
                                modifier = Modifier.size(actionIconSize)
                            )
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = "分享",
                                color = colorResource(id = Color2.color_0xCCFFFFFF),
                                fontSize = with(LocalDensity.current) { 12.dp.toSp() }
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                        }
                    }
                }
                // The tab bar has a fixed 55.dp height, which still grows on screen with the
                // scaled density.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(55.dp)
                        .background(color = colorResource(id = Color2.color_0xFF0F0F0F))
                        .padding(horizontal = 30.dp),
                    horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Index 1 is drawn bold and fully opaque as the active tab; the others are at
                    // 60% alpha.
                    listOf("首页", "推荐", "剧库", "我的").forEachIndexed { index, item ->
                        Text(
                            text = item,
                            color = if (index == 1) Color.White else Color.White.copy(alpha = 0.6f),
                            fontSize = with(LocalDensity.current) { 17.dp.toSp() },
                            fontWeight = if (index == 1) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows a labelled switch bound to the follow-system flag; it holds no state of its own and
 * reports every change through onCheckedChange.
 */
@Composable
private fun FollowSystemToggle(
    isChecked: Boolean,
    isDarkMode: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "跟随系统调整",
            color = if (isDarkMode) Color.White.copy(alpha = 0.8f) else Color.Black.copy(alpha = 0.8f),
            fontSize = with(LocalDensity.current) { 16.dp.toSp() },
            fontWeight = FontWeight.Medium
        )
        // The switch is passed isDarkMode as its dimmed flag, so its look follows the page theme.
        SwitchToggle(
            checked = isChecked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.size(width = 49.dp, height = 28.dp),
            dimmed = isDarkMode
        )
    }
}

/**
 * Shows a two-segment pill where the selected side gets a highlighted background. When isEnabled
 * is false, all colours are faded and clicks show a hint toast instead of calling
 * onSelectLargeFont.
 */
@Composable
private fun FontSizeSelector(
    isLargeFontSelected: Boolean,
    isEnabled: Boolean,
    isDarkMode: Boolean,
    onSelectLargeFont: (Boolean) -> Unit
) {
    // Light mode uses a faint dark track with a white highlight; dark mode uses translucent white
    // for both.
    val selectorBg = if (isDarkMode) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.04f)
    val selectedBg = if (isDarkMode) Color.White.copy(alpha = 0.15f) else Color.White
    val unselectedTextBase = if (isDarkMode) Color.White else Color.Black
    val selectedTextBase = if (isDarkMode) Color.White else Color.Black

    // Options are dimmed while the size follows the system setting
    val enabledAlpha = if (isEnabled) 1f else 0.5f
    // Multiplies the existing alpha, so disabling halves it. For example, a white highlight at
    // alpha 1.0 becomes 0.5, and the dark-mode highlight goes from 0.15 to 0.075.
    val selectedBgColor = selectedBg.copy(alpha = selectedBg.alpha * enabledAlpha)
    val selectedTextColor = selectedTextBase.copy(alpha = selectedTextBase.alpha * enabledAlpha)
    // The base colour is first set to 50% alpha and then multiplied by enabledAlpha, giving 0.5
    // when enabled and 0.25 when disabled.
    val unselectedTextColor = unselectedTextBase.copy(alpha = 0.5f).copy(alpha = unselectedTextBase.copy(alpha = 0.5f).alpha * enabledAlpha)

    // The 56.dp track with a 28.dp radius makes a full pill. Each segment is inset by 4.dp, giving
    // a 48.dp highlight whose 28.dp radius clamps to a full pill as well.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(selectorBg, RoundedCornerShape(28.dp))
            ,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // padding comes before background and clickable, so both the highlight and the touch area
        // are inset 4.dp inside the track.
        Box(
            modifier = Modifier
                .padding(4.dp)
                .weight(1f)
                .fillMaxHeight()
                .then(
                    if (!isLargeFontSelected)
                        Modifier
                            .background(selectedBgColor, RoundedCornerShape(28.dp))
                    else
                        Modifier
                )
                .clickable { onConfirmClick(isEnabled, onSelectLargeFont) },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier
                    .align(Alignment.Center),
                text = "标准",
                color = if (!isLargeFontSelected) selectedTextColor else unselectedTextColor,
                fontSize = with(LocalDensity.current) { 16.dp.toSp() },
                fontWeight = if(!isLargeFontSelected) FontWeight.Normal else FontWeight(330)
            )
        }
        // Mirrors the standard segment, with the highlight condition inverted and clicks routed to
        // the large-font handler.
        Box(
            modifier = Modifier
                .padding(4.dp)
                .weight(1f)
                .fillMaxHeight()
                .then(
                    if (isLargeFontSelected)
                        Modifier
                            .background(selectedBgColor, RoundedCornerShape(28.dp))
                    else
                        Modifier
                )
                .clickable { onLargeFontOptionClick(isEnabled, onSelectLargeFont) },
            contentAlignment = Alignment.TopStart
        ) {
            // The unselected option uses weight 330, between Light and Normal, while the selected
            // one uses Normal.
            Text(
                modifier = Modifier
                    .align(Alignment.Center),
                text = "大字体",
                color = if (isLargeFontSelected) selectedTextColor else unselectedTextColor,
                fontSize = with(LocalDensity.current) { 16.dp.toSp() },
                fontWeight = if(isLargeFontSelected) FontWeight.Normal else FontWeight(330)
            )
        }
    }
}

// Selects the standard size, or explains why the option is locked
private fun onConfirmClick(isEnabled: Boolean, onSelectLargeFont: (Boolean) -> Unit) {
    // Enabled means follow-system is off; the callback then sets the large-font state to false.
    if (isEnabled) {
        onSelectLargeFont(false)
    } else {
        // Shown at the top of the screen with the application context, so no Activity reference is
        // needed.
        CustomToastUtil.showTop(Utils.getApp(), "关闭「跟随系统调整」可选择")
    }
}

// Selects the large size, or explains why the option is locked
private fun onLargeFontOptionClick(isEnabled: Boolean, onSelectLargeFont: (Boolean) -> Unit) {
    // Same as the standard handler except that it passes true, selecting the large size.
    if (isEnabled) {
        onSelectLargeFont(true)
    } else {
        // The same hint text is used for both options, since the lock has the same cause for each.
        CustomToastUtil.showTop(Utils.getApp(), "关闭「跟随系统调整」可选择")
    }
}
