package drama.detail.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.selritro.SelriTroManager
import app.config.RemoteConfigManager
import app.lottie.LottieSpec
import app.res.Color2
import app.res.RankDrawables
import coil.compose.AsyncImage
import com.airbnb.lottie.LottieComposition
import com.torrerex.dependencies.utils.TimeConvertUtil
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

val primaryItems: MutableList<Any?> = ArrayList()
val secondaryItems: MutableList<Any?> = ArrayList()

/**
 * The clicked link is ignored. Any collapse link just sets the state to false.
 */
fun onCollapseClick(state: MutableState<Boolean>, it: LinkAnnotation) {
    setStateFlag(state, false)
}

fun toggleSupport(
    entity: CommentReplyEntity,
    wasSupported: Boolean,
    scope: CoroutineScope,
    comment: CommentEntity,
    reviewManager: SelriTroManager,
    isAllowed: Boolean
) {
    // When isAllowed is false, nothing changes, neither the local state nor the server.
    if (isAllowed) {
        // Optimistic update: the heart and count change at once, before the request runs.
        // wasSupported is the state before the tap.
        entity.supportState.value = !wasSupported
        if (entity.supportState.value) {
            // The count moves by exactly one in the same direction as the new support state.
            entity.supportNumState.intValue++
        } else {
            entity.supportNumState.intValue--
        }
        scope.launch {
            // The request gets the previous state, wasSupported, not the new one, and is sent with
            // isReply = false and rootId set to the parent comment id.
            updateFilmComment(
                wasSupported,
                entity = entity,
                isReply = false,
                rootId = comment.id,
                reviewManager = reviewManager,
            )
        }
    }
}

fun provideLottie(spec: LottieSpec): LottieComposition {
    return buildLottie(spec)
}

@Composable
private fun CommentItem(
    reviewManager: SelriTroManager,
    model: DramaDetailActViewModel,
    buttonAlpha: Color,
    userBiz: Color,
    entity: CommentEntity,
    onClick: (CommentEntity) -> Unit,
    expandReplyCallback: (CommentEntity) -> Unit,
    onCommentClick: (CommentEntity, CommentReplyEntity?) -> Unit
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val view = LocalView.current

    // Preview mode is also on whenever the remote flag isShowIdentifyLevel returns true. It then
    // hides the avatar frame and the level badge.
    val isPreviewMode = LocalInspectionMode.current || RemoteConfigManager.instance.isShowIdentifyLevel()
    // The level suffix depends on preview mode, so the same identifyLevel can display differently
    // in preview.
    val safeIdentifyLevel = getUserLevelSuffix(isPreviewMode, entity.identifyLevel)
    // Badges show only outside preview mode and only when both badge fields are present. This
    // makes the non-null assertion on badgeId below hold.
    val isCheckLevel = !isPreviewMode && entity.badgeId != null && entity.badgeLogoNameStr != null
    val checkLevel = safeIdentifyLevel
    var showAnimator by remember { mutableStateOf(false) }
    // Starts once per entry into composition. showAnimator becomes true only after 500 ms and is
    // passed to the exposure callback.
    LaunchedEffect(Unit) {
        delay(500)
        showAnimator = true
    }
    Box(
        modifier = Modifier
    ) {
        // The same interaction source drives both the click and the pressed-state highlight, so
        // the two cannot drift apart.
        val interactionSource = remember { MutableInteractionSource() }
        val isPressed = interactionSource.collectIsPressedAsState()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    // Pressed highlight drawn behind the row, inset 16 dp on each side. That is
                    // why 32 dp is taken off the width. It also starts 1.5 dp down.
                    if (isPressed.value) {
                        drawRoundRect(
                            color = Color(0xFF898686),
                            topLeft = Offset(16.dp.toPx(), 1.5.dp.toPx()),
                            size = Size(size.width-32.dp.toPx(), size.height),
                            cornerRadius = CornerRadius(8.dp.toPx())
                        )
                    }
                }
                .clickable(interactionSource = interactionSource, indication = null) {
                    onClick.invoke(entity)
                }
        ) {
            Spacer(Modifier.height(9.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    modifier = Modifier
                        .height(46.dp)
                        .width(46.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    AsyncImage(
                        model = entity.icon,
                        contentDescription = "icon",
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .border(
                                BorderStroke(
                                    0.5.dp,
                                    color = colorResource(Color2.color_0x1AFFFFFF)
                                ),
                                RoundedCornerShape(18.dp)
                            )
                            .align(Alignment.Center),
                    )
                    if (!isPreviewMode) {
                        // The 46 dp frame is larger than the 36 dp avatar and centered over it, so
                        // it surrounds the avatar. FillBounds stretches the frame to the box.
                        AsyncImage(
                            model = entity.avatarFrame,
                            contentDescription = "icon",
                            modifier = Modifier
                                .size(46.dp)
                                .align(Alignment.Center),
                            contentScale = ContentScale.FillBounds,
                        )
                    }
                    // The administrator mark sits at the bottom end of the 46 dp box, over the
                    // frame area, not over the avatar itself.
                    if (model.isAdministrator(entity.identifyType)) {
                        Image(
                            painter = painterResource(RankDrawables.v_logo),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(bottom = 4.dp, end = 4.dp)
                                .size(13.dp)
                                .border(BorderStroke(1.dp, buttonAlpha), CircleShape)
                                .align(Alignment.BottomEnd)
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .padding(start = 3.dp)
                        .fillMaxWidth()
                ) {
                    Column(
                        Modifier.fillMaxWidth()
                    ) {
                        BoxWithConstraints(
                            modifier = Modifier
                                .fillMaxWidth()
                        ) {
                            // user name with the identify level badge
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = entity.userName,
                                    modifier = Modifier.widthIn(max = maxWidth),
                                    fontSize = with(density) { 13.dp.toSp() },
                                    color = colorResource(Color2.color_0x80FFFFFF),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                if (isCheckLevel) {
                                    // badgeId!! cannot fail here because isCheckLevel has already
                                    // checked badgeId for null.
                                    com.torrerex.storyline.biz_mainpage.trending.detail.ui.component.LevelIcon(
                                        modifier = Modifier.padding(start = 4.dp),
                                        model = entity.badgeId!!,
                                        levelText = checkLevel.toString()
                                    )
                                }
                            }
                        }

                        // Comments with empty text skip the text block and its spacer entirely.
                        if (entity.documents.length > 0) {
                            Spacer(Modifier.height(4.dp))
                            // isExpanded is remembered inside this composable only, so each
                            // comment row keeps its own expand state and starts collapsed again
                            // once it leaves composition.
                            var isExpanded by remember { mutableStateOf(false) }
                            val text = buildAnnotatedString {
                                if (entity.ir == 1) {
                                    withStyle(SpanStyle(color = colorResource(Color2.color_0xFFFF002B))) {
                                        append("AI生成 ")
                                    }
                                }
                                // The 100-character threshold counts only documents. The optional
                                // "AI生成 " prefix is added outside that count, so it never shortens
                                // the visible comment.
                                if (!isExpanded && entity.documents.length > 100) {
                                    // Collapsed form of a long comment: the first 100 characters,
                                    // then "... " and a three-character marker (展开 plus a
                                    // zero-width space). For a 150-character text this gives 100 +
                                    // 4 + 3 = 107 characters, with the marker starting at index
                                    // 104.
                                    val expandedText = entity.documents.take(100) + "... 展开\u200b"
                                    append(expandedText)
                                    // Every occurrence of the marker gets a link, including one
                                    // inside the first 100 characters if the comment itself
                                    // contains that exact sequence.
                                    var start = expandedText.indexOf("展开\u200b")
                                    while (start != -1) {
                                        // The link spans exactly the three marker characters, so
                                        // end = start + 3. Changing the marker text means changing
                                        // this length too.
                                        addLink(
                                            clickable = LinkAnnotation.Clickable(
                                                tag = "展开\u200b",
                                                styles = TextLinkStyles(
                                                    SpanStyle(
                                                        color = colorResource(Color2.color_0x66FFFFFF),
                                                    )
                                                ),
                                                linkInteractionListener = {
                                                    isExpanded = !isExpanded
                                                }
                                            ),
                                            start = start,
                                            end = start + 3
                                        )
                                        // Searching again from start + 3 moves past the marker
                                        // just linked, so the loop always ends.
                                        start = expandedText.indexOf("展开\u200b", start + 3)
                                    }
                                } else if (isExpanded && entity.documents.length > 100) {
                                    // Expanded form shows the whole text plus the collapse marker
                                    // (收起 plus a zero-width space), also three characters long.
                                    val expandedText = entity.documents + " 收起\u200b"
                                    append(expandedText)
                                    var start = expandedText.indexOf("收起\u200b")
                                    while (start != -1) {
                                        addLink(
                                            clickable = LinkAnnotation.Clickable(
                                                tag = "收起\u200b",
                                                styles = TextLinkStyles(
                                                    SpanStyle(
                                                        color = colorResource(Color2.color_0x66FFFFFF),
                                                    )
                                                ),
                                                linkInteractionListener = {
                                                    isExpanded = false
                                                }
                                            ),
                                            start = start,
                                            end = start + 3
                                        )
                                        start = expandedText.indexOf("收起\u200b", start + 3)
                                    }
                                } else {
                                    append(entity.documents)
                                }
                            }
                            Text(
                                text = text,
                                modifier = Modifier.fillMaxWidth(),
                                fontSize = with(density) { 15.dp.toSp() },
                                color = colorResource(Color2.color_0xE6FFFFFF),
                                lineHeight = with(density) { 20.dp.toSp() }
                            )
                        }
                        // The image grid shows only for a non-null, non-empty picList. orEmpty
                        // below only satisfies the nullable type.
                        if (!entity.picList.isNullOrEmpty()){
                            Spacer(Modifier.height(4.dp))
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 6.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // The preview gets the full list, not only the three shown tiles,
                                // so tapping any tile lets the user page through every image.
                                val images = entity.picList.orEmpty()
                                val displayImages = images.take(3)
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Each tile is square through aspectRatio(1f), with its width
                                    // set by an equal weight share of the row.
                                    displayImages.forEach { imageUrl ->
                                        Box(
                                            modifier = Modifier
                                                .weight(1f)
                                                .aspectRatio(1f)
                                        ) {
                                            AsyncImage(
                                                model = imageUrl,
                                                contentDescription = "",
                                                placeholder = painterResource(RankDrawables.ic_round_image),
                                                error = painterResource(RankDrawables.ic_round_broken_image),
                                                modifier = Modifier
                                                    .fillMaxSize()
                                                    .clip(RoundedCornerShape(10.dp))
                                                    .clickable(interactionSource = null, indication = null) {
                                                        openImagePreview(
                                                            context, images, imageUrl, entity
                                                        )
                                                    },
                                                contentScale = ContentScale.Crop
                                            )
                                            // The "+N" badge goes on the third tile only. indexOf
                                            // returns the first match, so the check depends on the
                                            // third URL differing from the first two. With 5
                                            // images the badge reads "+2".
                                            if (displayImages.indexOf(imageUrl) == 2 && images.size > 3) {
                                                val remainingCount = images.size - 3
                                                Text(
                                                    text = "+${remainingCount}",
                                                    modifier = Modifier
                                                        .align(Alignment.BottomEnd)
                                                        .padding(6.dp)
                                                        .background(
                                                            color = colorResource(Color2.color_0x99000000),
                                                            shape = RoundedCornerShape(5.dp)
                                                        )
                                                        .padding(4.dp),
                                                    color = colorResource(Color2.color_0xFFFFFFFF),
                                                    fontSize = with(density) { 11.dp.toSp() },
                                                    fontWeight = FontWeight.Bold,
                                                    lineHeight = with(density) { 15.dp.toSp() }
                                                )
                                            }
                                        }
                                    }
                                    // Fills the empty slots with weighted spacers, so one or two
                                    // images keep the same tile width as a full row of three.
                                    repeat(3 - displayImages.size) {
                                        Spacer(
                                            modifier = Modifier
                                                .weight(1f)
                                        )
                                    }
                                }
                            }
                        }
                        Spacer(Modifier.height(4.dp))
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(20.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Text(
                                text = TimeConvertUtil.formatCommentTime(entity.time),
                                fontSize = with(density) { 13.dp.toSp() },
                                lineHeight = with(density) { 17.dp.toSp() },
                                color = colorResource(Color2.color_0x4DFFFFFF)
                            )
                            Text(
                                text = "回复",
                                modifier = Modifier
                                    .padding(horizontal = 8.dp),
                                fontSize = with(density) { 13.dp.toSp() },
                                lineHeight = with(density) { 17.dp.toSp() },
                                color = colorResource(Color2.color_0x80FFFFFF)
                            )
                            Spacer(Modifier.weight(1f))
                            // A count of zero or less hides the number and leaves only the heart
                            // icon.
                            if (entity.supportNumState.intValue > 0) {
                                Text(
                                    text = entity.supportNumState.intValue.toString(),
                                    modifier = Modifier
                                        .padding(start = 2.dp, end = 2.dp),
                                    fontSize = with(density) { 13.dp.toSp() },
                                    lineHeight = with(density) { 17.dp.toSp() },
                                    color = colorResource(Color2.color_0x80FFFFFF),
                                    fontWeight = FontWeight.Medium
                                )
                            }
                            Box(
                                modifier = Modifier
                                    .size(20.dp)
                                    .clickable(interactionSource = null, indication = null) {
                                        // Support toggling is delegated along with the remembered
                                        // coroutine scope, so any request it launches is cancelled
                                        // when this item leaves composition.
                                        onCommentSupportClick(
                                            entity,
                                            model,
                                            context,
                                            reviewManager,
                                            coroutineScope
                                        )
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                // Icon and tint both read supportState, so a change to that state
                                // recolors the heart without any other trigger.
                                val icon =
                                    if (entity.supportState.value) painterResource(RankDrawables.comment_red_heart) else painterResource(
                                        RankDrawables.comment_white_heart
                                    )
                                Icon(
                                    icon,
                                    contentDescription = "",
                                    modifier = Modifier.size(19.dp),
                                    tint = if (entity.supportState.value) {
                                        colorResource(Color2.color_0xFFFF002B)
                                    } else {
                                        colorResource(Color2.color_0x80FFFFFF)
                                    }
                                )
                            }
                        }
                        // Pinned-comment label. Its color comes from userBiz, and its background
                        // is the same color at 20% alpha.
                        if (entity.isHot) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = "置顶评论",
                                modifier = Modifier
                                    .width(52.dp)
                                    .height(20.dp)
                                    .background(
                                        color = userBiz.copy(alpha = .2f),
                                        shape = RoundedCornerShape(4.dp)
                                    ),
                                fontSize = with(density) { 10.dp.toSp() },
                                color = userBiz,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center,
                                lineHeight = with(density) { 20.dp.toSp() }
                            )
                        }
                    }
                }
            }
            // A count of zero skips the whole reply area, both the pinned reply and the expand
            // row.
            if (entity.countState.value != 0) {
                val topReply = entity.reply?.firstOrNull()
                // The first reply is treated as pinned only when its top flag is true. Otherwise
                // no reply is shown inline here.
                val finalTopReply = if (topReply?.top == true) topReply else null
                // Number shown in the "展开 N 条回复" label. A pinned top reply is already rendered
                // above, so it is subtracted: a countState of 5 with a pinned first reply shows 4.
                // The result never goes below zero.
                val count = (entity.countState.value - if (finalTopReply != null) 1 else 0)
                    .coerceAtLeast(0)
                finalTopReply?.let { reply ->
                    val exposureState = remember(finalTopReply.reviewId) { mutableStateOf(false) }
                    // Exposure is checked on every layout pass. The remembered flag is passed
                    // along so onCommentReplyExposed can report each reply only once.
                    Box(modifier = Modifier.onGloballyPositioned { coords ->
                        onCommentReplyExposed(
                            view,
                            model,
                            reply,
                            reviewManager,
                            exposureState,
                            showAnimator,
                            coords
                        )
                    }) {
                        ReplyItem(
                            reviewManager,
                            model,
                            entity,
                            reply,
                            onCommentClick
                        )
                    }
                }
                // The expand row needs at least one loaded reply that is not pinned. If the only
                // loaded reply is the pinned one, the row stays hidden even when count is above
                // zero.
                val hasNorReply = (entity.reply?.any { !it.top } ?: false)
                // Once isExpand is set, this row disappears. expandReplyCallback is expected to
                // set isExpand and show the other replies.
                if (!entity.isExpand.value && count > 0 && hasNorReply) {
                    Spacer(modifier = Modifier
                        .height(10.dp))
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Spacer(
                            modifier = Modifier
                                .padding(start = 44.dp)
                                .width(22.dp)
                                .height(1.dp)
                                .background(colorResource(Color2.color_0x33FFFFFF), RoundedCornerShape(1.dp))
                        )
                        Row(
                            modifier = Modifier
                                .clickable(interactionSource = null, indication = null) { expandReplyCallback(entity) },
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Text(
                                text = "展开 $count 条回复",
                                color = colorResource(Color2.color_0x80FFFFFF),
                                fontSize = with(density) { 14.dp.toSp() },
                                fontWeight = FontWeight(550),
                                lineHeight = with(density) { 19.dp.toSp() },
                                modifier = Modifier
                                    .padding(start = 4.dp)
                                    .wrapContentWidth()
                            )
                            Icon(
                                painter = painterResource(RankDrawables.ic_comment_open),
                                contentDescription = "",
                                tint = colorResource(Color2.color_0x80FFFFFF),
                                modifier = Modifier
                                    .padding(start = 4.dp)
                                    .size(12.dp)
                                    .padding(top = 2.dp)
                            )
                        }
                    }
                }
            }
            // Fixed bottom gap, so items are spaced the same whether or not replies are shown.
            Spacer(Modifier.height(14.dp))
        }
    }
}
