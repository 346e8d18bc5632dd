/*
 * Renders a user-level feature in Compose: a full-screen pager with one badge page per LEVELS
 * entry, and a congratulations dialog for a single level. UserLevelScreen creates one PagerState
 * and shares it with the tab bar and the HorizontalPager. A tab tap launches a scroll coroutine,
 * the tab indicator follows the live scroll position, and each page's distance from center drives
 * its badge alpha and scale. Both screens map an Int level to a LEVELS index the same way (3 → 1,
 * 4 and above → 2, anything else → 0). Their text blocks fall back through levelUnlockText to
 * remote config for the unlock threshold. The dialog overrides its own window's bar colors and
 * dimming in a DisposableEffect and hands the saved originals to WindowStyleRestorer for disposal.
 */
package com.torrerex.storyline.biz_mainpage.main.level

import android.os.Build
import android.view.WindowManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import app.config.RemoteConfigManager
import kotlinx.coroutines.launch
import app.level.LevelInfo
import level.PlayerManager
import app.res.Color2
import app.res.DrawableRes2 as Drawable2
import kotlin.math.absoluteValue

/**
 * Ordered by ascending level, so index = level - 2. The pager's page count comes from this list's
 * size, while the screens below hard-code indices 0, 1 and 2, so order and size must stay in step
 * with those when blocks. unlockText is only the fallback when remote config has no minExp for the
 * level, and obtainedPercent feeds the percentage texts.
 */
val LEVELS = listOf(
    LevelInfo(
        level = 2, name = "青铜", color = Color(0xFFCD7F32),
        badgeUnlockedRes = Drawable2.badge_cuprum_have,
        desc = "奖励活跃参与观看、评论等互动的用户",
        unlockText = "成长值满1000可解锁",
        obtainedPercent = 5,
    ),
    LevelInfo(
        level = 3, name = "白银", color = Color(0xFFB0B0B0),
        badgeUnlockedRes = Drawable2.badge_silver_have,
        desc = "奖励活跃参与观看、评论等互动的用户",
        unlockText = "成长值满10000可解锁",
        obtainedPercent = 3,
    ),
    LevelInfo(
        level = 4, name = "黄金", color = Color(0xFFFFD700),
        badgeUnlockedRes = Drawable2.badge_gold_hava,
        desc = "奖励活跃参与观看、评论等互动的用户",
        unlockText = "成长值满15000可解锁",
        obtainedPercent = 2,
    ),
)

/**
 * Full-screen level page.
 *
 * @param isUnlocked together with [userLevel], decides whether a page is shown as reached.
 * @param userLevel  current user level; picks the initial page.
 * @param onBackPress back-button action.
 */
@Composable
fun UserLevelScreen(
    isUnlocked: Boolean,
    userLevel: Int = 3,
    onBackPress: () -> Unit,
) {
    // BarUtils returns the status bar height in pixels; it is converted to dp and used as the
    // content column's top padding, so the top bar starts below the status bar while the
    // background images still draw behind it.
    val navHeight = with(LocalDensity.current) { BarUtils.getStatusBarHeight().toDp() }
    // Same mapping as the dialog's levelInfo: userLevel 3 opens page 1 (level 3), 5 opens page 2,
    // and 2, 0 or a negative level open page 0. isUnlocked does not affect the starting page.
    val initialPage = when {
        userLevel >= 4 -> 2
        userLevel == 3 -> 1
        else -> 0
    }
    // initialPage only counts the first time the state is created, so a later change of userLevel
    // does not move the pager. The pageCount lambda reads LEVELS.size, which is 3.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { LEVELS.size })
    // Tied to this composition, so a tab-triggered scroll coroutine is cancelled when the screen
    // leaves.
    val scope = rememberCoroutineScope()

    // Children draw in order: cropped background, then the shadow image under the badge area, then
    // the content column on top.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Background
        Image(
            painter = painterResource(Drawable2.user_level_page_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Shadows
        Image(
            painter = painterResource(Drawable2.user_level_shadows),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = 310.dp)
                .size(width = 308.dp, height = 132.dp),
            contentScale = ContentScale.Crop,
        )

        Column(
            modifier = Modifier.padding(top = navHeight).fillMaxSize(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // Top bar
            LevelTopBar(
                pagerState = pagerState,
                levels = LEVELS,
                onTabSelected = { index -> scope.launch(block = PagerScrollCoroutine(pagerState, index)) },
                onBackPress = onBackPress,
            )

            // The 72dp horizontal content padding narrows each page, so neighbouring pages peek in
            // at both sides of the centered one. The 230dp height is the space LevelPageContent
            // lays out in.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(230.dp),
                contentPadding = PaddingValues(horizontal = 72.dp),
            ) { page ->
                val pageOffset = (
                    (pagerState.currentPage - page) +
                        pagerState.currentPageOffsetFraction
                    ).absoluteValue.coerceIn(0f, 1f)
                // pageOffset above is this page's distance from the scroll position, clamped to
                // 0..1. Example: currentPage 1 with fraction 0.25 gives 0.25 for page 1, |−1 +
                // 0.25| = 0.75 for page 2, and 1.25 clamped to 1 for page 0.
                val levelInfo = LEVELS[page]
                // Both conditions must hold, so with isUnlocked false every page shows as not
                // reached, whatever userLevel is.
                val reached = isUnlocked && userLevel >= levelInfo.level
                // A centered page is fully opaque when reached and 0.4 when not, and both fade
                // toward 0.2 as they move away. At pageOffset 0.5 a reached badge gets 1 + (0.2 −
                // 1) × 0.5 = 0.6, and an unreached one gets 0.4 + (0.2 − 0.4) × 0.5 = 0.3.
                val badgeAlpha = lerp(start = if (reached) 1f else 0.4f, stop = 0.2f, fraction = pageOffset)
                LevelPageContent(
                    levelInfo = levelInfo,
                    badgeAlpha = badgeAlpha,
                    modifier = Modifier.graphicsLayer {
                        // Peak scale 1.0f on the active page, dips to 0.9f once the page is fully off-center.
                        val scale = lerp(start = 1.0f, stop = 0.9f, fraction = pageOffset)
                        // Set inside graphicsLayer, so scaling changes only drawing (around the
                        // layer's center by default), not layout. At pageOffset 0.5 the scale is
                        // 0.95.
                        scaleX = scale
                        scaleY = scale
                    },
                )
            }

            // Level description
            val currentLevel = LEVELS[pagerState.currentPage]
            // Reads pagerState.currentPage, so the description switches to a new level during a
            // swipe as soon as currentPage changes, not only when the pager settles. The reached
            // rule is the same as the badge's.
            LevelInfoText(
                levelInfo = currentLevel,
                isUnlocked = isUnlocked && userLevel >= currentLevel.level,
            )
        }
    }
}

/**
 * One pager page: a 50dp top gap, then a 180dp badge at the given alpha. The caller's modifier
 * comes first in the chain, so its scale layer covers the padding and the badge together.
 */
@Composable
private fun LevelPageContent(
    levelInfo: LevelInfo,
    badgeAlpha: Float,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize().padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(modifier = Modifier.height(50.dp))

        // Badge
        Image(
            painter = painterResource(levelInfo.badgeUnlockedRes),
            contentDescription = levelInfo.name,
            modifier = Modifier.size(180.dp),
            alpha = badgeAlpha,
        )
    }
}

/**
 * Lets previews show a centered page without a PagerState. The alpha is fixed at 1 or 0.4, which
 * is what the pager computes at pageOffset 0, and the height copies the pager's 230dp.
 */
@Composable
private fun LevelPagePreviewContent(
    levelInfo: LevelInfo,
    isUnlocked: Boolean,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LevelPageContent(
            levelInfo = levelInfo,
            badgeAlpha = if (isUnlocked) 1.0f else 0.4f,
            modifier = Modifier.height(230.dp),
        )
        LevelInfoText(
            levelInfo = levelInfo,
            isUnlocked = isUnlocked,
        )
    }
}

/**
 * Header row plus two lines. isUnlocked switches the last line between the share of users holding
 * the level and the unlock requirement from levelUnlockText.
 */
@Composable
private fun LevelInfoText(
    levelInfo: LevelInfo,
    isUnlocked: Boolean,
    modifier: Modifier = Modifier,
) {
    // Text sizes are given as dp converted to sp, which divides by the font scale, so the rendered
    // size stays fixed even when the user enlarges system fonts.
    val density = LocalDensity.current
    Column(
        modifier = modifier.fillMaxWidth().padding(top = 85.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // Title row: a fixed title and the level name between two leaf images, separated by a 1dp
        // translucent divider.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(Drawable2.leaf_left),
                contentDescription = null,
                modifier = Modifier.height(20.dp),
            )
            Text(
                text = "围观达人",
                color = Color.White,
                fontSize = with(density) { 24.dp.toSp() },
                fontWeight = FontWeight.Black,
            )
            // Vertical white line
            Box(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .width(1.dp)
                    .height(20.dp)
                    .background(Color(0x66FFFFFF)),
            )
            Text(
                text = levelInfo.name,
                color = Color.White,
                fontSize = with(density) { 24.dp.toSp() },
                fontWeight = FontWeight.Black,
            )
            Image(
                painter = painterResource(Drawable2.leaf_right),
                contentDescription = null,
                modifier = Modifier.height(20.dp),
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Unlocked shows the fixed reward string, and locked shows the level's own desc.
        Text(
            text = if (isUnlocked) "奖励活跃参与观看、评论等互动的用户" else levelInfo.desc,
            color = Color(0xB3FFFFFF),
            fontSize = with(density) { 14.dp.toSp() },
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Example: unlocked silver has obtainedPercent 3, so the text is built with 3 in it.
        // Locked levels show the requirement text instead.
        Text(
            text = if (isUnlocked) {
                "仅有${levelInfo.obtainedPercent}%用户获得"
            } else {
                levelUnlockText(levelInfo)
            },
            color = Color(0xB3FFFFFF),
            fontSize = with(density) { 14.dp.toSp() },
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Back button, tab bar and a trailing 40dp spacer that matches the button's width. Because the tab
 * bar takes the remaining weight between two equal 40dp ends, it sits centered in the 56dp row.
 */
@Composable
private fun LevelTopBar(
    pagerState: PagerState,
    levels: List<LevelInfo>,
    onTabSelected: (Int) -> Unit,
    onBackPress: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The button only forwards onBackPress; its content lambda comes from
        // PlayerManager.backButtonContent().
        IconButton(
            onClick = onBackPress,
            modifier = Modifier.size(40.dp),
            content = PlayerManager.backButtonContent(),
        )
        LevelTabBar(
            pagerState = pagerState,
            levels = levels,
            onTabSelected = onTabSelected,
            modifier = Modifier.weight(1f),
        )
        Spacer(modifier = Modifier.size(40.dp))
    }
}

/**
 * A fixed 156dp bar split evenly among the levels, with one clickable label per level and a short
 * indicator that slides with the pager.
 */
@Composable
private fun LevelTabBar(
    pagerState: PagerState,
    levels: List<LevelInfo>,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val barWidth = 156.dp
    // With the three LEVELS entries each segment is 52dp; levels must not be empty.
    val segmentWidth = barWidth / levels.size
    // Follows the pager scroll, including the offset fraction while swiping
    val indicatorOffset by remember {
        derivedStateOf { segmentWidth * (pagerState.currentPage + pagerState.currentPageOffsetFraction) }
    }

    Box(modifier = modifier.fillMaxHeight(), contentAlignment = Alignment.Center) {
        // Tab labels row
        Row(
            modifier = Modifier.width(barWidth),
            horizontalArrangement = Arrangement.Start,
        ) {
            // The list index is passed to onTabSelected, and the caller treats it as the page
            // index. The labels show no ripple because indication is null.
            levels.forEachIndexed { index, level ->
                val interactionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .width(segmentWidth)
                        .height(20.dp)
                        .clickable(interactionSource, indication = null) { onTabSelected(index) },
                    contentAlignment = Alignment.Center,
                ) {
                    // Only the label whose index equals currentPage is pure white; the others are
                    // translucent white.
                    Text(
                        text = level.name,
                        color = if (index == pagerState.currentPage) Color.White else Color(0x99FFFFFF),
                        fontSize = with(density) { 16.dp.toSp() },
                        fontWeight = FontWeight.Normal,
                        lineHeight = with(density) { 20.dp.toSp() },
                    )
                }
            }
        }
        // Indicator line
        Box(
            modifier = Modifier
                .width(barWidth)
                .offset(y = 15.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The indicator is centered within its segment by adding (52 − 14) / 2 = 19dp. Page 0
            // at rest puts it at 19dp, page 2 at 104 + 19 = 123dp, and mid-swipe positions fall
            // between. The outer box's 15dp y-offset places it below the labels.
            Box(
                modifier = Modifier
                    .offset(x = indicatorOffset + (segmentWidth - 14.dp) / 2)
                    .width(14.dp)
                    .height(3.dp)
                    .clip(RoundedCornerShape(35.dp))
                    .background(Color.White),
            )
        }
    }
}

/**
 * Congratulations dialog for a level.
 * @param level level to show; 3 shows silver, 4 and above gold, anything else bronze.
 * @param isUnlocked whether the level is obtained — switches between "去查看" and "查看我的等级".
 * @param onDismiss called when the dialog is dismissed or closed.
 */
@Composable
fun LevelUpAnimationScreen(
    level: Int,
    isUnlocked: Boolean,
    onDismiss: () -> Unit,
) {
    // context is captured for the confirm button's coroutine, and scope is cancelled when this
    // composable leaves the composition.
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // fontScale above 1 means enlarged system fonts. The card's side padding then drops from 40dp
    // to 20dp, widening the card, while the dp-to-sp text stays the same size.
    val isLargeFontScale = density.fontScale > 1.0f
    val horizontalPadding = if (isLargeFontScale) 20.dp else 40.dp
    // Same three-way split as UserLevelScreen's initialPage: 3 → LEVELS[1], 4 and above →
    // LEVELS[2], and 2 or any lower value → LEVELS[0]. Every when below uses the same split, so a
    // new level must be added to all of them.
    val levelInfo = when {
        level == 3 -> LEVELS[1]
        level >= 4 -> LEVELS[2]
        else -> LEVELS[0]
    }
    val accentColor = when {
        level == 3 -> Color(0xFF424F66)
        level >= 4 -> Color(0xFF995C00)
        else -> Color(0xFF954421)
    }
    val bgAnimaGradient = when {
        level == 3 -> listOf(Color(0xFFE1E7F5), Color(0xFFC2CDE4))
        level >= 4 -> listOf(Color(0xFFFFF5D1), Color(0xFFFFE9A1))
        else -> listOf(Color(0xFFFFE3D3), Color(0xFFFFDBC7))
    }
    val badgeRes = when {
        level == 3 -> Drawable2.badge_silver_have
        level >= 4 -> Drawable2.badge_gold_hava
        else -> Drawable2.badge_cuprum_have
    }
    // Used only for the percentage tag shown when unlocked: its background, border gradient and
    // text color.
    val glowColor = when {
        level == 3 -> Color(0xFF002266).copy(alpha = 0.4f)
        level >= 4 -> Color(0xFF8C4600).copy(alpha = 0.6f)
        else -> Color(0xFF4A1300).copy(alpha = 0.5f)
    }
    val levelNameColor = when {
        level == 3 -> Color(0xFF637699)
        level >= 4 -> Color(0xFFCC8500)
        else -> Color(0xFFBA6B49)
    }
    val buttonColor = when {
        level == 3 -> Color(0xFF355188)
        level >= 4 -> Color(0xFF995C00)
        else -> Color(0xFF954421)
    }

    // Keyed on Unit, so the exposure event is tracked once each time the dialog enters
    // composition, not on recomposition.
    LaunchedEffect(Unit) {
        // If lastPageInfo returns null, the safe call puts a null page value into the event map.
        val lastPage = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track(
            "function_popup_expose",
            mutableMapOf(
                "popup_type" to "medal_intro",
                "page" to lastPage?.get("page"),
            ),
        )
    }

    // Outside taps do not dismiss through the platform; the full-screen scrim below handles them
    // instead. The default width is disabled so the content can fill the screen, and
    // decorFitsSystemWindows false lets it draw behind the system bars. A back press still reaches
    // onDismiss through onDismissRequest.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // Inside Dialog content the view's parent is expected to provide the dialog window. The
        // safe cast yields null otherwise, and the effect then changes nothing.
        val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window
        // Keyed on the window, so a different window disposes the old effect and re-saves values
        // for the new one.
        DisposableEffect(dialogWindow) {
            val window = dialogWindow ?: return@DisposableEffect NoOpDisposable()
            // 保存原始值
            val oldStatusBarColor = window.statusBarColor
            val oldNavigationBarColor = window.navigationBarColor
            val oldDimAmount = window.attributes.dimAmount
            // Infix `and` binds tighter than `!=`, so this is (flags and FLAG_DIM_BEHIND) != 0,
            // which is true only when the dim flag was set.
            val oldDimBehind = window.attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0
            val oldIsAppearanceLight = WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars
            val oldLightNavBars = WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars
            // isNavigationBarContrastEnforced exists only from API 29 (Q). Below that the saved
            // value is null.
            val oldContrastEnforced = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced
            } else null

            // 设置沉浸式
            window.statusBarColor = android.graphics.Color.TRANSPARENT
            window.navigationBarColor = android.graphics.Color.TRANSPARENT
            // Clearing the dim flag and zeroing the dim amount removes the platform dim. The scrim
            // Box below supplies the darkening instead.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0f)
            // false requests light bar icons, which stay readable over the dark scrim and
            // transparent bars.
            WindowCompat.getInsetsController(window, window.decorView).apply {
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }

            // Same API 29 guard as the save step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced = false
            }

            // Returned as the effect's dispose result, so it runs when the dialog leaves
            // composition or dialogWindow changes. The arguments follow the constructor's order
            // (contrast before the two appearance flags), not the save order, so keep that order
            // when editing.
            WindowStyleRestorer(
                window,
                oldStatusBarColor,
                oldNavigationBarColor,
                oldDimAmount,
                oldDimBehind,
                oldContrastEnforced,
                oldIsAppearanceLight,
                oldLightNavBars,
            )
        }
        // The full-screen scrim calls onDismiss on tap with no ripple. It does not launch the
        // close coroutine the close button uses.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(Color2.color_0x80000000))
                .clickable(
                    remember { MutableInteractionSource() },
                    indication = null
                ) { onDismiss() },
            contentAlignment = Alignment.Center,
        ) {
            // Stacks the card, a 20dp gap and the close button, centered on screen.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // 弹窗容器
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = horizontalPadding)
                        .height(333.dp)
                        .background(
                            Brush.verticalGradient(
                                colors = bgAnimaGradient,
                            ),
                            RoundedCornerShape(24.dp),
                        ),
                ) {
                    // 模糊发光层
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .size(100.dp)
                            .blur(50.dp, BlurredEdgeTreatment.Unbounded)
                            .background(accentColor, CircleShape),
                    )
                    // 徽章图标
                    Image(
                        painter = painterResource(badgeRes),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .offset(y = (-54).dp)
                            .size(140.dp),
                        contentScale = ContentScale.Fit,
                    )

                    // Only obtained levels get the top-end percentage tag. For example, gold with
                    // obtainedPercent 2 shows 2 in its text.
                    if (isUnlocked) {
                        // "前x%获得" 标签
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(y = 54.dp)
                                .size(width = 78.dp, height = 25.dp)
                                .background(
                                    glowColor.copy(alpha = 0.05f),
                                    RoundedCornerShape(topStart = 28.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 28.dp),
                                )
                                .border(
                                    width = 0.5.dp,
                                    brush = Brush.verticalGradient(
                                        colors = listOf(glowColor.copy(0.05f), glowColor.copy(0.1f)),
                                    ),
                                    shape = RoundedCornerShape(topStart = 28.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 28.dp),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                text = "前${levelInfo.obtainedPercent}%获得",
                                color = glowColor.copy(alpha = 0.9f),
                                fontSize = with(density) { 12.dp.toSp() },
                                textAlign = TextAlign.Center,
                            )
                        }
                    }

                    // 文字内容区域
                    LevelUpInfoText(
                        levelInfo = levelInfo,
                        isUnlocked = isUnlocked,
                        levelTextColor = levelNameColor,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .offset(y = if (isUnlocked) 116.dp else 118.dp),
                    )

                    // 底部按钮区
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .offset(y = (-35).dp)
                            .size(width = 196.dp, height = 48.dp)
                            .background(color = buttonColor, shape = RoundedCornerShape(100.dp))
                            .clickable(remember { MutableInteractionSource() }, indication = null) {
                                // onDismiss is handed to ConfirmPopupCoroutine together with
                                // context instead of being called here, so any dismissal on
                                // confirm happens inside that launched block.
                                scope.launch(block = ConfirmPopupCoroutine(context, onDismiss))
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The label switches with isUnlocked, matching the two cases listed in the
                        // function's KDoc.
                        Text(
                            text = if (isUnlocked) "去查看" else "查看我的等级",
                            color = Color.White,
                            fontSize = with(density) { 16.dp.toSp() },
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                // 关闭按钮
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(Color.Black.copy(alpha = 0.4f), CircleShape)
                        .border(1.dp, Color.White.copy(alpha = 0.5f), CircleShape)
                        .clickable(remember { MutableInteractionSource() }, indication = null) {
                            // launch returns at once, so onDismiss below runs without waiting for
                            // ClosePopupCoroutine.
                            scope.launch(block = ClosePopupCoroutine())
                            onDismiss()
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(Drawable2.ic_close),
                        contentDescription = "close",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    }
}

/**
 * Same title and description layout as LevelInfoText, but tinted with levelTextColor and with the
 * leaves recolored. Unlocked adds a greeting line on top and omits the requirement; locked appends
 * the requirement from levelUnlockText.
 */
@Composable
private fun LevelUpInfoText(
    levelInfo: LevelInfo,
    isUnlocked: Boolean,
    levelTextColor: Color,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // The description and requirement lines use the level color at 80% alpha.
    val secondaryColor = levelTextColor.copy(alpha = 0.8f)
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (isUnlocked) {
            Text(
                text = "恭喜你成为",
                color = levelTextColor,
                fontSize = with(density) { 20.dp.toSp() },
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(2.dp))
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The leaf bitmap is recolored through applyGradientOverlay so it matches the level
            // text color.
            Image(
                painter = painterResource(Drawable2.leaf_left),
                contentDescription = null,
                modifier = Modifier.height(20.dp).applyGradientOverlay(levelTextColor),
            )
            Text(
                text = "围观达人",
                color = levelTextColor,
                fontSize = with(density) { 24.dp.toSp() },
                fontWeight = FontWeight.Bold,
            )
            Box(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .width(1.dp)
                    .height(20.dp)
                    .background(levelTextColor.copy(alpha = 0.4f)),
            )
            Text(
                text = levelInfo.name,
                color = levelTextColor,
                fontSize = with(density) { 24.dp.toSp() },
                fontWeight = FontWeight.Bold,
            )
            Image(
                painter = painterResource(Drawable2.leaf_right),
                contentDescription = null,
                modifier = Modifier.height(20.dp).applyGradientOverlay(levelTextColor),
            )
        }
        // Locked layouts use 8dp here and another 8dp before the requirement line. Unlocked
        // layouts have no requirement line and use 18dp.
        Spacer(modifier = Modifier.height(if (!isUnlocked) 8.dp else 18.dp))
        Text(
            text = if (isUnlocked) "奖励活跃参与观看、评论等互动的用户" else levelInfo.desc,
            color = secondaryColor,
            fontSize = with(density) { 14.dp.toSp() },
            textAlign = TextAlign.Center,
        )
        if (!isUnlocked) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = levelUnlockText(levelInfo),
                color = secondaryColor,
                fontSize = with(density) { 14.dp.toSp() },
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun LevelUpAnimationScreenNotObtainedPreview() {
    LevelUpAnimationScreen(
        level = 2,
        isUnlocked = false,
        onDismiss = {},
    )
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun LevelUpAnimationScreenObtainedPreview() {
    LevelUpAnimationScreen(
        level = 4,
        isUnlocked = true,
        onDismiss = {},
    )
}

@Preview(backgroundColor = 0xFF2A1810, name = "白银页-已解锁", showBackground = true)
@Composable
private fun SilverPagePreview() {
    LevelPagePreviewContent(
        levelInfo = LEVELS[1],
        isUnlocked = true,
    )
}

@Preview(backgroundColor = 0xFF2A1810, name = "青铜页-未解锁", showBackground = true)
@Composable
private fun BronzePagePreview() {
    LevelPagePreviewContent(
        levelInfo = LEVELS[0],
        isUnlocked = false,                  // 未解锁状态
    )
}

@Preview(backgroundColor = 0xFF2A1810, name = "青铜页-已解锁", showBackground = true)
@Composable
private fun BronzePageUnlockedPreview() {
    LevelPagePreviewContent(
        levelInfo = LEVELS[0],
        isUnlocked = true,                   // 已解锁状态
    )
}

@Preview(backgroundColor = 0xFF2A1810, name = "黄金页-已解锁", showBackground = true)
@Composable
private fun GoldPagePreview() {
    LevelPagePreviewContent(
        levelInfo = LEVELS[2],
        isUnlocked = true,                   // 已解锁状态
    )
}

@Preview(backgroundColor = 0xFFF5F5F5, showBackground = false, name = "整页-未解锁")
@Composable
private fun UserLevelScreenPreview() {
    // userLevel defaults to 3, so the unlocked preview shows bronze and silver as reached and gold
    // as not.
    UserLevelScreen(
        isUnlocked = false,
        onBackPress = {},
    )
}

@Preview(backgroundColor = 0xFFF5F5F5, showBackground = false, name = "整页-已解锁")
@Composable
private fun UserLevelScreenUnlockedPreview() {
    UserLevelScreen(
        isUnlocked = true,
        onBackPress = {},
    )
}

/**
 * Composable only because it reads LocalInspectionMode. Outside inspection mode it looks up the
 * first remote-config entry with the same level. A null list, no matching entry or a null minExp
 * falls back to levelInfo.unlockText; otherwise minExp is converted with toInt(), so an entry with
 * level 3 and minExp 12000 puts 12000 into the formatted text.
 */
@Composable
private fun levelUnlockText(levelInfo: LevelInfo): String {
    // The configured minimum growth value is skipped in inspection mode
    val minExp = if (!LocalInspectionMode.current) {
        // The safe calls make a missing list or a missing entry produce null, which leads to the
        // static fallback.
        RemoteConfigManager.instance.levelExpInfoList?.firstOrNull { it.level == levelInfo.level }?.minExp
    } else {
        null
    }
    return if (minExp == null) {
        levelInfo.unlockText
    } else {
        "成长值满${minExp.toInt()}可解锁"
    }
}

/**
 * Recolors whatever this modifier draws with a vertical gradient, from the given color at 60%
 * alpha at the top to full color at the bottom, keeping the content's shape.
 */
private fun Modifier.applyGradientOverlay(color: Color): Modifier {
    val colorPrimary = color
    val colorAlpha6 = colorPrimary.copy(alpha = 0.6f)
    return this
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithCache {
            // Built inside drawWithCache, so the brush is reused across draws until the size or a
            // state the block reads changes.
            val brush = Brush.verticalGradient(listOf(colorAlpha6, colorPrimary))
            onDrawWithContent {
                drawContent()
                // SrcIn keeps the gradient only where the image already has pixels. The offscreen
                // compositing strategy set above makes that blend act on this layer alone and not
                // on whatever lies behind it.
                drawRect(brush, blendMode = BlendMode.SrcIn)
            }
        }
}
