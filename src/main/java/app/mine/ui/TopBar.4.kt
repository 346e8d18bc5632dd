package app.mine.ui

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.collect.ThemeLocals
import app.config.RemoteConfigManager
import app.device.AppHelper

import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_data.main.entity.UserPageBannerConfig
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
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
                    // Only users allowed to see the entrance react to the tap. Approved
                    // examination states take priority over the personal, enterprise and
                    // organization certification pages.
                    if (info?.isUserCanShowEntrance() == true) {
                        if (info.isExamineApprove()) {
                            if (info.isExamineOfUser())
                                ExamineActivity.start(context, info.examineInfo?.remark ?: "")
                            else
                                ExamineActivity.start(context)
                        } else if (info.isUserOfPersonal()) {
                            PersonalCertificationActivity.start(context)
                        } else if (info.isUserOfEnterprise()) {
                            EnterpriseCertificationActivity.start(context)
                        } else if (info.isUserOfOrganization()) {
                            OrganizationCertificationActivity.start(context)
                        }
                    }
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
                // An avatar under review (status 0) shows the pending new URL. Any other status
                // shows the current one.
                val avatarUrl = if (info != null && avatarAuditStatus != null && avatarAuditStatus == 0)
                    info.newAvatarUrl
                else
                    info?.avatarUrl
                // A null or empty URL falls back to the bundled smile icon, chosen for dark or
                // light theme.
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
                // The avatar frame is drawn only when identify levels are hidden. A missing frame
                // passes an empty string as the image data.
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
                // The badge is shown only for identifyType 1, pinned to the bottom-end of the 78
                // dp avatar box.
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
                    val userName = if (info != null && nameAuditStatus != null && nameAuditStatus == 0)
                        info.newUserName
                    else
                        info?.userName
                    val identifyLevel = info?.identifyLevel
                    val nameTextColor =
                        // 如果是展示身份等级，则根据等级设置昵称颜色
                        if (showIdentifyLevel) {
                            // Levels 2 and 3 and anything from 4 up get fixed tinted name colors
                            // per theme. Null or lower levels keep the animated primary color.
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
                    // The legacy badge is hidden while any audit is pending or rejected, and
                    // whenever identify levels are shown. It needs both a badge id and a logo
                    // name.
                    val showLegacyBadge = !showIdentifyLevel &&
                        !isReviewing &&
                        !isNoPass &&
                        info?.badgeId != null &&
                        info.badgeLogoNameStr != null
                    val badgeLogoName = info?.badgeLogoNameStr
                    val longSkilledBadge = info != null &&
                        badgeLogoName != null &&
                        badgeLogoName.startsWith("skilledPerson")
                    // Logo names starting with "skilledPerson" need the wider 111 dp slot, and
                    // others use 100 dp.
                    val legacyBadgeWidth =
                        if (longSkilledBadge) 111.dp
                        else 100.dp
                    val displayName = userName ?: stringResource(res.R.string.text_not_login)
                    val annotatedUserName = if (showLegacyBadge) {
                        buildAnnotatedString {
                            append(displayName)
                            appendInlineContent("legacyBadge")
                        }
                    } else AnnotatedString(displayName)
                    // The placeholder size is converted from dp to sp through density, so the
                    // badge keeps its dp size regardless of font scale.
                    val inlineContent = if (showLegacyBadge) mapOf(
                        "legacyBadge" to InlineTextContent(
                            placeholder = Placeholder(
                                width = with(density) { legacyBadgeWidth.toSp() },
                                height = with(density) { 16.dp.toSp() },
                                placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                            )
                        ) {
                            userActionBarLegacyBadgeContent(info, Color.White.toArgb())
                        }
                    ) else emptyMap()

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
                        val auditStatusText = when {
                            isReviewing -> "审核中"
                            else -> "审核未通过"
                        }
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
                        Row(
                            modifier = Modifier.clickable(interactionSource = null, indication = null) {
                                CommonMineActivity.openFollowActors(context, true)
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
                                CommonMineActivity.openFollowActors(context, false)
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text =
                                    if ((info?.fansCount ?: 0) > 0) {
                                        // Positive counts are formatted with FormatUtils. Zero,
                                        // negative or missing counts show a plain "0".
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
                        // The likes row consumes taps without doing anything.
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
            // The login button appears only with no user info, regardless of the isLoggedIn flag.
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
            // This is keyed on the list, info and the level flag. The remote-config CP flag is
            // read only when one of those keys changes.
            val bannerList = remember(showBannerBannerList, info, showIdentifyLevel) {
                buildList<BannerItem> {
                    // Configured banners come first in server order, then the level card, then the
                    // CP entry.
                    showBannerBannerList.mapTo(this, BannerItem::PageBannerItem)
                    // 展示等级功能开启时，展示用户等级 Banner
                    if (showIdentifyLevel && info != null) {
                        add(BannerItem.UserLevelItem(info))
                    }
                    // 远程配置开启时，展示自媒体CP入口
                    if (RemoteConfigManager.instance.isCpEntryShown()) {
                        add(BannerItem.CooperateBannerItem(""))
                    }
                }
            }
            NewUserBanner(
                context = context,
                expandProgress = expandProgress,
                bannerList = bannerList,
                currentTabVisibility = currentTabVisibility,
                isSquareDevice = AppHelper.isSquareScreen()
            )
        } else {
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

@Composable
private fun rememberMineUserActionBarState(
    info: UserInfo?,
    isLoggedIn: Boolean
): State<Boolean> {
    // 是否展示身份标签：审核中不展示，等级达到超会且有徽章时展示
    val showBadge = remember(
        isLoggedIn,
        info?.nameAuditStatus,
        info?.avatarAuditStatus,
        info?.badgeId,
        info?.badgeRealNameStr
    ) {
        // derivedStateOf is created once per key set. The info fields in the keys drive
        // recomputation, because info is a plain parameter rather than state.
        derivedStateOf{
            info != null && when {
                // 获取用户信息前，不显示标签
                !isLoggedIn -> false
                // 正在审核时不显示标签
                info.nameAuditStatus == Constant.AUDIT_STATE_REVIEWING
                    || info.avatarAuditStatus == Constant.AUDIT_STATE_REVIEWING
                -> false
                // 如果等级达到超会，则展示身份标签
                info.isUserOfVipGreater() -> {
                    info.badgeId != null &&
                        (info.badgeId != "0") &&
                        info.badgeRealNameStr != null
                }
                else -> false
            }
        }
    }
    return showBadge
}

/**
 * 用户信息操作栏（点击进入认证或申诉页面）
 */
@Composable
private fun NewUserActionBar(
    info: UserInfo?,
    loginLoading: MutableState<Boolean>,
    isLoggedIn: Boolean,
    showBannerBannerList: List<UserPageBannerConfig>,
    currentTabVisibility: MutableState<Boolean>,
    expandProgress: Float,
    isDark: Boolean = ThemeLocals.ThemeLocal.current,
    showIdentifyLevel: Boolean = LocalInspectionMode.current ||
        RemoteConfigManager.instance.isShowIdentifyLevel(),
    onBoxWidthChanged: ((Dp) -> Unit)? = null
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // The scope runs on Dispatchers.IO, so the launched refresh work, including the login jump and
    // loading-state writes, starts off the main thread.
    val scope = rememberCoroutineScope{ Dispatchers.IO }
    val primaryTextColor by animateColorAsState(
        targetValue = if (isDark) Color.White else Color.Black,
        animationSpec = tween(MineFadeAnimationMs),
        label = "mineUserPrimaryText"
    )
    val secondaryTextColor by animateColorAsState(
        targetValue = if (isDark) Color(0x80FFFFFF) else Color(0x99000000),
        animationSpec = tween(MineFadeAnimationMs),
        label = "mineUserSecondaryText"
    )
    val valueTextColor by animateColorAsState(
        targetValue = if (isDark) Color(0xCCFFFFFF) else Color(0xCC000000),
        animationSpec = tween(MineFadeAnimationMs),
        label = "mineUserActionValueText"
    )
    val labelTextColor by animateColorAsState(
        targetValue = if (isDark) Color(0x80FFFFFF) else Color(0x66000000),
        animationSpec = tween(MineFadeAnimationMs),
        label = "mineUserActionLabelText"
    )

    // This is keyed on isLoggedIn, so logging in or out restores the collapsed default until the
    // next measure replaces it. Only the no-pass branch below reads it.
    var lastMeasuredWidth by remember(isLoggedIn) {
        mutableStateOf(
            if (isLoggedIn) Constant.COLLAPSED_MAX_USERNAME_WIDTH else Constant.COLLAPSED_MIN_USERNAME_WIDTH,
        )
    }
    val userInteractionSource = remember { MutableInteractionSource() }

    Box(modifier = Modifier
        .fillMaxWidth()
        .onSizeChanged { size ->
            val widthDp = with(density) { size.width.toDp() }
            lastMeasuredWidth = widthDp
            onBoxWidthChanged?.invoke(widthDp)
        }
        .graphicsLayer {
            translationY = -100.dp.toPx() * expandProgress
            // 透明度动效：45% 以后开始消失
            alpha = if (expandProgress > 0.45f) (1f - expandProgress) / 0.55f else 1f
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(84.dp + 9.dp + ItemHeight.dp + 15.dp)
                .padding(11.dp, 0.dp)
                .pointerInput(info) {
                    detectTapGestures(
                        onTap = {
                            // 通用点击行为
                            if (info?.isUserCanShowEntrance() == true) {
                                if (info.isExamineApprove()) {
                                    if (info.isExamineOfUser()
                                    ) {
                                        // 进入复审结果提交和结果页面
                                        ExamineActivity.start(
                                            context,
                                            info.examineInfo?.remark ?: ""
                                        )
                                        context.toast(res.R.string.text_audit_info_is_under_examined)

                                    } else {
                                        // 进入申诉页面
                                        ExamineActivity.start(context)
                                    }

                                } else if (info.isUserOfPersonal()) {
                                    PersonalCertificationActivity.start(context)
                                } else if (info.isUserOfEnterprise()) {
                                    EnterpriseCertificationActivity.start(context)
                                } else if (info.isUserOfOrganization()) {
                                    OrganizationCertificationActivity.start(context)
                                }
                            }
                            powerClick("我的-点击头像", path = "${Constant.USER_CENTER_PATH}/${Constant.USER_CENTER_PATH_APP_DEFAULT}", title = "我的-点击头像", powerEvent = Constant.USER_CENTER_PATH_APP_EVENT_AVATAR_CLICK, Constant.POWER_EVENT_USER_CENTER_PAGE)
                        },
                        onDoubleTap = {

                        },
                        onLongPress = {

                        }
                    )
                },
            verticalArrangement = Arrangement.spacedBy(9.dp, Alignment.Top)
        ) {
            // 第一页面：用户信息和操作栏
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(84.dp - 2.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        modifier = Modifier.size(78.dp)
                    ) {
                        Box(contentAlignment = Alignment.TopStart) {
                            val avatarAuditStatus =
                                info?.avatarAuditStatus
                            val avatarUrl =
                                if (info != null &&
                                    avatarAuditStatus != null &&
                                    avatarAuditStatus == Constant.AUDIT_STATE_REVIEWING
                                ) info.newAvatarUrl
                                else info?.avatarUrl

                            if (!avatarUrl.isNullOrEmpty()) {
                                AsyncImage(
                                    model = avatarUrl,
                                    contentDescription = "User Avatar",
                                    modifier = Modifier
                                        .size(60.dp)
                                        .clip(CircleShape)
                                        .border(
                                            0.5.dp,
                                            colorResource(res.R.color.color_0x0F000000),
                                            CircleShape
                                        ),
                                    contentScale = ContentScale.Crop,
                                    alignment = Alignment.Center
                                )
                            } else {
                                Image(
                                    painter = painterResource(
                                        if (isDark) res.R.drawable.ic_user_smile_dark
                                        else res.R.drawable.ic_user_smile
                                    ),
                                    contentDescription = "User Avatar",
                                    modifier = Modifier
                                        .size(60.dp)
                                        .clip(CircleShape),
                                    contentScale = ContentScale.Crop,
                                    alignment = Alignment.Center
                                )
                            }

                            if (!showIdentifyLevel) {
                                // 头像框
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(info?.let { it.avatarFrame ?: "" } ?: "")
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .build(),
                                    contentDescription = "icon",
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .size(78.dp), // 明确统一尺寸
                                    contentScale = ContentScale.FillBounds,
                                    alignment = Alignment.Center
                                )
                            }
                            val identifyType =
                                info?.identifyType
                            if (info != null && identifyType != null && identifyType == 1) {
                                Image(
                                    painter = painterResource(res.R.drawable.v_logo),
                                    contentDescription = "",
                                    modifier = Modifier
                                        .align(Alignment.BottomEnd)
                                        .padding(end = 8.dp, bottom = 8.dp)
                                        .size(17.dp)
                                        .border(1.dp, Color.White, CircleShape),
                                    contentScale = ContentScale.Inside
                                )
                            }
                        }
                    }

                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(9999.dp, 84.dp)
                            .padding(start = 3.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier.padding(top = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            val nameAuditStatus = info?.nameAuditStatus
                            val userName =
                                if (info != null &&
                                    nameAuditStatus != null &&
                                    nameAuditStatus == Constant.AUDIT_STATE_REVIEWING
                                ) info.newUserName
                                else info?.userName

                            val identifyLevel = info?.identifyLevel
                            // Both flags are fixed false, so the first two width branches below
                            // never run.
                            val isUserOfReviewing = false
                            val isUserOfNoPass = false
                            val showLegacyBadge =
                                !showIdentifyLevel &&
                                    info?.badgeId != null &&
                                    info.badgeLogoNameStr != null
                            val badgeLogoName = info?.badgeLogoNameStr
                            val longSkilledBadge =
                                info != null &&
                                    badgeLogoName != null &&
                                    badgeLogoName
                                        .startsWith(Constant.LONG_VERSION_SKILLED_PERSON)
                            val legacyBadgeWidth =
                                if (longSkilledBadge) Constant.USER_LEGACY_BADGE_LONG.dp
                                else Constant.USER_LEGACY_BADGE_WIDTH.dp

                            val nameTextColor =
                                if (showIdentifyLevel) {
                                    when {
                                        identifyLevel == 2 ->
                                            Color(if (isDark) 0xFFB2D230 else 0xFF7BC025)
                                        identifyLevel == 3 ->
                                            Color(if (isDark) 0xFF7DA0B0 else 0xFF4E8EA6)
                                        identifyLevel in 4..Int.MAX_VALUE ->
                                            Color(if (isDark) 0xFFFF8F34 else 0xFFFF6600)
                                        else -> getBadgeColor(primaryTextColor)
                                    }
                                } else {
                                    getBadgeColor(primaryTextColor)
                                }
                            // With identify levels shown, the name is bounded between the
                            // collapsed min and max widths. Otherwise it takes the remaining row
                            // width without forcing it.
                            val nameModifier1 =
                                if (isUserOfReviewing) {
                                    Modifier.widthIn(
                                        Constant.COLLAPSED_MIN_USERNAME_WIDTH,
                                        Constant.COLLAPSED_MAX_USERNAME_WIDTH,
                                    )
                                } else if (isUserOfNoPass) {
                                    if (expandProgress < Constant.SHOWMAXSTATUSTAGPROGRESS) {
                                        Modifier.widthIn(
                                            Constant.COLLAPSED_MIN_USERNAME_WIDTH,
                                            Constant.COLLAPSED_MAX_USERNAME_WIDTH,
                                        )
                                    } else {
                                        Modifier.width(lastMeasuredWidth)
                                    }
                                } else if (showIdentifyLevel) {
                                    Modifier.widthIn(
                                        Constant.COLLAPSED_MIN_USERNAME_WIDTH,
                                        Constant.COLLAPSED_MAX_USERNAME_WIDTH,
                                    )
                                } else {
                                    Modifier.weight(1f, fill = false)
                                }
                            val annotatedUserName =
                                buildAnnotatedString {
                                    // The "start_position" annotation spans only the name text,
                                    // not the appended badge placeholder.
                                    pushStringAnnotation(
                                        tag = "start_position",
                                        annotation = "start",
                                    )
                                    append(userName ?: stringResource(res.R.string.text_not_login))
                                    pop()
                                    if (showLegacyBadge) {
                                        appendInlineContent("legacyBadge")
                                    }
                                }
                            val inlineContent =
                                if (showLegacyBadge) {
                                    mapOf(
                                        "legacyBadge" to InlineTextContent(
                                            placeholder =
                                                Placeholder(
                                                    width = with(density) { legacyBadgeWidth.toSp() },
                                                    height = with(density) { Constant.USER_LEGACY_BADGE_HEIGHT.dp.toSp() },
                                                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
                                                ),
                                        ) {
                                            userActionBarLegacyBadgeContent(info, Color.White.toArgb())
                                        },
                                    )
                                } else {
                                    emptyMap()
                                }
                            Text(
                                text = annotatedUserName,
                                modifier = nameModifier1,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = true,
                                color = nameTextColor,
                                fontSize = with(density) { (18.dp.value / (if (AppHelper.isEnabled()) 1f else 1.16f)).dp.toSp() },
                                fontWeight = FontWeight.Medium,
                                minLines = 1,
                                lineHeight = with(density) { (24.dp.value / (if (AppHelper.isEnabled()) 1f else 1.16f)).dp.toSp() },
                                inlineContent = inlineContent
                            )
                            // The tag shows for any pending or rejected audit, but its text and
                            // color follow only the name status. A pending avatar with an approved
                            // name therefore reads as not passed.
                            if (
                                nameAuditStatus == Constant.AUDIT_STATE_REVIEWING ||
                                nameAuditStatus == Constant.AUDIT_STATE_NO_PASS ||
                                info?.infoAuditStatus == Constant.AUDIT_STATE_NO_PASS ||
                                info?.infoAuditStatus == Constant.AUDIT_STATE_REVIEWING ||
                                info?.avatarAuditStatus == Constant.AUDIT_STATE_REVIEWING ||
                                info?.avatarAuditStatus == Constant.AUDIT_STATE_NO_PASS
                            ) {
                                val auditStatusText =
                                    when (nameAuditStatus) {
                                        Constant.AUDIT_STATE_REVIEWING -> Constant.AUDIT_STATE_STR_REVIEWING
                                        else -> Constant.AUDIT_STATE_STR_NO_PASS
                                    }
                                val auditStatusColor =
                                    when (nameAuditStatus) {
                                        Constant.AUDIT_STATE_REVIEWING ->
                                            colorResource(
                                                if (isDark) res.R.color.color_0x99FFFFFF
                                                else res.R.color.color_0x66000000,
                                            )
                                        else -> colorResource(res.R.color.color_0xFFFA382E)
                                    }
                                val auditStatusBorderColor =
                                    when (nameAuditStatus) {
                                        Constant.AUDIT_STATE_REVIEWING ->
                                            if (isDark) Color.White.copy(alpha = 0.12f)
                                            else colorResource(res.R.color.color_0x1F000000)
                                        else -> colorResource(res.R.color.color_0x4DFA382E)
                                    }
                                Spacer(modifier = Modifier.width(4.dp))
                                Text(
                                    text = auditStatusText,
                                    modifier = Modifier
                                        .border(
                                            width = 0.74.dp,
                                            color = auditStatusBorderColor,
                                            shape = RoundedCornerShape(4.dp)
                                        )
                                        .padding(horizontal = 4.dp, vertical = 4.dp),
                                    color = auditStatusColor,
                                    fontSize = with(density){12.dp.toSp()},
                                    lineHeight = with(density){16.dp.toSp()},
                                )
                            }
                        }
                    }
                }
                // 底部：关注、粉丝、获赞
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 6.dp),
                    contentAlignment = Alignment.BottomStart
                ) {
                    // Follow, fans and likes need user info. Without it, a single prompt row
                    // triggers the refresh or login flow.
                    if (info != null) {
                        Row(
                            modifier =
                                Modifier.clickableScale(interactionSource = userInteractionSource) {
                                        CommonMineActivity.openFollowActors(context, true)
                                    }
                        ) {
                            Text(
                                text = (info?.followCount ?: 0).toString(),
                                color = getBorderColor(valueTextColor),
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()},
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                text = " 关注",
                                color = getColorValue(labelTextColor),
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()},
                                fontWeight = FontWeight(380)
                            )
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                        Row(
                            modifier =
                            Modifier.clickableScale(interactionSource = userInteractionSource) {
                                CommonMineActivity.openFollowActors(context, false)
                            }
                        ) {
                            Text(
                                text =
                                    if ((info?.fansCount ?: 0) > 0) {
                                        FormatUtils.formatToWanNoUnit((info?.fansCount ?: 0))
                                    } else {
                                        "0"
                                    },
                                color = getBorderColor(valueTextColor),
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()},
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                text = " 粉丝",
                                color = getColorValue(labelTextColor),
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()}
                            )
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                        Row(
                            modifier =
                            Modifier.clickableScale(interactionSource = userInteractionSource) {
                                // The likes entry only shows a toast.
                                context.toast(res.R.string.text_no_open)
                            }
                        ) {
                            Text(
                                text =
                                    if (info.isLikeAuditApprove()) {
                                        if ((info?.likeCount ?: 0) > 0) {
                                            FormatUtils.formatToWanNoUnit((info?.likeCount ?: 0))
                                        } else {
                                            "0"
                                        }
                                    } else {
                                        stringResource(res.R.string.text_non)
                                    },
                                color = getBorderColor(valueTextColor),
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()},
                                fontWeight = FontWeight.Medium
                            )
                            Text(
                                text = " 获赞",
                                color = getColorValue(labelTextColor),
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()}
                            )
                        }
                    } else {
                        Row(
                            modifier =
                            Modifier.clickableScale(interactionSource = userInteractionSource) {
                                    launchUserInfoRefresh(scope, context)
                                },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(res.R.string.text_unlock_more_info),
                                color = getBadgeTextColor(secondaryTextColor),
                                fontSize = with(density){14.dp.toSp()},
                                lineHeight = with(density){19.dp.toSp()},
                                maxLines = 1,
                                minLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
                // The login button is aligned to the center-end of the info box and overlays the
                // first row.
                if (info == null) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .height(36.dp)
                            .background(
                                color = colorResource(res.R.color.color_0xFFFF002B),
                                shape = RoundedCornerShape(8.dp)
                            )
                            .padding(vertical = 8.dp, horizontal = 16.dp)
                            .clickableScale(interactionSource = userInteractionSource) {
                                launchUserInfoRefreshWithState(
                                    scope,
                                    loginLoading,
                                    context
                                )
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

            if (isLoggedIn) {
                // 轮播 Banner（登录后显示）
                val canShowUserInfoBanner =
                    // 展示等级功能开启
                    showIdentifyLevel &&
                        info != null
                // The key covers the config list and the flag, not info itself. A changed UserInfo
                // with the same flag keeps the earlier level item until the list or the flag
                // changes.
                val bannerList = remember(showBannerBannerList, canShowUserInfoBanner) {
                    // The capacity leaves room for the optional level item and the optional CP
                    // entry beyond the configured banners.
                    buildList(showBannerBannerList.size + 2) {
                        showBannerBannerList.mapTo(this, BannerItem::PageBannerItem)
                        // This repeats the null check on info so the smart cast is available
                        // inside the remember lambda.
                        if (canShowUserInfoBanner && info != null) {
                            add(BannerItem.UserLevelItem(info))
                        }
                        // 远程配置开启时，展示自媒体CP入口
                        if (AppConfig.instance.isCpEntryShown()) {
                            add(BannerItem.CooperateBannerItem(""))
                        }
                    }
                }

                NewUserBanner(
                    context = context,
                    expandProgress = expandProgress,
                    bannerList = bannerList,
                    currentTabVisibility = currentTabVisibility,
                    isSquareDevice = AppHelper.isSquareScreen()
                )
            } else {
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}

/**
 * Banner 项的密封接口
 */
@Stable
private sealed interface BannerItem {
    /**
     * Each banner type is a data class. Equality, and so remember keys over the list, compare the
     * wrapped config or user, not identity.
     */
    data class PageBannerItem(val config: UserPageBannerConfig) : BannerItem
    data class CooperateBannerItem(val title: String) : BannerItem
    data class UserLevelItem(val userInfo: UserInfo) : BannerItem
}

/**
 * 轮播 Banner 组件（支持 PageBannerItem / CooperateBannerItem / UserLevelItem）
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun NewUserBanner(
    context: Context,
    expandProgress: Float,
    bannerList: List<BannerItem>,
    currentTabVisibility: MutableState<Boolean>,
    isSquareDevice: Boolean = false
) {
    // An empty list renders nothing and starts no exposure or auto-scroll effects. This also keeps
    // the rem below from dividing by zero.
    if (bannerList.isEmpty()) return
    val pageCount = bannerList.size // 有效页数
    val infinite = pageCount > 1
    // 无限轮播
    var virtualCount = 0
    // The else branch is a bare expression and leaves virtualCount at 0. With 3 banners it becomes
    // 3000, and with one banner it stays 0.
    if (infinite) virtualCount = pageCount * 1000 else 0
    // 初始页取虚拟页数的中间
    val pagerState = rememberPagerState(initialPage = (virtualCount / 2), pageCount = { pageCount })

    // 轮播图下标
    val indicatorItems =
        remember(bannerList) {
            // There is one indicator entry per real banner, not per virtual page. The ids fall
            // back to the list index when a banner has no id of its own.
            buildList(bannerList.size) {
                bannerList.forEachIndexed { index, item ->
                    val bannerId =
                        when (item) {
                            is BannerItem.PageBannerItem -> item.config.bannerId
                            is BannerItem.UserLevelItem -> item.userInfo.uid ?: index.toString()
                            is BannerItem.CooperateBannerItem -> index.toString()
                        }
                    add(BannerIndicatorItem(title = bannerId, index = index))
                }
            }
        }

    // 开始曝光统计并上报曝光
    LaunchedEffect(Unit) {
        LogDataService.instance.startHalfAction(Constant.ACTION_BANNER_IMPRESSION)
        // 曝光
        CpBannerReport.report(
            location = CpBannerReport.LOCATION_USER_BANNER,
            action = CpBannerReport.ACTION_EXPOSE,
            payload = mapOf(
                CpBannerReport.KEY_CP_BANNER_INTERACTION_CARDS to "${pagerState.currentPage}",
                CpBannerReport.KEY_CP_BANNER_INTERACTION_STAY_TIME to "-1"
            )
        )
    }

    // 自动轮播
    LaunchedEffect(pagerState.isScrollInProgress) {
        // 用户正在滑动 → 退出，不干预
        if (pagerState.isScrollInProgress) return@LaunchedEffect
        delay(5000) // 轮播间隔
        // 页面仍处于拖动偏移中时不干预
        if (pagerState.currentPageOffsetFraction != 0f) return@LaunchedEffect
        val current = pagerState.currentPage
        // This advances one page until the last page, then animates back to page 0. The wrap uses
        // the default animation spec, not the 500 ms tween.
        if (current < pagerState.pageCount - 1) {
            pagerState.animateScrollToPage(
                page = current + 1,
                pageOffsetFraction = 0f,
                animationSpec = tween(durationMillis = 500),
            )
        } else {
            pagerState.animateScrollToPage(0)
        }
    }

    Column {
        CommonBanner(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(if (isSquareDevice) 116.dp else 78.dp)
                    .padding(horizontal = 12.dp)
                    .clip(RoundedCornerShape(8.dp)),
            pagerState = pagerState,
            indicatorItems = indicatorItems,
            infinite = infinite,
            pageSpacing = 10.dp,
            indicatorUi =
                CommonIndicatorUi(
                    display =
                        if (pageCount > 1) {
                            IndicatorDisplay.EDGE_DOTS
                        } else {
                            IndicatorDisplay.NONE
                        },
                    unselectedWidth = if (pageCount > 2) 4.dp else 6.dp,
                    unselectedHeight = 4.dp,
                    unselectedRadius = 2.dp,
                    leadingCount = 1,
                    edgeSlotScale = 0.0f,
                    scaleStep = 0f,
                    transitionDuration = 200,
                ),
            onItemLongClick = { item, index, raw ->
                // 长按事件
            },
            itemContent = { index ->
                when (val item = bannerList[index.rem(pageCount)]) {
                    is BannerItem.PageBannerItem ->
                        BannerImageWithInViewMonitorAtPage(
                            bannerConfig = item.config,
                            context = context,
                            currentTabVisibility = currentTabVisibility,
                            index = index,
                        )
                    is BannerItem.CooperateBannerItem ->
                        CooperateBannerCardAtPage(
                            context = context,
                            targetTag = MineFragment.TAG,
                            currentTabVisibility = currentTabVisibility,
                            index = index,
                        )
                    is BannerItem.UserLevelItem ->
                        if (item.userInfo != null) {
                            UserLevelBannerItemAtPage(
                                context = context,
                                userInfo = item.userInfo,
                                currentTabVisibility = currentTabVisibility,
                                index = index,
                            )
                        } else {
                            UserLevelBannerItemAtPage(
                                context = context,
                                userInfo = null,
                                currentTabVisibility = currentTabVisibility,
                                index = index,
                            )
                        }
                }
            },
        )
    }
}

/**
 * 页面级 Skill Banner 曝光上报
 */
@Composable
private fun SkillBannerImageWithInViewMonitorAtPage(
    bannerConfig: MainMyCourseSkillBanner,
    context: Context,
    currentTabVisibility: MutableState<Boolean>,
    index: Int,
) {
    InViewMonitorBoxAtPage(
        currentTabVisibility = currentTabVisibility,
        index = index,
    ) {
        Image(
            painter =
                rememberAsyncImagePainter(
                    ImageRequest.Builder(context).data(bannerConfig.imgUrl).build(),
                ),
            contentDescription = "课程技能广告",
            modifier = Modifier.fillMaxWidth().fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * 页面级 CooperateBanner Item（适配 CommonBanner itemContent Composable 上下文）
 */
@Composable
private fun CooperateBannerCardAtPage(
    context: Context,
    targetTag: String,
    currentTabVisibility: MutableState<Boolean>,
    index: Int,
) {
    // The loaded flag is written on image readiness but never read in this function.
    var cooperateImageLoaded by remember { mutableStateOf(false) }
    InViewMonitorBoxAtPage(
        currentTabVisibility = currentTabVisibility,
        index = index,
    ) {
        CooperateBannerCard(
            context = context,
            targetTag = targetTag,
            index = index,
            onResourceReady = { success ->
                cooperateImageLoaded = success
            },
        )
    }
}

/**
 * 页面级 UserLevelBannerItem（适配 CommonBanner itemContent Composable 上下文）
 */
@Composable
private fun UserLevelBannerItemAtPage(
    context: Context,
    userInfo: UserInfo?,
    currentTabVisibility: MutableState<Boolean>,
    index: Int,
) {
    // This is keyed on userInfo, so the level card is rebuilt only when a different UserInfo
    // instance arrives.
    val currentSelection =
        remember(userInfo) {
            // Expert users get level 2 with their own identification text. The title falls back
            // through organisation name, real name, user name, and finally an empty string.
            val isExpert = UserLevel.identifyLevelIsExpert(userInfo?.identifyLevel)
            if (isExpert) {
                UserLevel(
                    content = userInfo?.identifyReasonLong,
                    level = "2",
                    title =
                        userInfo?.identifyOrganizeName
                            ?: userInfo?.identifyRealName
                            ?: userInfo?.userName
                            ?: "",
                    avatarUrl = userInfo?.avatarUrl,
                )
            } else {
                UserLevel(
                    content =
                        if (UserLevel.preHandleIdentifyTask(userInfo?.identifyLevel)) {
                            UserLevel.assistant?.content
                        } else {
                            UserLevel.normal?.content
                        },
                    level = "1",
                    title =
                        if (UserLevel.preHandleIdentifyTask(userInfo?.identifyLevel)) {
                            UserLevel.assistant?.title
                        } else {
                            UserLevel.normal?.title
                        },
                )
            }
        }
    // Like the cooperate card, the load result is stored and not read here.
    var userLevelLoaded by remember { mutableStateOf(false) }
    InViewMonitorBoxAtPage(
        currentTabVisibility = currentTabVisibility,
        index = index,
    ) {
        UserLevelBannerItem(
            context = context,
            userInfo = currentSelection,
            onResourceReady = { success ->
                userLevelLoaded = success
            },
        )
    }
}

/**
 * 页面级 Banner 图片（带可见性监听）
 */
@Composable
private fun BannerImageWithInViewMonitorAtPage(
    bannerConfig: UserPageBannerConfig,
    context: Context,
    currentTabVisibility: MutableState<Boolean>,
    index: Int,
) {
    InViewMonitorBoxAtPage(
        currentTabVisibility = currentTabVisibility,
        index = index,
    ) {
        Image(
            painter =
                rememberAsyncImagePainter(
                    ImageRequest.Builder(context).data(bannerConfig.bannerUrl).build(),
                ),
            contentDescription = bannerConfig.bannerName,
            modifier = Modifier.fillMaxWidth().fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * 页面级可见性监听（支持无限轮播带索引）
 */
@Composable
private fun InViewMonitorBoxAtPage(
    targetTag: String? = null,
    currentTabVisibility: MutableState<Boolean>,
    index: Int,
    content: @Composable () -> Unit,
) {
    // The position is recomputed on every layout pass. This is what detects a pager page sliding
    // out of view while its composable stays alive.
    Box(modifier = Modifier.onGloballyPositioned { layoutCoordinates ->
        val top = layoutCoordinates.positionInRoot().y
        val bottom = top + layoutCoordinates.size.height
        // 曝光板块是否在屏幕内显示
        if (isViewInFullScreen(top, bottom, currentTabVisibility, currentTabVisibility)) {
            // 进入可见块
        } else {
            // 离开可见块（横向轮播等场景，某一页滑出可见区但组件未销毁时触发）
        }
    }) {
        content()
    }
}

// 判断曝光区域是否处于屏幕可见范围内
private fun isViewInFullScreen(top: Float, bottom: Float, currentTabVisibility: MutableState<Boolean>, isSquareDevice: MutableState<Boolean>): Boolean {
    // The visible height is the screen height minus the status bar and a fixed 104 px, in the same
    // units as positionInRoot.
    val screenHeight = getScreenHeight() - getStatusBarHeight() - 104
    // A block counts as on screen only while the tab is visible and the block overlaps the area. A
    // block scrolled above the top still counts if its top is within half a screen, or its bottom
    // lands in the upper half.
    return currentTabVisibility.value &&
        top < screenHeight &&
        bottom > 0f &&
        (top >= 0 || (top < 0 && top >= -screenHeight / 2) || (top < 0 && bottom in 0.0..((screenHeight / 2).toDouble())))
}

/**
 * 用户信息刷新
 */
private fun launchUserInfoRefresh(
    scope: CoroutineScope,
    context: Context
) {
    // Login is only triggered when no user info is cached. In that case user info is re-requested,
    // the header is cleared, and the login SDK is opened. With info present the tap does nothing.
    scope.launch {
        val info = getApp<BaseApplication>().getSysServer<AccountSysServer>().getUserInfo()
        if (info == null) {
            UserDataService.doGetUserInfo()
            AppApplication.updateHeader(null, null)
            JumpAction.jumpLoginSDK(context)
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
    scope.launch {
        // The loading flag stays true only across the getUserInfo call and the login jump, and is
        // always cleared afterwards. An exception before the reset would leave it set.
        loading.value = true
        // This deferred is completed but never awaited or returned, so nothing observes it.
        val state = CompletableDeferred<Boolean>()
        val info = getApp<BaseApplication>().getSysServer<AccountSysServer>().getUserInfo()
        if (info == null) {
            JumpAction.jumpLoginSDK(context)
        }
        loading.value = false
        state.complete(true)
    }
}
