/*
 * Builds the mine page's user header and the banner pager beneath it. UserActionBar shows the
 * avatar, the name with audit tags or a legacy badge, and the follow, fan and like counts or a
 * login prompt. When logged in, it collects activity banners, an identity-level card and a creator
 * entry into a list of IdentifyAction for NewUserBanner. NewUserBanner auto-scrolls that list,
 * reports exposures, refreshes images after connectivity events and draws dot indicators.
 * NewUserBannerPage picks a layout for each item. Each banner click helper receives 1 -
 * expandProgress and ignores taps below 0.9. levelStyle gives IdentifyLevelBanner its colours and
 * badges, and the helpers at the end handle login, audit gating and navigation.
 */
package app.mine.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.collect.ThemeLocals
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2 as RankDrawables
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.UserPageBannerConfig
import com.torrerex.storyline.biz_account.presentation.screen.AccountActivity
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.torrerex.storyline.biz_mainpage.main.actor.FollowActorsActivity
import com.torrerex.storyline.biz_mainpage.main.level.UserLevelActivity
import comment.ui.BadgeIcon
import com.torrerex.storyline.biz_account.util.AccountManager
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.pow
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Identity-level card: a gradient background and border from levelStyle, a title that changes once
 * the level reaches 2, a tier tag drawn on a native canvas, a growth line with a progress bar, and
 * the tier badge with its shadow. isHonor, which receives the pager's compact flag, fixes the
 * width at 392dp instead of filling the parent.
 */
@Composable
private fun IdentifyLevelBanner(
    isHonor: Boolean = false,
    userInfo: UserInfo?,
    onClick: () -> Unit,
) {
    val density = LocalDensity.current
    // A null user or level counts as level 1, which gives the bronze-style set and the locked
    // state.
    val style = levelStyle(userInfo?.identifyLevel ?: 1)
    val isUnlocked = (userInfo?.identifyLevel ?: 1) >= 2
    val currentExp = userInfo?.identifyExp ?: 0
    val nextExp = userInfo?.identifyLevelUpNeed ?: 0
    // Total is the current value plus the amount still needed. For example, 30 + 70 = 100 gives a
    // progress of 0.3; if both are 0, progress stays 0 and no division happens.
    val totalExp = currentExp + nextExp
    val progress = if (totalExp > 0) (currentExp.toFloat() / totalExp.toFloat()).coerceIn(0f, 1f) else 0f
    // When AppHelper.isAE() is true, the badge area sits 24dp in from the end instead of 4dp.
    val badgeRightPadding = if(AppHelper.isAE()) 24.dp else 4.dp

    Box(
        modifier = Modifier
            .then(if (isHonor) Modifier.width(392.dp) else Modifier.fillMaxWidth())
            .height(80.dp)
            .clickable { onClick.invoke() }
    ) {
        // Offset.Infinite as the end point makes the gradient run from the top-left to the
        // bottom-right of whatever size the card takes.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            style.gradientEnd,
                            style.gradientStart,
                        ),
                        start = Offset.Zero,
                        end = Offset.Infinite,
                    ),
                    shape = RoundedCornerShape(8.dp),
                )
                .border(0.34.dp, style.borderColor, RoundedCornerShape(8.dp))
        )

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = if (isUnlocked) "围观达人" else "即将成为围观达人",
                        color = style.titleColor,
                        fontSize = with(density) { 16.dp.toSp() },
                        fontWeight = FontWeight.SemiBold,
                    )
                    if (isUnlocked) {
                        Spacer(modifier = Modifier.width(4.dp))
                        // The native Paint is remembered per tag colour and density, so it is
                        // rebuilt only when those change. Its 12dp text size is converted to
                        // pixels and its alignment is centred.
                        val paint = remember(style.levelTagTextColor, density) {
                            android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                                color = style.levelTagTextColor.toArgb()
                                textAlign = android.graphics.Paint.Align.CENTER
                                typeface = android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.NORMAL)
                                textSize = with(density) { 12.dp.toPx() }
                            }
                        }
                        Box(
                            modifier = Modifier
                                .size(34.dp,17.dp)
                                .background(style.levelTagBgColor, RoundedCornerShape(6.dp))
                                .border(0.5.dp, style.levelTagBorderColor, RoundedCornerShape(6.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            // The tier tag text is drawn on the native canvas through
                            // drawCenteredText, centred inside the 34x17dp tag.
                            Canvas(modifier = Modifier.fillMaxSize()) {
                                drawIntoCanvas {
                                    it.nativeCanvas.apply {
                                        drawCenteredText(paint, style, this@Canvas)
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    Text(
                        text = "成长值 ",
                        color = style.titleColor,
                        fontSize = with(density) { 14.dp.toSp() },
                    )
                    Text(
                        text = currentExp.toString(),
                        color = style.titleColor,
                        fontSize = with(density) { 14.dp.toSp() },
                    )
                    // The total is shown at half alpha after the current value, for example "30"
                    // then "/100".
                    Text(
                        text = "/$totalExp",
                        color = style.titleColor.copy(alpha = 0.5f),
                        fontSize = with(density) { 14.dp.toSp() },
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(style.titleColor.copy(alpha = 0.15f))
                ) {
                    // fillMaxWidth(progress) makes the filled bar that fraction of the track; 0.3
                    // fills 30%.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(3.dp))
                            .background(style.titleColor)
                    )
                }
            }
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = badgeRightPadding)
                    .size(117.dp, 74.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // While the level is below 2, a tinted lock tag appears 19dp above the badge
                // area's centre line.
                if (!isUnlocked) {
                    Box(
                        modifier = Modifier
                            .offset(y = (-19).dp)
                            .size(width = 58.dp, height = 19.dp)
                            .background(
                                color = style.titleColor.copy(alpha = 0.12f),
                                shape = RoundedCornerShape(6.dp)
                            )
                            .padding(start = 6.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            text = "未解锁",
                            color = style.titleColor,
                            fontSize = with(density) { 12.dp.toSp() },
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
                // The badge shadow is pushed 78dp right and 23dp down from the badge area's
                // top-start corner.
                Image(
                    painter = painterResource(id = style.badgeShadowRes),
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .size(75.dp, 35.dp)
                        .offset(x = 78.dp, y = 23.dp)
                )
                // The 74dp badge is aligned top-end and shifted 19dp upward within its 117x74dp
                // area.
                Image(
                    painter = painterResource(id = style.badgeRes),
                    contentDescription = null,
                    modifier = Modifier
                        .size(74.dp)
                        .align(Alignment.TopEnd)
                        .offset(y = (-19).dp)
                )
            }
        }
    }
}


/**
 * 用户信息操作栏
 */
@Composable
fun UserActionBar(
    info: UserInfo?,
    loginLoading: MutableState<Boolean>, 
    isLoggedIn: Boolean,
    showBannerBannerList: List<UserPageBannerConfig>,
    currentTabVisibility: MutableState<Boolean>,
    expandProgress: Float,
    isDark: Boolean = ThemeLocals.ThemeLocal.current,
    showIdentifyLevel: Boolean = LocalInspectionMode.current ||
        RemoteConfigManager.instance.isShowIdentifyLevel(),
    onBoxWidthChanged: ((Dp) -> Unit)? = {}
) {
    // isDark and showIdentifyLevel default to the theme local and to preview-or-remote-config at
    // the call site. The column below moves up by 100dp times expandProgress. Its alpha stays 1 up
    // to 0.45 and then becomes (1 - p) / 0.55; for example, 0.725 gives 0.5 and 1 gives 0.
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // Four text colours, for name, secondary, count value and count label, each animate between
    // their dark and light resources over 450 ms.
    val primaryTextColor by animateColorAsState(
        targetValue = if (isDark) colorResource(res.R.color.color_0xF2FFFFFF) else Color.Black,
        animationSpec = tween(450),
        label = "mineUserPrimaryText"
    )
    val secondaryTextColor by animateColorAsState(
        targetValue = colorResource(if (isDark) res.R.color.color_0x80FFFFFF else res.R.color.color_0x99000000),
        animationSpec = tween(450),
        label = "mineUserSecondaryText"
    )
    val valueTextColor by animateColorAsState(
        targetValue = colorResource(if (isDark) res.R.color.color_0xCCFFFFFF else res.R.color.color_0xCC000000),
        animationSpec = tween(450),
        label = "mineUserActionValueText"
    )
    val labelTextColor by animateColorAsState(
        targetValue = colorResource(if (isDark) res.R.color.color_0x80FFFFFF else res.R.color.color_0x66000000),
        animationSpec = tween(450),
        label = "mineUserActionLabelText"
    )

    // 保存上一次测量的宽度
    var lastMeasuredWidth by remember(isLoggedIn) { 
        // The starting width is 190dp when logged in and 102dp otherwise. The remember is keyed on
        // isLoggedIn, so a login change resets it until the next size report replaces it.
        mutableStateOf(
            if (isLoggedIn) 
                190.dp
            else
                102.dp
        ) 
    }

    // 外层容器：应用透明度和距离动效
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { size ->
                // 计算当前宽度
                val widthDp = with(density) { size.width.toDp() }
                // 更新上一次的宽度
                lastMeasuredWidth = widthDp
                // 通知外部宽度变化
                onBoxWidthChanged?.invoke(widthDp)
            }
            .graphicsLayer {
                // 距离动效：滚动时整体向上平移
                translationY = -100.dp.toPx() * expandProgress
                // 透明度动效：45% 以后开始消失
                alpha = if (expandProgress > 0.45f) (1f - expandProgress) / 0.55f else 1f
            }
    ) {
        // 用户信息和操作栏
        Row(
            modifier = Modifier
                .heightIn(min = 84.dp)
                .fillMaxWidth()
                .padding(start = 11.dp, end = 11.dp)
                .clickable(interactionSource = null, indication = null) {
                    // The bar is shown while expandProgress is 0, so the gate gets the shown share.
                    handleAuditGate(1f - expandProgress, info, context, scope)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左侧：头像
            Box(
                modifier = Modifier
                    .size(78.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // 头像
                // 判断当前头像的审核状态，若为审核中状态，则使用新头像作为展示内容
                val avatarAuditStatus = info?.avatarAuditStatus
                // While the avatar is under review (status 0), the pending new avatar is shown;
                // otherwise the current one is. A null info yields null.
                val avatarUrl = if (info != null && avatarAuditStatus != null && avatarAuditStatus == 0)
                    info.newAvatarUrl
                else
                    info?.avatarUrl
                // A null or empty URL falls back to the bundled smile drawable chosen by the
                // theme.
                if (!avatarUrl.isNullOrEmpty()) {
                    AsyncImage(
                        model = avatarUrl,
                        contentDescription = "User Avatar",
                        modifier = Modifier
                            .size(60.dp)
                            .align(Alignment.Center)
                            .clip(CircleShape)
                            .border(0.5.dp, colorResource(res.R.color.color_0x0F000000), CircleShape),
                        contentScale = ContentScale.Crop,
                        alignment = Alignment.Center
                    )
                } else {
                    Image(
                        painter = painterResource(
                            if (isDark) res.R.drawable.ic_user_smile_dark else res.R.drawable.ic_user_smile
                        ),
                        contentDescription = "User Avatar",
                        modifier = Modifier
                            .size(60.dp)
                            .align(Alignment.Center)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop,
                        alignment = Alignment.Center,
                    )
                }
                // The frame is loaded only when identity levels are off. It covers the full 78dp
                // box around the 60dp avatar, with an empty model when info or its frame is null.
                if (!showIdentifyLevel) {
                    // 头像框
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(info?.let {
                                it.avatarFrame ?: ""
                            } ?: "")
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build(),
                        contentDescription = "icon",
                        modifier = Modifier
                            .size(78.dp) // 明确统一尺寸
                            .align(Alignment.Center),
                        contentScale = ContentScale.FillBounds,
                        alignment = Alignment.Center
                    )
                }
                // 角标
                val identifyType = info?.identifyType
                // Verified users, those with identifyType 1, get a 17dp white-ringed logo at the
                // bottom-end.
                if (info != null &&
                    identifyType != null &&
                    identifyType == 1
                ) {
                    Image(
                        painter = painterResource(res.R.drawable.v_logo),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(end = 8.dp, bottom = 8.dp)
                            .size(17.dp)
                            .border(BorderStroke(1.dp, Color.White), CircleShape)
                            .align(Alignment.BottomEnd),
                        contentScale = ContentScale.Inside
                    )
                }
            }
            Column(
                modifier = Modifier
                    .padding(start = 3.dp)
                    .weight(1f)
                    .heightIn(min = 84.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ){
                // 用户名和等级
                Row(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 用户名：判断当前昵称的审核状态，若为审核中状态，则使用新昵称作为展示内容
                    val nameAuditStatus = info?.nameAuditStatus
                    // The same review rule applies to the name: status 0 shows the pending new
                    // name.
                    val userName = if (info != null && nameAuditStatus != null && nameAuditStatus == 0)
                        info.newUserName
                    else
                        info?.userName
                    val identifyLevel = info?.identifyLevel
                    val nameTextColor =
                        // 如果是展示身份等级，则根据等级设置昵称颜色
                        if (showIdentifyLevel) {
                            // Levels 2 and 3 and the range 4 and up each choose a dark/light pair;
                            // any other or null level uses the animated primary colour.
                            if (identifyLevel == 2) {
                                Color(if (isDark) 0xFFED8B61 else 0xFF954421)
                            } else if (identifyLevel == 3) {
                                Color(if (isDark) 0xFFA3BEF0 else 0xFF424F66)
                            } else if (identifyLevel in 4..Int.MAX_VALUE) {
                                Color(if (isDark) 0xFFF2C874 else 0xFF996600)
                            } else primaryTextColor
                        }
                    // 否则不区分颜色
                        else primaryTextColor
                    // 昵称、资料或头像任一处于审核中
                    val isReviewing = nameAuditStatus == 0 ||
                        info?.infoAuditStatus == 0 ||
                        info?.avatarAuditStatus == 0
                    // 昵称、资料或头像任一审核未通过
                    val isNoPass = nameAuditStatus == -1 ||
                        info?.infoAuditStatus == -1 ||
                        info?.avatarAuditStatus == -1
                    // The legacy badge shows only with identity levels off, nothing under review
                    // or rejected, and both a badge id and a logo name present. The non-null
                    // badgeId check also proves that info is non-null.
                    val showLegacyBadge = !showIdentifyLevel &&
                        !isReviewing &&
                        !isNoPass &&
                        info?.badgeId != null &&
                        info.badgeLogoNameStr != null
                    val badgeLogoName = info?.badgeLogoNameStr
                    // Logo names starting with "skilledPerson" get an 111dp placeholder, and all
                    // others get 100dp.
                    val longSkilledBadge = info != null &&
                        badgeLogoName != null &&
                        badgeLogoName.startsWith("skilledPerson")
                    val legacyBadgeWidth =
                        if (longSkilledBadge) 111.dp
                        else 100.dp
                    val displayName = userName ?: stringResource(res.R.string.text_not_login)
                    // With the badge, the name is followed by an inline-content slot keyed
                    // "legacyBadge"; otherwise it is plain text.
                    val annotatedUserName = if (showLegacyBadge) {
                        buildAnnotatedString {
                            append(displayName)
                            appendInlineContent("legacyBadge")
                        }
                    } else AnnotatedString(displayName)
                    // The placeholder size is converted from dp to sp so it matches the dp-based
                    // layout. info!! cannot fail here because this map is built only when
                    // showLegacyBadge is true.
                    val inlineContent = if (showLegacyBadge) mapOf(
                        "legacyBadge" to InlineTextContent(
                            placeholder = Placeholder(
                                width = with(density) { legacyBadgeWidth.toSp() },
                                height = with(density) { 16.dp.toSp() },
                                placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                            )
                        ) {
                            UserActionBarBadge(info!!, "")
                        }
                    ) else emptyMap()

                    // weight with fill = false lets a short name hug the audit tag while a long
                    // one wraps within the remaining width. When AppHelper.isEnabled() is false,
                    // sizes shrink by 1.16: 18dp becomes about 15.5dp and the 24dp line height
                    // about 20.7dp.
                    Text(
                        text = annotatedUserName,
                        modifier = Modifier.weight(1f, fill = false),
                        softWrap = true,
                        color = nameTextColor,
                        fontSize = with(density){ (18.dp.value / (if(AppHelper.isEnabled()) 1f else 1.16f)).dp.toSp() },
                        fontWeight = FontWeight.Medium,
                        minLines = 1,
                        lineHeight = with(density){ (24.dp.value / (if(AppHelper.isEnabled()) 1f else 1.16f)).dp.toSp() },
                        inlineContent = inlineContent
                    )
                    // 添加审核标签
                    if (isReviewing || isNoPass) {
                        // 状态标签
                        Spacer(modifier = Modifier.width(4.dp))
                        // If a field is under review and another is rejected, the under-review
                        // text wins because that branch is tested first.
                        val auditStatusText = when {
                            isReviewing -> "审核中"
                            else -> "审核未通过"
                        }
                        // Under review uses a muted theme colour, and rejection uses the red
                        // colour resource.
                        val auditStatusColor = when {
                            isReviewing -> colorResource(
                                if (isDark) res.R.color.color_0x99FFFFFF
                                else res.R.color.color_0x66000000
                            )

                            else -> colorResource(res.R.color.color_0xFFFA382E)
                        }
                        val auditStatusBorderColor = when {
                            isReviewing ->
                                if (isDark) Color.White.copy(alpha = 0.12f)
                                else colorResource(res.R.color.color_0x1F000000)

                            else -> colorResource(res.R.color.color_0x4DFA382E)
                        }
                        Text(
                            text = auditStatusText,
                            modifier = Modifier
                                .border(
                                    width = 0.74.dp,
                                    color = auditStatusBorderColor,
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .padding(horizontal = 4.dp),
                            color = auditStatusColor,
                            fontSize = with(density){12.dp.toSp()},
                            lineHeight = with(density){16.dp.toSp()},
                            maxLines = 1
                        )
                    }
                }
                Row(
                    modifier = Modifier.padding(top = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 关注、粉丝、获赞（仅在登录后显示）
                    if (info != null) {
                        // Tapping the follow count opens the follow-actors screen with type 1.
                        Row(
                            modifier = Modifier.clickable(interactionSource = null, indication = null) {
                                openFollowActorsFirst(context)
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = (info?.followCount ?: 0).toString() ,
                                color = valueTextColor,
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()},
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                text = " 关注",
                                color = labelTextColor,
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()},
                                fontWeight = FontWeight(380)
                            )
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                        Row(
                            modifier = Modifier.clickable(interactionSource = null, indication = null) {
                                // Tapping the fan count opens the same screen with type 2.
                                openFollowActorsSecond(context)
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Counts above 0 go through FormatUtils.formatToWanNoUnit; 0,
                            // negatives and null all show "0".
                            Text(
                                text =
                                    if ((info?.fansCount ?: 0) > 0) {
                                        FormatUtils.formatToWanNoUnit((info?.fansCount ?: 0))
                                    } else "0",
                                color = valueTextColor,
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()},
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                text = " 粉丝",
                                color = labelTextColor,
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()}
                            )
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                        Row(
                            modifier = Modifier.clickable(interactionSource = null, indication = null) {
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = if ((info?.likeCount ?: 0) > 0) {
                                    FormatUtils.formatToWanNoUnit((info?.likeCount ?: 0))
                                } else "0",
                                color = valueTextColor,
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()},
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                text = " 获赞",
                                color = labelTextColor,
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()}
                            )
                        }
                    } else {
                        // With no user info, tapping the unlock prompt may start login through
                        // launchUserInfoRefresh.
                        Row(
                            modifier = Modifier.clickable(interactionSource = null, indication = null) {
                                launchUserInfoRefresh(scope, context)
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(res.R.string.text_unlock_more_info),
                                color = secondaryTextColor,
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()},
                                maxLines = 1,
                                minLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
            // The login button appears only without user info. Its tap toggles loginLoading around
            // the login call.
            if (info == null) {
                Box(
                    modifier = Modifier
                        .height(36.dp)
                        .background(
                            color = colorResource(res.R.color.color_0xFFFF002B),
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(vertical = 8.dp, horizontal = 16.dp)
                        .clickable(interactionSource = null, indication = null) {
                            launchUserInfoRefreshWithState(scope, loginLoading, context)
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = stringResource(res.R.string.text_to_login),
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = with(density){14.dp.toSp()},
                        lineHeight = with(density){19.dp.toSp()},
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
        // 轮播 Banner
        if (isLoggedIn) {
            Spacer(modifier = Modifier.height(9.dp))
            // Rebuilt only when the banner configs, info or identity flag change. The order is
            // activity banners first, then the level card, then the creator entry. For example,
            // two configs with both flags on give four pages, with the level card at index 2.
            val bannerList = remember(showBannerBannerList, info, showIdentifyLevel) {
                buildList<IdentifyAction> {
                    showBannerBannerList.mapTo(this, IdentifyAction::ActivityBanner)
                    // 展示等级功能开启时，展示用户等级 Banner
                    if (showIdentifyLevel && info != null) {
                        add(IdentifyAction.Identify(info))
                    }
                    // 远程配置开启时，展示自媒体CP入口
                    if (RemoteConfigManager.instance.isShowCpEntry) {
                        add(IdentifyAction.Creator(""))
                    }
                }
            }
            // padding receives 1 - expandProgress, so banner taps register only while the header
            // is nearly fully shown. compact comes from AppHelper.isSquareScreen().
            NewUserBanner(
                context = context,
                padding = 1f - expandProgress,
                banners = bannerList,
                isVisible = currentTabVisibility,
                compact = AppHelper.isSquareScreen()
            )
        } else {
            // Logged-out users get a fixed 20dp gap instead of banners.
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

/**
 * 用户信息刷新
 */
private fun launchUserInfoRefresh(
    scope: CoroutineScope,
    context: Context
) {
    // Login is only triggered when no user info is cached; with info present the tap does nothing.
    scope.launch {
        val info = AccountManager.getUserInfo()
        if (info == null) {
            AccountManager.login(context)
        }
    }
}

/**
 * 用户信息刷新
 */
private fun launchUserInfoRefreshWithState(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    context: Context
) {
    // loading is true while user info is fetched and login is called, and it returns to false
    // after AccountManager.login returns.
    scope.launch {
        loading.value = true
        val state = CompletableDeferred<Boolean>()
        val info = AccountManager.getUserInfo()
        if (info == null) {
            AccountManager.login(context)
        }
        loading.value = false
        state.complete(true)
    }
}

// New-user banner: an auto-scrolling pager of banners with exposure tracking and page indicators.
@Composable
private fun NewUserBanner(
    context: Context,
    padding: Float,
    banners: List<IdentifyAction>,
    isVisible: MutableState<Boolean>,
    compact: Boolean = false,
) {
    // Banner pager; it returns before creating any state when the list is empty, so its remembered
    // state starts over once banners appear again.
    val scope = rememberCoroutineScope()
    val isPreview = LocalInspectionMode.current
    // 没有banner时不展示
    if (banners.isEmpty()) {
        return
    }
    val refreshVersion = remember { mutableIntStateOf(0) }

    DisposableEffect(Unit) {
        // Registers BannerConnectivityObserver with the version counter. The returned disposable
        // ends the observation when the banner leaves composition.
        return@DisposableEffect observeNetworkConnectivity(refreshVersion)
    }
    // Reading intValue here subscribes this composable to version changes, which rebuild the image
    // requests below.
    val currentVersion = refreshVersion.intValue

    // One request per item, with null for non-activity items so that indexes match the banner
    // list. After a version bump the disk cache key gets a suffix; for example, version 2 turns
    // the URL into "url_r2", so the image is fetched again rather than served from the older
    // entry.
    val bannerImages = remember(banners, currentVersion) {
        banners.map { item ->
            if (item is IdentifyAction.ActivityBanner) {
                val url = item.config.imageUrl
                ImageRequest.Builder(context)
                    .data(url).diskCachePolicy(CachePolicy.ENABLED)
                    .diskCacheKey(if (refreshVersion.intValue > 0) "${url}_r${refreshVersion.intValue}" else url)
                    .build()
            } else null
        }
    }
    // The page count lambda reads the current list size, so the pager follows list changes.
    val pagerState = rememberPagerState(
        initialPage = 0,
        initialPageOffsetFraction = 0f,
        pageCount = {
            getListSize(banners)
        }
    )
    var bannerExposed = remember { mutableStateOf(false) }
    val currentBanners = rememberUpdatedState(banners)

    // Restarts when visibility or the pager state changes. A fresh exposed-page set and a last
    // settled page seeded with the current one go to BannerExposureCollector, which receives the
    // settled page paired with the latest banner list.
    LaunchedEffect(isVisible.value, pagerState) {
        if (isPreview || !isVisible.value) return@LaunchedEffect

        // 按停留页上报 banner 曝光
        val exposedPages = LinkedHashSet<String>()
        val lastSettledPage = AtomicReference<Int?>()
        lastSettledPage.set(pagerState.settledPage)

        snapshotFlow { pagerState.settledPage to currentBanners.value }
            .collect(BannerExposureCollector(exposedPages, bannerExposed, lastSettledPage))
    }

    // 自动滚动
    LaunchedEffect(isVisible.value, banners.size) {
        // Auto-scroll runs only outside previews, while visible and with more than one banner. The
        // remote interval is in seconds, so 3 becomes 3000 ms.
        if (!isPreview && isVisible.value && banners.size > 1) {
            delay(RemoteConfigManager.instance.bannerAutoScrollInterval * 1000L)

            while (isVisible.value) {
                // The next page wraps around; with 3 banners, page 2 moves to page 0.
                val nextPage = (pagerState.currentPage + 1) % banners.size
                // 标记为自动触发
                bannerExposed.value = true
                pagerState.animateScrollToPage(nextPage)
                // Visibility is checked again after the animation so that a hidden banner does not
                // wait another interval.
                if (!isVisible.value) break
                delay(RemoteConfigManager.instance.bannerAutoScrollInterval * 1000L)
            }
        }
    }
    val contentAlign = Alignment.TopStart
    val columnAlign = Alignment.CenterHorizontally
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = columnAlign
    ) {
        Box(
            modifier = Modifier.height(80.dp),
            contentAlignment = contentAlign
        ) {
            val bannerWidth = 360.dp
            // In compact mode each page is fixed at 392dp, the 360dp banner plus 32dp; otherwise
            // pages fill the width inside 16dp side padding, with 10dp between pages.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                pageSize = if (compact) PageSize.Fixed(bannerWidth + 32.dp) else PageSize.Fill,
                pageSpacing = 10.dp,
            ) { page ->
                NewUserBannerPage(
                    bannerPage = banners,
                    detect = compact,
                    scale = padding,
                    context = context,
                    bannerJob = scope,
                    imagePages = bannerImages,
                    pagerState = this@HorizontalPager,
                    index = page
                )
            }


        }

        // Dot indicators appear only in non-compact mode with two or more banners, and the dot at
        // currentPage uses the active colour.
        if (!compact && banners.size > 1) {
            val isDarkMode = ThemeLocals.ThemeLocal.current
            val indicatorActiveColor = if (isDarkMode) 0xFFFFFFFF else 0x99000000
            val indicatorNormalColor = if (isDarkMode) 0x66FFFFFF else 0x33000000
            Spacer(Modifier.height(4.dp))
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                repeat(banners.size) { index ->
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .background(
                                color = if (index == pagerState.currentPage) {
                                    Color(indicatorActiveColor)
                                } else {
                                    Color(indicatorNormalColor)
                                },
                                shape = CircleShape
                            )
                    )
                }
            }
            Spacer(Modifier.size(12.dp))
        } else {
            Spacer(Modifier.size(20.dp))
        }
    }

}


/**
 * Renders one pager page by looking up the item at index. An out-of-range index draws nothing, and
 * each branch wires its own click helper with the scale progress.
 */
@Composable
private fun NewUserBannerPage(
    bannerPage: List<IdentifyAction>,
    detect: Boolean,
    scale: Float,
    context: Context,
    bannerJob: CoroutineScope,

    imagePages: List<ImageRequest?>,
    pagerState: PagerScope,
    index: Int,
) {
    // 空值校验：不崩溃，直接返回
    val item = bannerPage.getOrNull(index) ?: return

    // The when must cover every IdentifyAction subtype, so adding a new subtype means adding a branch
    // here.
    when (item) {
        is IdentifyAction.Creator -> {
            // 合作创作者横幅
            val painter = painterResource(RankDrawables.ic_cooperate_banner)
            Image(
                painter = painter,
                contentDescription = "",
                modifier = Modifier
                    .then(
                        if (detect) {
                            // When detect is true the banner is fixed at 392dp wide, otherwise it
                            // fills the parent width. The ActivityBanner branch keeps the same
                            // rule so that pages in one pager line up.
                            Modifier.width(392.dp)
                        } else {
                            Modifier.fillMaxWidth()
                        },
                    )
                    .height(80.dp)
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                    .background(colorResource(Color2.color_0x1A000000))
                    .clickable(interactionSource = null, indication = null, onClick = {
                        openCreatorGuide(scale, context, bannerJob)
                    }),
                alignment = Alignment.Center,
                contentScale = ContentScale.FillBounds,
            )
        }

        is IdentifyAction.Identify -> {
            // 用户等级横幅
            IdentifyLevelBanner(
                detect,
                item.userInfo,
                {
                    // The level card's tap passes the Identify item itself so that openUserLevel
                    // can read its user info.
                    openUserLevel(scale, context, item, bannerJob)
                },
            )
        }

        is IdentifyAction.ActivityBanner -> {
            // ActivityBanner reads its image from imagePages at the same index as bannerPage, so
            // both lists must stay aligned position by position; if imagePages is shorter, this
            // page renders nothing instead of failing.
            val imageRequest = imagePages.getOrNull(index) ?: return
            // The banner's config is captured for the click so the link and tracking fields come
            // from this page's item.
            val config = item.config
            AsyncImage(
                model = imageRequest,
                contentDescription = "",
                modifier = Modifier
                    .then(
                        if (detect) {
                            Modifier.width(392.dp)
                        } else {
                            Modifier.fillMaxWidth()
                        },
                    )
                    .clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp))
                    .background(colorResource(Color2.color_0x1A000000))
                    .clickable(interactionSource = null, indication = null, onClick = {
                        openCampusActivity(scale, config, context, bannerJob)
                    }),
                alignment = Alignment.Center,
                contentScale = ContentScale.FillBounds,
            )
        }
    }
}

// 按等级取样式：3 为白银，4 及以上为黄金，其余（含空）为青铜
fun levelStyle(levelId: Int?): IdentifyLevelStyle {
    // Only 3 matches directly; everything else reaches the else branch, where null and values
    // below 4, such as 0, 1, 2 or negatives, take the bronze-style set. For example, 7 gives the
    // gold-style set and 2 the bronze-style one.
    return when (levelId) {
        3 -> IdentifyLevelStyle(
            gradientStart = Color(0xFFF4F3F7),
            borderColor = Color(0xFFC1CADE),
            titleColor = Color(0xFF424F66),
            levelTagBorderColor = Color(0xFF424F66).copy(alpha = 0.3f),
            levelTagText = "白银",
            gradientEnd = Color(0xFFE6E9F3),
            levelTagBgColor = Color(0xFFE6E9F3),
            levelTagTextColor = Color(0xFF424F66),
            badgeRes = RankDrawables.badge_silver_have,
            badgeShadowRes = RankDrawables.badge_silver_shadow,
        )

        else -> if (levelId != null && levelId >= 4) {
            IdentifyLevelStyle(
                gradientStart = Color(0xFFFFF4CE),
                borderColor = Color(0xFFF1C464),
                titleColor = Color(0xFF996600),
                levelTagBorderColor = Color(0xFFCDB81B).copy(alpha = 0.3f),
                levelTagText = "黄金",
                gradientEnd = Color(0xFFFCF0CE),
                levelTagBgColor = Color(0xFFFCF0CE),
                levelTagTextColor = Color(0xFF996600),
                badgeRes = RankDrawables.badge_gold_hava,
                badgeShadowRes = RankDrawables.badge_gold_shadow,
            )
        } else {
            IdentifyLevelStyle(
                gradientStart = Color(0xFFFFF0E7),
                borderColor = Color(0xFFDC9A75),
                titleColor = Color(0xFF954421),
                levelTagBorderColor = Color(0xFF954421).copy(alpha = 0.3f),
                levelTagText = "青铜",
                gradientEnd = Color(0xFFFFE5D7),
                levelTagBgColor = Color(0xFFFFE5D7),
                levelTagTextColor = Color(0xFF954421),
                badgeRes = RankDrawables.badge_cuprum_have,
                badgeShadowRes = RankDrawables.badge_cuprum_shadow,
            )
        }
    }
}

/**
 * Draws the style's tag text at the horizontal centre of the draw scope, which relies on the
 * Paint's CENTER alignment set by the caller. For example, a 40px height with an ascent of -28 and
 * a descent of 8 gives a baseline of 20 + 10 = 30.
 */
fun drawCenteredText(
    paint: Paint,
    style: IdentifyLevelStyle,
    scope: DrawScope,
) {
    val fontMetrics = paint.fontMetrics
    // 以字体度量修正基线，使文字在画布中垂直居中
    val y = scope.size.height / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2f
    scope.drawContext.canvas.nativeCanvas.drawText(style.levelTagText, scope.size.width / 2f, y, paint)
}

/**
 * Passes the user's badge logo name and badge id to BadgeIcon.
 */
@Composable
private fun UserActionBarBadge(info: UserInfo, badgeName: String) {
    BadgeIcon(info.badgeLogoNameStr, info.badgeId)
}

/**
 * Observer registration and the returned disposable use the same "NewUserBanner" key, which pairs
 * them.
 */
private fun DisposableEffectScope.observeNetworkConnectivity(state: MutableIntState): DisposableEffectResult {
    NetworkConnectivityReceiver.observer("NewUserBanner", BannerConnectivityObserver(state))
    return NetworkObserverDisposable("NewUserBanner")
}

private fun getListSize(banners: List<IdentifyAction>): Int {
    return banners.size
}

/**
 * After the progress gate, the guide URL is chosen by whether RetrofitClient reports staging. The
 * page opens first, and then the click is recorded with the last page name and fixed creator
 * identifiers.
 */
private fun openCreatorGuide(progress: Float, context: Context, scope: CoroutineScope) {
    // Banner clicks only count once the top sheet is almost fully shown
    if (progress < 0.9f) {
        return
    }
    val url = if (RetrofitClient.isStaging()) {
        "https://preview-api.h5host.example/h5/creator-guide?lightmode=true"
    } else {
        "https://h5.h5host.example/h5/creator-guide?lightmode=true"
    }
    FestivalActivity.start(context, url)
    val params = LinkedHashMap<String, Any?>()
    params["page"] = OneTrackAnalytics.lastPageInfo()?.get("page")
    params["activity_type"] = "creator_invite"
    params["card_id"] = "creator_card"
    params["activity_id"] = "creator"
    scope.launch(block = ContentBannerClickTracker(params))
}

/**
 * The cast assumes the caller passes an Identify item. The flag sent to the level screen is true
 * at level 2 or above and null when info or level is null.
 */
private fun openUserLevel(progress: Float, context: Context, action: IdentifyAction, scope: CoroutineScope) {
    if (progress < 0.9f) {
        return
    }
    val info = (action as IdentifyAction.Identify).userInfo
    UserLevelActivity.launch(context, info?.identifyLevel?.let { it >= 2 })
    scope.launch(block = MedalBannerClickTracker())
}

/**
 * A banner with an empty link returns before opening anything or recording the click.
 */
private fun openCampusActivity(progress: Float, config: UserPageBannerConfig, context: Context, scope: CoroutineScope) {
    if (progress < 0.9f) {
        return
    }
    val linkAddress = config.linkAddress
    if (linkAddress.isEmpty()) {
        return
    }
    FestivalActivity.start(context, linkAddress)
    val params = LinkedHashMap<String, Any?>()
    params["page"] = OneTrackAnalytics.lastPageInfo()?.get("page")
    params["activity_type"] = config.activityType
    params["card_id"] = "campus_activity_entry"
    params["activity_id"] = config.activityId
    scope.launch(block = ContentBannerClickReporter(params))
}

// Small helpers: reading and writing the colour and Dp state, height tracking,
// the slide-and-fade layer, the audit gate in front of the account screen,
// and the openers of the follow-actors screen.

fun noOp() {}

/**
 * Returns the colour's packed bits, reinterpreted as a Long.
 */
fun getColorValue(state: State<Color>): Long = state.value.value.toLong()

fun getDpValue(state: MutableState<Dp>): Float = state.value.value

fun setDpValue(state: MutableState<Dp>, value: Float) {
    state.value = value.dp
}

/**
 * Stores the new height and notifies only when it differs from the last one; for example, 200px at
 * density 2 is 100dp and fires once until the height changes again.
 */
fun onHeightChanged(
    density: Density,
    onHeightMeasured: (Dp) -> Unit,
    lastHeight: MutableState<Dp>,
    size: IntSize,
) {
    val newHeight = with(density) { size.height.toDp() }
    if (newHeight.value != getDpValue(lastHeight)) {
        setDpValue(lastHeight, newHeight.value)
        onHeightMeasured(newHeight)
    }
}

/**
 * Moves the layer up by half the stored distance scaled by 1 - progress. For example, 40dp at
 * progress 0.5 gives -10dp. Alpha is progress to the tenth power, so 0.9 gives about 0.35 and 0.5
 * gives about 0.001.
 */
fun applySlideFadeLayer(
    density: Density,
    progress: Float,
    translationDp: MutableState<Dp>,
    layerScope: GraphicsLayerScope,
) {
    layerScope.translationY = with(density) { ((-getDpValue(translationDp)).dp * (1 - progress)).toPx() } / 2
    layerScope.alpha = progress.toDouble().pow(10).toFloat()
}

/**
 * Taps below a progress of 0.9 do nothing. Otherwise the order is: no user starts login, any
 * pending audit shows a toast, and anything else opens the account screen.
 */
fun handleAuditGate(
    progress: Float,
    userInfo: UserInfo?,
    context: Context,
    scope: CoroutineScope,
) {
    if (progress < 0.9) return
    when {
        // Not logged in
        userInfo == null -> scope.launch(block = AccountLoginAction(context))
        // A status of 0 means that part of the profile is still under review
        userInfo.nameAuditStatus == 0 ||
            userInfo.infoAuditStatus == 0 ||
            userInfo.avatarAuditStatus == 0 ->
            CustomToastUtil.showTop(context, "信息修改中，请稍后再试")
        else -> AccountActivity.start(context)
    }
}

/**
 * Type 1 is the variant opened from the follow count.
 */
fun openFollowActorsFirst(context: Context) {
    FollowActorsActivity.start(context, type = 1)
}

/**
 * Type 2 is the variant opened from the fan count.
 */
fun openFollowActorsSecond(context: Context) {
    FollowActorsActivity.start(context, type = 2)
}
