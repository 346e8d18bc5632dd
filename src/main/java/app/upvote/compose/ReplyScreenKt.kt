/*
 * Renders the list of replies to the user's comments. ReplyScreen reads ReplyViewModel state and
 * shows one of three things: a no-network screen, a pull-to-refresh list, or an empty view.
 * ReplyListView owns the LazyColumn and its scroll state, passes them to the visible-read effect,
 * and has buildReplyList emit one ReplyItem card per entry. Near the end of the list,
 * buildReplyList asks for the next page and adds a footer. Card and avatar taps travel up as
 * callbacks to ReplyScreen, which either opens another activity or shows a toast.
 */
package app.upvote.compose

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.storyline.base_data.main.entity.MessageEntity
import com.torrerex.storyline.biz_mainpage.main.stranger.StrangerActivity
import com.torrerex.storyline.biz_mainpage.mine.message.viewmodel.ReplyViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import app.effects.EmojiManager
import app.homescreen.LottiePullToRefreshIndicator
import app.config.RemoteConfigManager
import app.mainpage.view.NoNetworkScreen
import app.res.Color2
import app.res.DrawableRes2 as RankDrawables
import app.res.Strings
import kotlinx.coroutines.launch

// ==================== 回复卡片 ====================
@Composable
fun ReplyItem(
    item: MessageEntity,
    isFirstPage: Boolean,
    onClick: () -> Unit,
    onAvatarClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Density converts dp sizes to sp for every text and inline emoji in the card, so their size
    // follows dp and ignores the user's font scale setting.
    val density = LocalDensity.current
    // The unread flag is read from status 0 only when the key changes, meaning a new item id or
    // the settled page crossing page 0. It is not re-read when only the status field of the same
    // item changes.
    val isUnread: Boolean = remember(isFirstPage, item.id) {
         item.status == 0
    }

    /**
     * 格式化原评论内容
     */
    val emojiMap: Map<String, InlineTextContent> = EmojiManager.getInlineContentMap(with(density) { 14.dp.toSp() })
    // 用户信息
    val sourceUser = item
    // Dark mode is read from remote config on every recomposition and picks every colour pair
    // below.
    var isDarkMode = RemoteConfigManager.instance.isHomeDarkMode

    // When identify levels are shown, the name gets a level colour and a badge. The avatar frame
    // is hidden in that case, because the frame check further down reads the same setting.
    var isShowIdentify = RemoteConfigManager.instance.isShowIdentifyLevel()
    // 用户名字颜色
    val userNameColor: Color = if (isDarkMode) Color.White else Color.Black
    // Picks the name colour by level. Level 2 and level 3 each get their own pair, and any level
    // of 4 or more shares a third pair.
    val userName = if (isShowIdentify) {
        // The level is nullable, so a null level, 1, 0 or a negative value falls through to the
        // plain black or white name colour.
        val level = item.sourceIdentifyLevel
        when (level) {
            2 -> if (isDarkMode) Color(0xFFED8B61)
                else Color(0xFF954421)

            3 -> if (isDarkMode) Color(0xFFA3BEF0)
                else Color(0xFF424F66)

            in 4..Int.MAX_VALUE -> if (isDarkMode) Color(0xFFF2C874)
                else Color(0xFF996600)

            else -> userNameColor
        }
    } else {
        userNameColor
    }

    // The badge follows the same level split as the name colour: 2, 3, and 4 or more each map to a
    // suffix drawable. Other levels, and any case where identify levels are hidden, give null and
    // no badge.
    val levelBadgeRes: Int? = if (isShowIdentify) {
        when (sourceUser.sourceIdentifyLevel) {
            2 -> RankDrawables.user_level_suffix1_large
            3 -> RankDrawables.user_level_suffix2_large
            in 4..Int.MAX_VALUE -> RankDrawables.user_level_suffix3_large
            else -> null
        }
    } else null


    // Grey text colour shared by the "replied to your comment" label, the timestamp and the
    // deleted or empty tips.
    val timeTextColor = colorResource(
        id = if (isDarkMode) Color2.color_0x99FFFFFF else Color2.color_0x66000000
    )
    // Colour of the quoted comment text when it is shown normally.
    val originContentColor = colorResource(
        id = if (isDarkMode) Color2.color_0xCCFFFFFF else Color2.color_0xCC000000
    )
    // Tinted background used only for unread cards.
    val bgActiveColor = colorResource(
        id = if (isDarkMode) Color2.color_0x1AFFFFFF else Color2.color_0x0A000000
    )

    // 背景色
    val bgColor = if (isUnread) { // 未读空间高亮背景
        // Unread cards get the tint, and read cards get the plain page background.
        bgActiveColor // 激活背景
    } else {
        if (isDarkMode) {
            Color.Black // 背景
        } else {
            Color.White
        }
    }

    // 点击事件
    val interactionSource = remember { MutableInteractionSource() }
    // Ripple colour also follows dark mode, so the press feedback stays visible on either
    // background.
    val rippleIndication = ripple(color = colorResource(
        id = if (isDarkMode) Color2.color_0x1AFFFFFF else Color2.color_0x0D000000
    ))

    // The whole card is clickable. The avatar box below has its own clickable, so the innermost
    // handler takes avatar taps and they do not also fire the card's onClick.
    Box(modifier = modifier
        .fillMaxWidth()
        .background(color = bgColor)
        .clickable(
            interactionSource = interactionSource,
            indication = rippleIndication,
            onClick = onClick
        ),

    ) {
        // The start padding is smaller than the end padding because the 66dp avatar box already
        // adds inner space around the 52dp image.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 9.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The context is taken once here and reused by every Coil ImageRequest builder in the
            // row.
            val context = LocalContext.current
            // Weight 1 lets the avatar and text take the remaining width, so the cover image at
            // the end keeps its fixed size.
            Row(modifier = Modifier.weight(1f)) {
                // 头像
                Box(
                    modifier = Modifier
                        .size(66.dp)
                        .align(Alignment.Top)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,   // 不显示水波纹
                            onClick = onAvatarClick
                        )
                ) {
                    // 真正的头像
                    val imgUser = ImageRequest.Builder(context)
                        .data(sourceUser.sourceUserIcon)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .placeholder(RankDrawables.ic_user_default)
                        .error(RankDrawables.ic_user_default)
                        .build()
                    // The 52dp circular avatar sits centred in the 66dp box, which leaves room for
                    // the frame, the red dot and the verified badge. RGB_565 drops alpha to use
                    // less bitmap memory. A missing or failed URL shows the default user icon.
                    AsyncImage(
                        model = imgUser,
                        contentDescription = "用户头像",
                        modifier = Modifier
                            .size(52.dp)
                            .clip(shape = CircleShape)
                            .align(Alignment.Center),
                        contentScale = ContentScale.FillBounds
                    )
                    // 头像框(头像框和等级荣升二选一)
                    if (!RemoteConfigManager.instance.isShowIdentifyLevel()) {
                        // The frame fills the whole 66dp box so it surrounds the smaller avatar. A
                        // null frame URL is passed as an empty string instead of null.
                        val imgFrame = ImageRequest.Builder(context)
                            .data(sourceUser.sourceAvatarFrame ?: "")
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build()
                        // The frame is drawn after the avatar, so it sits on top of it.
                        AsyncImage(
                            model = imgFrame,
                            contentDescription = "icon",
                            modifier = Modifier
                                .fillMaxSize()
                                .align(Alignment.Center),
                            contentScale = ContentScale.FillBounds
                        )
                    }

                    // The red dot is drawn after the frame so the frame never covers it.
                    if (isUnread) {
                        MessageRedDot(modifier = Modifier.align(Alignment.TopEnd))
                    }
                    // 头像认证icon
                    if (sourceUser.sourceIdentifyType == 1) {
                        // The verified icon is shown only when sourceIdentifyType is exactly 1. It
                        // has a white circular border and is inset 6dp from the bottom-end corner
                        // of the avatar box.
                        Image(
                            painter = painterResource(id = RankDrawables.v_logo),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(end = 6.dp, bottom = 6.dp)
                                .size(17.dp)
                                .border(
                                    width = 1.dp,
                                    color = Color.White,
                                    shape = CircleShape
                                )
                                .align(Alignment.BottomEnd),
                            contentScale = ContentScale.Inside
                        )
                    }
                }
                // Fixed gap between the avatar box and the text column.
                Spacer(modifier = Modifier.width(10.dp))
                // 内容列
                Column(
                    Modifier.align(Alignment.Top).weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 用户名字
                    if (sourceUser.sourceUserName != null) {
                        // The whole name row, including its top spacer and badge, is skipped when
                        // sourceUserName is null.
                        Spacer(Modifier.height(4.dp))
                        // The name and the badge share one row, so the badge stays right next to
                        // the end of the name.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Weight with fill false lets a long name shrink and end in an
                            // ellipsis so the badge still fits. A short name keeps its own width
                            // instead of stretching.
                            Text(
                                text = sourceUser.sourceUserName!!,
                                modifier = Modifier.weight(1f, fill = false),
                                color = userName,
                                fontSize = with(density) { 16.dp.toSp() },
                                fontWeight = FontWeight(400),
                                fontFamily = FontFamily.SansSerif,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            // The badge level falls back to 1 when null. A badge resource only
                            // exists for levels 2 and above, so that fallback is not reached in
                            // this branch.
                            levelBadgeRes?.let {
                                // Badge level and icon come from the same sourceIdentifyLevel used
                                // for the name colour.
                                MessageIdentifyLevelBadgeIcon(
                                    level = sourceUser.sourceIdentifyLevel ?: 1,
                                    iconRes = levelBadgeRes,
                                    modifier = Modifier.padding(start = 2.dp), // 设置图片间距
                                )
                            }
                        }
                    }

                    // This spacer is always added, even when the name row is skipped.
                    Spacer(modifier = Modifier.height(4.dp))
                    // 消息回复文本 时间
                    Row(
                        modifier = modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Fixed label, followed by the formatted reply time when one exists.
                        Text(
                            text = "回复了你的评论",
                            modifier = Modifier.align(Alignment.CenterVertically),
                            color = timeTextColor,
                            fontSize = with(density) { 12.dp.toSp() },
                            fontWeight = FontWeight(400),
                            fontFamily = FontFamily.SansSerif,
                        )
                        // The gap is added even when no time text follows.
                        Spacer(modifier = Modifier.width(10.dp))
                        // A null or non-positive createTime gives no time text. For example, 0 is
                        // dropped by takeIf and nothing is shown.
                        val timeText = item.createTime?.takeIf { it > 0L }?.let { timestamp ->
                            FormatUtils.formatDate(FormatUtils.DATE_12, timestamp)
                        }
                        // The time Text is emitted only when formatting produced a value.
                        timeText?.let { time ->
                            Text(
                                text = time,
                                modifier = Modifier.align(Alignment.CenterVertically),
                                color = timeTextColor,
                                fontSize = with(density) { 12.dp.toSp() },
                                fontWeight = FontWeight(400),
                                fontFamily = FontFamily.SansSerif,
                            )
                        }

                    }
                    // 评论内容或状态提示
                    val content = item.sourceContent
                    // The picture and emoji URL lists are merged below into one row of thumbnails.
                    val picList = item.picList
                    val emojiList = item.emojiList
                    // This check and the next one choose between three outcomes: a status tip, the
                    // quoted text, or no text line at all.
                    val isContentNullOrEmpty = content.isNullOrEmpty()
                    val isPicAndEmojiNullOrEmpty = picList.isNullOrEmpty() && emojiList.isNullOrEmpty()
                    // With no text and no media, a tip is always shown. Status -2 and -1 each give
                    // their own deleted message, and any other status gives the "tap to view reply
                    // details" hint.
                    if (isContentNullOrEmpty && isPicAndEmojiNullOrEmpty) {
                        // 内容与图片、emoji均为空时展示提示
                        Spacer(modifier = Modifier.height(4.dp))
                        // Spanned text is used so the tip can reuse the grey colour through
                        // SpanStyle.
                        Text(
                            text = buildAnnotatedString {
                                val tipColor = timeTextColor
                                // This local content shadows the outer one, and it only chooses
                                // the tip wording.
                                val content = when (item.commentStatus) {
                                    -2 -> "原评论已被删除"
                                    -1 -> "该评论已被删除"
                                    else -> "点击查看回复详情"
                                }
                                // The tip is styled with the grey time colour.
                                withStyle(style = SpanStyle(color = tipColor)) { append(content) }
                            },
                            fontSize = with(density) { 14.dp.toSp() },
                            fontWeight = FontWeight(400),
                            fontFamily = FontFamily.SansSerif,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            inlineContent = emojiMap
                        )
                    } else if (item.commentStatus == -2 || item.commentStatus == -1 || (item.commentStatus == 1 && !content.isNullOrEmpty())) {
                        // This branch runs for deleted statuses, or for status 1 with non-empty
                        // text. For example, status 0 with text, or status 1 with only pictures,
                        // shows no text line here.
                        Spacer(modifier = Modifier.height(4.dp))
                        // Limited to two lines with an ellipsis. Inline emoji placeholders are
                        // resolved through emojiMap at 14dp.
                        Text(
                            text = buildAnnotatedString {
                                // Deleted statuses replace the quoted text with a grey notice even
                                // when the content still exists.
                                when (item.commentStatus) {
                                    -2 -> {
                                        // Status -2 is the original comment being deleted, shown
                                        // in the grey tip colour.
                                        val color = timeTextColor
                                        withStyle(style = SpanStyle(color = color)) { append("原评论已被删除") }
                                    }
                                    -1 -> {
                                        // Status -1 is this comment being deleted, also grey.
                                        val color = timeTextColor
                                        withStyle(style = SpanStyle(color = color)) { append("该评论已被删除") }
                                    }
                                    else -> {
                                        // Only status 1 reaches this case. The text uses the
                                        // stronger content colour.
                                        val color = originContentColor
                                        // EmojiManager turns emoji codes in the text into inline
                                        // content that matches emojiMap. The null fallback cannot
                                        // apply here because the branch already required non-empty
                                        // content.
                                        withStyle(style = SpanStyle(color = color)) { append(EmojiManager.toAnnotatedWithEmojis(item.sourceContent ?: "")) }
                                    }
                                }
                            },
                            fontSize = with(density) { 14.dp.toSp() },
                            fontWeight = FontWeight(400),
                            fontFamily = FontFamily.SansSerif,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            inlineContent = emojiMap
                        )
                    }


                    // Thumbnails are hidden for deleted comments, even when picture or emoji lists
                    // are present.
                    if (item.commentStatus != -1 && item.commentStatus != -2) {
                        // 图片 + 图片表情
                        if (!picList.isNullOrEmpty() || !emojiList.isNullOrEmpty()) {
                            // The 8dp gap is added only when at least one list has entries.
                            Spacer(modifier = Modifier.height(8.dp))
                            // The thumbnail row starts at the left, and each 40dp tile is followed
                            // by an 8dp spacer.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Null lists become empty, so the merge below always has pictures
                                // first, then emojis.
                                val imgUrlList = picList ?: emptyList()
                                // Emojis are appended after pictures, so they show only when fewer
                                // than 3 pictures exist.
                                val emojiUrlList = emojiList ?: emptyList()
                                // 合并图片和表情
                                val allImages = imgUrlList + emojiUrlList
                                // 只显示前3张
                                allImages.take(3).forEachIndexed { index, url  ->
                                    Box(
                                        modifier = Modifier
                                            .size(40.dp) // 批量设置尺寸
                                    ) {
                                        AsyncImage(
                                            model = url,
                                            contentDescription = "",
                                            modifier = Modifier
                                                .size(40.dp) // 批量设置尺寸
                                                .clip(RoundedCornerShape(6.dp)) // 统一圆角
                                                .background(
                                                    color = if (isDarkMode) Color.Black else colorResource(Color2.color_0xFFF2F2F2)
                                                ),
                                            contentScale = ContentScale.Crop
                                        )
                                        // 显示剩余数量
                                        if (index == 2 && allImages.size > 3) {
                                            // The third tile carries a count of the hidden images.
                                            // For example, 2 pictures and 3 emojis make 5 images,
                                            // 3 are shown, and index 2 displays "+2".
                                            val tag = allImages.size - 3
                                            // The count badge sits in the bottom-end corner of the
                                            // third tile, on a dark rounded background.
                                            Text(
                                                text = "+$tag",
                                                modifier = Modifier
                                                    .align(Alignment.BottomEnd)
                                                    .padding(2.dp)
                                                    .background(
                                                        color = colorResource(Color2.color_0x99000000),
                                                        shape = RoundedCornerShape(5.dp)
                                                    )
                                                    .padding(4.dp),
                                                color = colorResource(Color2.color_0xFFFFFFFF),
                                                fontSize = with(density) { 7.dp.toSp() },
                                                fontWeight = FontWeight.SemiBold
                                            )
                                        }
                                    }
                                    // A spacer follows every tile, including the last one.
                                    Spacer(modifier = Modifier.width(8.dp))
                                }

                            }
                        }
                    }
                }
            }

            // 间距
            Spacer(modifier = Modifier.width(16.dp))
            // 封面
            val contentImg = ImageRequest.Builder(context)
                .data(item.vertPoster)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .transformations(RoundedCornersTransformation(with(density) { 4.dp.toPx() }))
                .build()
            // The poster is fixed at 37 by 52dp and cropped to fill. Its corners are rounded
            // inside the bitmap by a Coil transformation, with 4dp converted to pixels through
            // density.
            AsyncImage(
                model = contentImg,
                contentDescription = "内容封面",
                modifier = Modifier
                    .padding(top = 4.dp)
                    .width(37.dp)
                    .height(52.dp)
                    .align(Alignment.Top),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

// ==================== 评论列表主界面 ====================
@Composable
fun ReplyListView(
    viewModel: ReplyViewModel,
    pageState: PagerState,
    onReplyClick: (MessageEntity) -> Unit,
    onAvatarClick: (Long?, Int?) -> Unit,
    modifier: Modifier = Modifier) {
    // Density and dark mode are read here because LazyListScope builders are not composable and
    // cannot read CompositionLocals themselves.
    val density = LocalDensity.current
    // Forwarded to buildReplyList for the footer colour.
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode

    // The same list state drives the LazyColumn and the read effect. That effect also gets the
    // pager state, page index 0, the items and markAsRead.
    val listState = rememberLazyListState()
    // 监听可视区域与页面可见性以批量已读
    VisibleMessageReadEffect(listState, pageState, 0, viewModel.items, viewModel::markAsRead)

    // Fills its parent so the pull-to-refresh box can detect drags over the whole list.
    LazyColumn(modifier = modifier.fillMaxSize(), state = listState) {
        // Rows, pagination triggers and footers all come from buildReplyList.
        buildReplyList(viewModel, pageState, onReplyClick, onAvatarClick, density, isDarkMode)
    }
}

// ==================== 评论列表主界面 ====================
@Composable
fun ReplyScreen(
    viewModel: ReplyViewModel,
    pageState: PagerState
) {
    // One loading state drives both the refresh indicator and whether the empty view is hidden.
    val isLoading = viewModel.isLoading
    val context = LocalContext.current
    // Scope used to launch avatar-click tracking from inside a click callback.
    val coroutineScope = rememberCoroutineScope()
    // Dark mode here only themes the no-network screen.
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
    // One refresh state is shared by the box and the Lottie indicator, so both follow the same
    // drag progress.
    val refreshState = rememberPullToRefreshState()
    // The network flag replaces the whole screen, refresh gesture included, when it is false.
    val networkConnected = viewModel.isNetworkConnectedState
    // 无网络状态
    if (!networkConnected.value) {
        // Retrying from the no-network screen calls the same loadData as a pull refresh.
        NoNetworkScreen(
            modifier = Modifier.fillMaxSize(),
            isDark = isDarkMode,
            onAction = { viewModel.loadData() }
        )
    } else {
        // PullToRefreshBox：顶层提供 pull-to-refresh 功能
        PullToRefreshBox(
            isRefreshing = isLoading.value,
            onRefresh = { viewModel.loadData() },
            modifier = Modifier.fillMaxSize(),
            state = refreshState,
            indicator = {
                LottiePullToRefreshIndicator(
                    state = refreshState,
                    isRefreshing = isLoading.value,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }
        ) {
            // 直接使用 PullToRefreshBox 作为顶层容器，下拉刷新功能已内置
            if ( viewModel.items.isNotEmpty() ) {
                // The list is shown only when items exist. With no items, the else branch shows
                // the empty view once loading ends.
                ReplyListView(
                    viewModel = viewModel,
                    pageState = pageState,
                    onReplyClick = { reply ->
                    // 当原评论被删除时，弹Toast提示并中断跳转
                        if (reply.commentStatus == -2) {
                            // Status -2 blocks navigation and only shows a toast.
                            CustomToastUtil.showTop(context, "评论已被删除")
                        } else {
                            // Status -1 still opens the play detail, and passes a flag asking it
                            // to show a deleted notice. A missing oneId becomes an empty string,
                            // and a missing playOrder becomes 1.
                            PlayDetailActivity.startPlayDetail(
                                context,
                                oneId = reply.shortDramaOneId ?: "",
                                playOrder = reply.playOrder ?: 1,
                                reviewId = reply.sourceReviewId,
                                showCommentDeletedToast = reply.commentStatus == -1
                            )
                        }
                    },
                    onAvatarClick = { id, status ->
                        id?.let {
                            // A null user id ignores the tap entirely. Otherwise the tracking
                            // block is launched before the user status is checked.
                            coroutineScope.launch(block = AvatarClickTrackEffect())
                            // A null status counts as 0, which takes the account-closed path.
                            val userStatus = status ?: 0
                            // Only a positive status opens the user's page. Zero or negative shows
                            // the account-closed toast.
                            if (userStatus > 0) {
                                StrangerActivity.open(context, it)
                            } else {
                                CustomToastUtil.showTop(context, Strings.user_logoff)

                            }
                        }
                    },)
            } else {
                // While loading with no items, nothing is drawn apart from the refresh indicator.
                // This keeps the empty message from flashing during the first load.
                if (!isLoading.value) {
                    MessageEmptyView("暂无互动")
                }
            }
        }
    }
}



/**
 * Emits one row per reply, asks for more data near the end, and adds a single footer that depends
 * on pagination state.
 */
private  fun LazyListScope.buildReplyList(
    model :ReplyViewModel,
    state : PagerState,
    onReplyClick: (MessageEntity) -> Unit,
    onAvatarClick: (Long?,Int?) -> Unit,
    density: Density,
    isDarkMode: Boolean
) {
    // Composing any of the last three rows asks for the next page until stateMoreDone is set. For
    // example, with 20 items, rows 17, 18 and 19 each call loadMoreData.
    items(model.items.size) { index ->
        if (!model.stateMoreDone && index >= model.items.size - 3) {
            model.loadMoreData()
        }
        // Items are read by index from the view model list, so a list that changes size recomposes
        // through items.size.
        val reply = model.items[index]
        // Passed to ReplyItem as a remember key. When the settled page moves to or from 0, every
        // visible card re-reads its unread status.
        val isFirstPage = state.settledPage == 0
        // The callbacks capture this reply, so a tap reports the clicked entry together with its
        // sourceUserId and userStatus.
        ReplyItem(item = reply,
            isFirstPage =  isFirstPage,
            onClick = { onReplyClick(reply) },
            onAvatarClick = { onAvatarClick(reply.sourceUserId, reply.userStatus) }
        )
    }

    // The end-of-list footer takes priority. The loading spinner shows only while more pages
    // remain, and neither shows when stateMoreDone and stateMoreLoading are both false.
    if ( model.stateMoreDone) {
        // 到底提示
        item {
            // The footer has a fixed 137dp height with the message centred in it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(137.dp)
            ) {
                // The footer text is grey. Its size and line height are converted from dp with the
                // same density as the cards.
                Text(
                    text = "没有更多内容了",
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(
                        id = if (isDarkMode) Color2.color_0x66FFFFFF else Color2.color_0x66000000
                    ),
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() }
                )
            }
        }
    } else if (  model.stateMoreLoading) {
        // 加载更多状态
        item(content = ReplyLoadingSingletons.spinnerLambda)
    }
}
