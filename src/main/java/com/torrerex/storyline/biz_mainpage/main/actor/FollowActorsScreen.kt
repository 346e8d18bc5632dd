/*
 * Renders a follow or fans list screen, driven by a FollowActorsViewModel whose type picks the
 * wording: 1 gives the "关注" texts, and any other value gives the "粉丝" texts. FollowActorsScreen
 * pads itself between the system bars and collects toast events for as long as it stays composed.
 * Below a fixed TopBar it shows exactly one of four states: no network, loading, empty, or a lazy
 * list that asks the view model for more rows near its end. Each row is an ActorItem, which takes
 * its nickname colour, badge and avatar frame from remote config and the item's identify fields.
 * Row, avatar and follow-button taps go to the private helpers at the bottom.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import actor.LoadMoreIndicators
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.config.RemoteConfigManager
import app.mainpage.view.FollowButton
import app.mainpage.view.NoNetworkScreen
import app.res.DrawableRes2
import app.upvote.compose.MessageEmptyView
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.utils.getRealNavBarHeight
import com.torrerex.storyline.base_data.main.entity.FollowerItem
import com.torrerex.storyline.biz_mainpage.main.level.LevelUpAnimationScreen
import com.torrerex.storyline.biz_mainpage.main.stranger.StrangerActivity
import kotlinx.coroutines.launch

/**
 * 关注/粉丝列表中的单个用户条目
 */
@Composable
fun ActorItem(
    item: FollowerItem,
    viewModel: FollowActorsViewModel,
    isDarkTheme: Boolean
) {
    // Despite its name, `content` holds the composition's Context; it is used for the image
    // requests and for both profile openers.
    val content = LocalContext.current
    val remoteConfigManager = RemoteConfigManager
    // Fallback colour used when level display is off, when identifyType is not 3 or 4, and for
    // unmatched levels.
    val defaultColor = if (isDarkTheme) {
        Color.White.copy(alpha = 0.9f)
    } else {
        Color.Black
    }

    // 开启等级显示且身份类型为 3 或 4 时，昵称按等级取色
    val nickFontColor = when {
        // A null identifyLevel matches none of the branches and falls to defaultColor. For
        // example, level 5 in dark theme falls in 4..MAX and gives 0xFFF2C874, while level 1 gives
        // defaultColor.
        remoteConfigManager.isShowIdentifyLevel() && (item.identifyType == 3 || item.identifyType == 4) -> {
            when(item.identifyLevel) {
                2 -> Color(if(isDarkTheme) 0xFFED8B61 else 0xFF954421)
                3 -> Color(if(isDarkTheme) 0xFFA3BEF0 else 0xFF424F66)
                in 4..Int.MAX_VALUE -> Color(if(isDarkTheme) 0xFFF2C874 else 0xFF996600)
                else -> defaultColor
            }
        } else -> defaultColor
    }
    // Uses the same gate as the colour above, so a coloured name and a badge appear together.
    // Level 1, or a null level (treated as 0), yields no icon.
    val identifyLevelIconRes = when{
        remoteConfigManager.isShowIdentifyLevel() && (item.identifyType == 3 || item.identifyType == 4) -> {
            when{
                item.identifyLevel == 2 -> DrawableRes2.user_level_suffix1_large
                item.identifyLevel == 3 -> DrawableRes2.user_level_suffix2_large
                (item.identifyLevel ?: 0) >= 4 -> DrawableRes2.user_level_suffix3_large
                else -> null
            }
        }
        else -> null
    }
    val name = item.userName ?: ""
    // The inline key is appended only when a badge exists, and it must equal the map key below.
    // Without a matching map entry the placeholder would have nothing to draw.
    val nickTextCompose: AnnotatedString = if (identifyLevelIconRes != null) {
        buildAnnotatedString {
            append(name)
            appendInlineContent("identifyLevelBadge")
        }
    } else {
        AnnotatedString(name)
    }
    // Sizes below are given in dp and converted with toSp through this density. Because of that,
    // text and badge keep their dp size instead of following the user's font scale.
    val density = LocalDensity.current
    // 行内等级徽章样式
    val inlineContent = if (identifyLevelIconRes != null) {
        // Converting dp to sp here and having the text layout scale back keeps the placeholder at
        // exactly 52x21 dp. The `?: 1` fallback is never reached in practice, because an icon only
        // exists for levels 2 and above.
        mapOf(
            "identifyLevelBadge" to InlineTextContent(
                // 宽 52dp, 高 21dp
                Placeholder(
                    width = with(density){52.dp.toSp()},
                    height = with(density){21.dp.toSp()},
                    // 垂直居中对齐
                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                )
            ) {

                // icon 填满 placeholder 的整个区域
                FollowActorIdentifyLevelBadgeIcon(
                    level = item.identifyLevel ?: 1,
                    icon = identifyLevelIconRes,
                    model = viewModel,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = 2.dp)
                )
            }
        )
    } else {
        // With no badge, the Text receives an empty map and the plain AnnotatedString has no
        // placeholder to fill.
        emptyMap()
    }
    // The whole row opens the profile through openActorProfile. The avatar Box has its own
    // clickable that consumes taps inside it, so avatar taps take the openActorProfileWithFlag
    // path instead. Both use indication null, so no ripple is shown.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(84.dp)
            .padding(start = 9.dp, end = 16.dp)
            .clickable(
                interactionSource = null,
                indication = null,
                onClick = { openActorProfile(item, content) }
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 头像
        Box(
            modifier = Modifier
                .size(66.dp)
                .clickable(
                    interactionSource = null,
                    indication = null,
                    onClick = { openActorProfileWithFlag(item, content) }
                ),
            contentAlignment = Alignment.Center
        ) {
            val avatarUrl = item.avatarUrl
            // RGB_565 drops alpha and uses half the memory of ARGB_8888, which is fine for an
            // opaque avatar clipped to a circle. A null or failing URL shows ic_user_default.
            val avatarModel = ImageRequest.Builder(content)
                .data(avatarUrl)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .placeholder(DrawableRes2.ic_user_default)
                .error(DrawableRes2.ic_user_default)
                .build()
            // The 52dp avatar sits centred in the 66dp box, leaving a margin for the frame, which
            // fills the whole box.
            AsyncImage(
                model = avatarModel,
                contentDescription = "用户头像",
                modifier = Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .align(Alignment.Center),  // 居中
                contentScale = ContentScale.FillBounds
            )
            // The avatar frame is drawn only while level display is off. A null frame URL is
            // passed as an empty string rather than null.
            if (!remoteConfigManager.isShowIdentifyLevel()) {
                val frameUrl = item.avatarFrame
                val frameModel = ImageRequest.Builder(content)
                    .data(frameUrl ?: "")
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build()
                AsyncImage(
                    model = frameModel,
                    contentDescription = "frame",
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.Center),  // 居中
                    contentScale = ContentScale.FillBounds
                )
            }
            // Only identifyType 1 gets the corner logo. Its 1dp border takes the opposite colour
            // to the background (black in dark theme, white in light) so the logo stands out over
            // the avatar.
            if (item.identifyType == 1) {
                Image(
                    painter = painterResource(id = DrawableRes2.v_logo),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(
                            bottom = 6.dp, end = 6.dp
                        )
                        .size(17.dp)
                        .border(
                            BorderStroke(1.dp, if(isDarkTheme) Color.Black else Color.White),
                            shape = CircleShape
                        )
                        .align(Alignment.BottomEnd),
                    contentScale = ContentScale.Inside,
                )
            }
        }

        Spacer(modifier = Modifier.width(10.dp))
        // This inner Row takes the width left between the avatar and the follow button. The name's
        // weight(1f, fill = false) lets a long name shrink and ellipsize without stretching a
        // short one. That keeps the certified icon directly after the name rather than pushed to
        // the row's end.
        Row(
            modifier = Modifier.Companion.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = nickTextCompose,
                modifier = Modifier.weight(1f, fill = false),
                color = nickFontColor,
                fontSize = with(density){16.dp.toSp()},
                fontWeight = FontWeight.Companion.Normal,
                lineHeight = with(density){21.dp.toSp()},
                inlineContent = inlineContent
            )
            if (item.userType == 1) {      // 达人
                // At 17dp high with a 23:13 ratio, the certified icon is about 30dp wide (17 × 23
                // / 13 ≈ 30.1).
                Image(
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .height(17.dp)
                        .aspectRatio(
                            23f / 13f
                        ),
                    painter = painterResource(id = DrawableRes2.ic_actor_certified),
                    contentDescription = "认证",
                    contentScale = ContentScale.Fit
                )
            }
        }
        Spacer(modifier = Modifier.width(10.dp))

        // 用我们自己定义的 FollowButton
        val isFollow = item.isFollowState.value
        // Example: an unfollowed user shows "关注" when type is 1 and "回关" for any other type. A
        // followed user always shows "已关注".
        val followText = when {
            isFollow -> "已关注"
            viewModel.type == 1 -> "关注"     // in follow（我关注的） -> 未关注显示 "关注"
            else -> "回关"               // in following（我的粉丝） -> 未关注显示 "回关"
        }

        FollowButton(
            followed = isFollow,
            text = followText,
            transparentFollowed = isDarkTheme,
            onClick = { toggleFollow(item, viewModel) }
        )
    }
}

/**
 * Each badge keeps its own popup flag and coroutine scope through remember, so tapping one row's
 * badge does not open another row's popup.
 */
@Composable
private fun FollowActorIdentifyLevelBadgeIcon(
    level: Int,
    @DrawableRes icon: Int,
    model: FollowActorsViewModel,
    modifier: Modifier = Modifier
){
    // 本地等级提升动画弹窗控制
    var levelUpAnimationVisible by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // 等级提示徽章
    val painter = painterResource(id = icon)
    // The interaction source is remembered so it survives recomposition; with indication null, the
    // tap gives no visual feedback.
    val interactionSource = remember { MutableInteractionSource() }

    Image(
        modifier = modifier
            .size(width = 52.dp, height = 21.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null
            ) {
                // The popup is shown at once while the medal click is reported in this composable's
                // scope. If the badge leaves composition, that coroutine is cancelled.
                levelUpAnimationVisible = true

                coroutineScope.launch {
                    // Each tap launches a separate coroutine, so repeated taps report the medal
                    // click once per tap.
                    MedalClickTrack(model)()
                }
            },
        painter = painter,
        contentDescription = "围观达人等级徽章",
    )

    // Two paths close the popup: onDismissRequest, when a focusable popup gets a back press or an
    // outside tap, and the animation's own onDismiss. Both clear the same flag.
    if (levelUpAnimationVisible) {
        Popup(
            alignment = Alignment.Center,
            onDismissRequest = {
                levelUpAnimationVisible = false
            },
            properties = PopupProperties(
                focusable = true,
            )
        ) {
            /// 等级提升动画
            LevelUpAnimationScreen(
                level = level,
                isUnlocked = true,
                onDismiss = {
                    // 动画播放完成关闭弹窗
                    levelUpAnimationVisible = false
                }
            )
        }
    }
}

/**
 * 粉丝/关注 页面
 */
@Composable
fun FollowActorsScreen(
    viewModel: FollowActorsViewModel,
    isDarkTheme: Boolean,
    onBackClick: () -> Unit
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    // BarUtils reports the status bar height in pixels, so it is converted to dp here before being
    // used as padding.
    val statusBarHeight = with(density) { BarUtils.getStatusBarHeight().toDp() }
    // The cast requires LocalContext to be an Activity; any other Context throws
    // ClassCastException here.
    val navigationBarHeight = with(density) {
        (getRealNavBarHeight(context as Activity)).toDp()
    }

    // 收集 toast 事件并显示
    LaunchedEffect(Unit) {
        // The Unit key starts collection once and keeps it running until the screen leaves
        // composition. The collector therefore keeps the Context captured on the first
        // composition.
        viewModel.toastEvent.collect(ActorToastCollector(context))
    }

    Column(
        modifier = Modifier
            .padding(
                top = statusBarHeight,
                bottom = navigationBarHeight,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopBar(viewModel, isDarkTheme, onBackClick)

        // 根据 state 显示不同内容
        if (!viewModel.isNetworkConnectedState.value) {
            // Retry goes through requestFollowActors, which simply forwards to the view model.
            NoNetworkScreen(
                modifier = Modifier.fillMaxSize(),
                isDark = isDarkTheme,
                onAction = { requestFollowActors(viewModel) }
            )
        } else if (viewModel.isLoading.value) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.Center),
                    color = Color.LightGray
                )
            }
        } else if (viewModel.items.isEmpty()) {
            // The empty text follows the same type rule as the title: 1 gives "暂无关注的用户", and
            // anything else gives "暂无粉丝".
            MessageEmptyView(
                content = if (viewModel.type == 1) "暂无关注的用户" else "暂无粉丝",
            )
        } else {
            LazyColumn {
                items(viewModel.items.size) { index ->
                    // 接近列表末尾时加载更多
                    if (!viewModel.stateMoreDone && index >= viewModel.items.size - 3) {
                        viewModel.loadMoreData()
                    }
                    ActorItem(viewModel.items[index], viewModel, isDarkTheme)
                }
                // Footer choice: when all data is loaded, an end-of-list message is shown; while a
                // page is loading, the loading indicator is shown; otherwise there is no footer.
                if (viewModel.stateMoreDone) {
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(137.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = "没有更多内容了",
                                modifier = Modifier.align(Alignment.Center),
                                color = (if (isDarkTheme) Color.White else Color.Black).copy(alpha = 0.4f),
                                fontSize = with(density){13.dp.toSp()},
                                lineHeight = with(density){17.dp.toSp()}
                            )
                        }
                    }
                } else if (viewModel.stateMoreLoading) {
                    // The shared indicator composable is passed directly as the item's content
                    // lambda.
                    item(content = LoadMoreIndicators.loadingIndicator)
                }
            }
        }
    }
}

@Composable
private fun TopBar(
    viewModel: FollowActorsViewModel,
    isDarkTheme: Boolean,
    onBackClick: () -> Unit
) {
    val density = LocalDensity.current
    // 顶部自定义 App Bar
    Row(
        modifier = Modifier
            .padding(top = 10.08.dp)
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 40dp back button and the 40dp trailing spacer balance each other, so the weighted
        // title is centred across the full bar width.
        IconButton(
            onClick = onBackClick,
            modifier = Modifier
                .size(40.dp)
                .padding(6.dp)
        ) {
            Icon(
                painter = painterResource(id = DrawableRes2.ic_back),
                contentDescription = "back",
                tint = if (isDarkTheme) Color.White else Color.Unspecified
            )
        }

        // Same type rule as the empty view: 1 gives "我的关注", and any other value gives "粉丝".
        Text(
            text = if (viewModel.type == 1) "我的关注" else "粉丝",
            modifier = Modifier.weight(1f),
            color = if (isDarkTheme) Color.White else Color.Black,
            fontSize = with(density){20.dp.toSp()},
            lineHeight = with(density){27.dp.toSp()},
            textAlign = TextAlign.Center
        )

        // An invisible twin of the back button that only provides symmetry for the title.
        Spacer(modifier = Modifier.size(40.dp).padding(6.dp))
    }
}

/**
 * 打开达人/用户 主页
 * - 如果 userType != 0 跳到 ActorDetailActivity
 * - 否则打开 StrangerActivity 并传 userId 与 (userStatus ?: 0)
 */
private fun openActorProfile(item: FollowerItem, context: Context) {
    if (item.userType != 0) {
        // actor
        ActorDetailActivity.start(context, item.userId)
    } else {
        // 普通用户
        StrangerActivity.openFromContent(
            context,
            item.userId,
            item.userStatus ?: 0,
            false
        )
    }
}

/**
 * 点击头像时打开主页，与 openActorProfile 相同，但 StrangerActivity 的最后一个参数传 true
 */
private fun openActorProfileWithFlag(item: FollowerItem, context: Context) {
    if (item.userType != 0) {
        ActorDetailActivity.start(context, item.userId)
    } else {
        StrangerActivity.openFromContent(
            context,
            item.userId,
            item.userStatus ?: 0,
            true
        )
    }
}

/**
 * Requests the opposite of the current state. For example, a followed item leads to follow(item,
 * false). The button then reflects whatever state the view model writes back to isFollowState.
 */
private fun toggleFollow(item: FollowerItem, model: FollowActorsViewModel) {
    val isFollow = item.isFollowState.value
    model.follow(item, !isFollow)
}

/**
 * Thin wrapper used as the no-network retry action.
 */
private fun requestFollowActors(model: FollowActorsViewModel){
    model.requestFollowActors()
}
