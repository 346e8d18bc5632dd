package drama.detail.ui

import android.content.Context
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torrerex.dependencies.utils.TimeConvertUtil
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import app.config.AppConfig
import app.selritro.SelriTroManager
import app.res.Color2
import app.res.DrawableRes2

/**
 * 互动区 Content().
 *
 * @param actViewModel 详情页 ViewModel.
 * @param commentEntities 评论实体列表.
 */
@Composable
private fun InteractionContent(
    actViewModel: DramaDetailActViewModel,
    commentEntities: List<CommentEntity>,
    context: Context
) {
    // These two states are remembered once here and shared by every CommentItem. Each press
    // overwrites them, so they only ever hold the most recent press, in the local coordinates of
    // whichever comment column received it.
    val lastTouchX = remember { mutableFloatStateOf(0f) }
    val lastTouchY = remember { mutableFloatStateOf(0f) }

    /**
     * 根据指定的索引遍历每个评论实体对象.
     */
    var manager = LocalSelriTroManager.current
    // Each main comment is emitted first and its replies follow it, so replies always render
    // directly under their parent and in list order.
    for (index in commentEntities.indices) {
        val comment = commentEntities[index]
        /**
         * 渲染主评论区 UI
         */
        CommentItem(
            lastTouchX,
            lastTouchY,
            manager,
            actViewModel,
            context,
            index,
            comment
        )
        /**
         * 评论下方的回复集合.
         */
        if (comment.replies.isNotEmpty()) {
            val replyList = comment.replies
            for (replyIndex in replyList.indices) {
                val replyEntity = replyList[replyIndex]
                /**
                 * 渲染二级评论区
                 */
                ReplyItem(
                    manager,
                    actViewModel,
                    comment,
                    replyEntity,
                    { commentParam: CommentEntity, replyParam: CommentReplyEntity ->
                        if (commentBottomSheetViewModel == null) {
                            return@ReplyItem
                        }
                        // LIKE and COOPERATION comments store the tapped reply as
                        // `selectReplyEntity`. All the fields are set before `openSheet` so the
                        // sheet opens with the new target and hint.
                        if (commentParam.type == CommentType.LIKE) {
                            AppLog.e("当前评论的类型提问评论")
                            commentBottomSheetViewModel!!.selectCommentEntity = commentParam
                            commentBottomSheetViewModel!!.selectReplyEntity = replyParam
                            commentBottomSheetViewModel!!.commentHint = "回复${replyParam.userName}: "
                        } else {
                            if (commentParam.type == CommentType.COOPERATION) {
                                AppLog.e("当前评论的类型合作评论")
                                commentBottomSheetViewModel!!.selectCommentEntity = commentParam
                                commentBottomSheetViewModel!!.selectReplyEntity = replyParam
                                commentBottomSheetViewModel!!.commentHint = "回复${replyParam.userName}: "
                            } else {
                                AppLog.e("当前评论的类型普通评论")
                                commentBottomSheetViewModel!!.selectCommentEntity = commentParam
                                commentBottomSheetViewModel!!.selectMainReplyEntity = replyParam
                                commentBottomSheetViewModel!!.selectReplyEntity = null
                                commentBottomSheetViewModel!!.commentHint = "回复${replyParam.userName}: "
                            }
                        }
                        commentBottomSheetViewModel!!.openSheet()
                    }
                )
            }
        }
    }
}
/**
 * Shows a count and a support icon. The red text and filled icon appear only when the item is both
 * playing and supported; in every other combination it is white and outlined.
 */
@Composable
fun CustomSupportItem(
    position: Int,
    countText: String,
    isSupport: Boolean,
    isPlaying: Boolean,
    onClick: (Int) -> Unit,
    modifier: Modifier

) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
            .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 10.dp)
    ) {
        Text(
            text = countText,
            modifier = Modifier,
            color = colorResource(
                if (isPlaying) {
                    if (isSupport) {
                        Color2.color_0xFFFF002B
                    } else {
                        Color2.color_0xFFFFFFFF
                    }
                } else {
                    Color2.color_0xFFFFFFFF
                }
            ),
            fontWeight = FontWeight.Medium,
            fontSize = 12.sp
        )
        Image(
            painter = painterResource(
                id = if (isPlaying) {
                    if (isSupport) {
                        DrawableRes2.v_drama_detail_play_support_fill
                    } else {
                        DrawableRes2.v_drama_detail_play_support_stroke
                    }
                } else {
                    DrawableRes2.v_drama_detail_play_support_stroke
                }
            ),
            contentDescription = "",
            modifier = Modifier
                .padding(start = 5.dp)
                .clickable {
                    // The position is passed back so a single handler can serve every item in a
                    // list.
                    onClick.invoke(position)
                }
                .size(18.dp)
        )
    }
}
/**
 * 主评论区(一级评论区)渲染.
 *
 * @param lastTouchX 最后按下的 x.
 * @param lastTouchY 最后按下的 y.
 * @param manager 影评对接管理器 manager.
 * @param actViewModel 详情页 ViewModel.
 * @param context 应用环境 context.
 * @param index 主评论列表每个索引.
 * @param comment 主评论实体.
 */
@Composable
private fun CommentItem(
    lastTouchX: MutableFloatState,
    lastTouchY: MutableFloatState,
    manager: SelriTroManager,
    actViewModel: DramaDetailActViewModel,
    context: Context,
    index: Int,
    comment: CommentEntity
) {
    if (lastTouchX == null || lastTouchY == null) return
    val scope = rememberCoroutineScope() // 创建协程作用域
    // In preview (inspection mode) the level badge is always shown; at runtime it follows the app
    // config.
    val showLevel = LocalInspectionMode.current || AppConfig.instance.isShowIdentifyLevel()
    val level = getUserLevelSuffix(showLevel, comment.identifyLevel)
    run {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(Unit) {
                    // 指针监听器
                    awaitPointerEventScope { // 进入指针事件作用域
                        // The loop runs until the pointerInput coroutine is cancelled. It only
                        // reads `change.pressed` and never consumes the change, so the clickable
                        // children still receive the same press.
                        while (true) { // 循环监听指针事件
                            // 等待下一个指针事件
                            val event = awaitPointerEvent()
                            // 处理指针事件
                            event.changes.forEach { change -> // 遍历指针事件的变化
                                if (change.pressed) { // 如果指针被按下
                                    // 更新最后触摸位置的 x 坐标
                                    lastTouchX.floatValue = change.position.x
                                    // 更新最后触摸位置的 y 坐标
                                    lastTouchY.floatValue = change.position.y
                                }
                            }
                        }
                    }
                }
        ) {
            val interactionSource = remember { MutableInteractionSource() }
            val pressed by interactionSource.collectIsPressedAsState()
            val currentContext = context
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(interactionSource = interactionSource, indication = null) {
                        // Tapping anywhere on the main comment targets the comment itself, with no
                        // reply selected. Nothing happens when the sheet view model is null.
                        if (commentBottomSheetViewModel == null) return@clickable
                        commentBottomSheetViewModel!!.selectCommentEntity = comment
                        commentBottomSheetViewModel!!.commentHint = "回复${comment.userName}"
                        commentBottomSheetViewModel!!.openSheet()
                    }
            ) {
                val density = LocalDensity.current
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Tapping the avatar opens the poster's profile, passing the comment's
                        // `identifyType`.
                        Box(
                            modifier = Modifier.size(26.dp).clickable {
                                val stranger = manager.getStranger()
                                stranger.openStrangerProfilePage(context, comment.identifyType)
                            }
                        ) {
                            AsyncImage(
                                modifier = Modifier
                                    .size(26.dp)
                                    .clip(shape = RoundedCornerShape(10.dp))
                                    .border(
                                        shape = RoundedCornerShape(13.dp),
                                        border = BorderStroke(
                                            width = 0.5.dp,
                                            color = colorResource(Color2.color_0x1AFFFFFF)
                                        )
                                    )
                                    .align(alignment = Alignment.Center),
                                model = comment.headeIcon,
                                contentDescription = "icon"
                            )
                            // The small logo overlay in the bottom-right corner of the avatar
                            // appears only for administrator identities.
                            if (actViewModel.isAdministrator(comment.identifyType)) {
                                Image(
                                    painter = painterResource(id = DrawableRes2.v_logo),
                                    contentDescription = "",
                                    modifier = Modifier
                                        .align(alignment = Alignment.BottomEnd)
                                        .border(
                                            shape = RoundedCornerShape(50),
                                            border = BorderStroke(
                                                width = 1.dp,
                                                color = colorResource(Color2.color_0xFFFFFFFF)
                                            )
                                        )
                                        .padding(end = 2.dp, bottom = 2.dp)
                                        .size(10.dp),
                                )
                            }
                        }
                        Column(
                            modifier = Modifier.weight(weight = 1.0f, fill = false).padding(start = 5.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // `widthPx` is the maximum width of the enclosing
                                // BoxWithConstraints, in pixels, captured for the measurement made
                                // on tap.
                                val widthPx = constraints.maxWidth
                                Column(
                                    modifier = Modifier.wrapContentWidth(),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Text(
                                        modifier = Modifier
                                            .clickable {
                                                // The measurement runs only when the name is tapped.
                                                // Its result is shown in a toast together with the
                                                // press state.
                                                val count = calculateMaxTextLength100(
                                                    containerWidth = widthPx,
                                                    userName = comment.userName,
                                                    textSample = "马",
                                                    context = currentContext,
                                                    fontSize = 15f,
                                                    paddingStart = 10,
                                                    paddingEnd = 10,
                                                    level = level
                                                )
                                                if (level == null) {
                                                    MviContext.toast("docManager==null------$pressed $count")
                                                } else {
                                                    MviContext.toast("docManager不为null------$pressed $count")
                                                }
                                            }
                                            .padding(top = 3.dp, end = 5.dp)
                                            .disableRipple {},
                                        text = comment.userName,
                                        color = colorResource(if (pressed) Color2.color_0xF2FFFFFF else if (comment.identifyLevel > 20) Color2.color_0xFFFFDCA4 else Color2.color_0x1AFFFFFF),
                                        style = LocalTextStyle.current.copy(
                                            fontSize = 15.sp,
                                            fontWeight = FontWeight.Medium,
                                            lineBreak = LineBreak.Simple
                                        ),
                                        maxLines = 1
                                    )
                                    if (level != null) {
                                        AsyncImage(
                                            modifier = Modifier.size(18f, 11f),
                                            model = level,
                                            contentDescription = "",
                                            contentScale = ContentScale.FillBounds
                                        )
                                    }
                                }
                                // There is one badge per comment type. The REPLY badge is drawn
                                // only when the comment has at least one reply.
                                when (comment.type) {
                                    CommentType.COOPERATION -> {
                                        Image(
                                            modifier = Modifier.padding(top = 6.dp, start = 8.dp).size(50.dp, 19.dp),
                                            painter = painterResource(id = DrawableRes2.v_cooperation_logo),
                                            contentDescription = ""
                                        )
                                    }
                                    CommentType.LIKE -> {
                                        Row(
                                            modifier = Modifier
                                                .padding(top = 6.dp, start = 8.dp)
                                                .border(
                                                    border = BorderStroke(
                                                        width = 1.dp,
                                                        color = colorResource(Color2.color_0xFFFF002B)
                                                    ),
                                                    shape = RoundedCornerShape(3.dp)
                                                )
                                        ) {
                                            Image(
                                                modifier = Modifier
                                                    .size(12.dp)
                                                    .padding(start = 2.dp),
                                                painter = painterResource(id = DrawableRes2.v_like_logo),
                                                contentDescription = ""
                                            )
                                            Text(
                                                modifier = Modifier.padding(start = 2.dp, end = 2.dp),
                                                text = "点赞",
                                                color = colorResource(Color2.color_0xFFFF002B),
                                                fontSize = with(density) {
                                                    // Converting dp to sp through the density keeps the
                                                    // badge text at a fixed 9dp, unaffected by the
                                                    // user's font scale.
                                                    9.dp.toSp()
                                                },
                                                style = LocalTextStyle.current.copy(
                                                    lineBreak = LineBreak.Simple
                                                ),
                                            )
                                        }
                                    }
                                    CommentType.REPLY -> {
                                        if (comment.replyCount > 0) {
                                            Row(
                                                modifier = Modifier
                                                    .padding(top = 6.dp, start = 8.dp)
                                                    .border(
                                                        border = BorderStroke(
                                                            width = 1.dp,
                                                            color = colorResource(Color2.color_0xFFDEFF00)
                                                        ),
                                                        shape = RoundedCornerShape(3.dp)
                                                    )
                                            ) {
                                                Image(
                                                    modifier = Modifier
                                                        .size(12.dp)
                                                        .padding(start = 2.dp),
                                                    painter = painterResource(id = DrawableRes2.v_reply_logo),
                                                    contentDescription = ""
                                                )
                                                Text(
                                                    modifier = Modifier.padding(start = 2.dp, end = 2.dp),
                                                    text = "回复",
                                                    color = colorResource(Color2.color_0xFFDEFF00),
                                                    fontSize = with(density) {
                                                        9.dp.toSp()
                                                    },
                                                    style = LocalTextStyle.current.copy(
                                                        lineBreak = LineBreak.Simple
                                                    ),
                                                )
                                            }
                                        }
                                    }
                                }
                                // 点赞所在列的列
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Top,
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(end = 8.dp)
                                ) {
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.End,
                                    ) {
                                        // When supported, the live `supportNumState` count is
                                        // shown; otherwise the static `supportNum` from the entity
                                        // is shown.
                                        Text(
                                            text = if (comment.supportState.value) comment.supportNumState.intValue.toString() else comment.supportNum.toString(),
                                            modifier = Modifier.padding(
                                                horizontal = 2.dp
                                            ),
                                            color = colorResource(
                                                if (comment.supportState.value) {
                                                    Color2.color_0x80FFFFFF
                                                } else {
                                                    Color2.color_0x4DFFFFFF
                                                }
                                            ),
                                            fontWeight = FontWeight.Medium,
                                            fontSize = 12.sp
                                        )
                                        Image(
                                            painter = if (comment.supportState.value) {
                                                painterResource(id = DrawableRes2.comment_red_heart)
                                            } else {
                                                painterResource(id = DrawableRes2.comment_white_heart_thin)
                                            },
                                            contentDescription = "",
                                            modifier = Modifier.size(15.dp)
                                        )
                                    }
                                }
                            }
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceAround,
                                modifier = Modifier
                                    .padding(top = 2.dp)
                                    .fillMaxWidth()
                                    .wrapContentHeight()
                            ) {
                                Column(
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.Start,
                                    modifier = Modifier.wrapContentSize().weight(1f)
                                ) {
                                    Text(
                                        text = TimeConvertUtil.formatCommentTime(comment.time),
                                        color = colorResource(Color2.color_0x4DFFFFFF),
                                        fontSize = with(density) {
                                            // The explicit `fontSize` argument takes precedence
                                            // over the `fontSize` in `style`, so this text is
                                            // drawn at 11dp, not 17dp.
                                            11.dp.toSp()
                                        },
                                        maxLines = 1,
                                        style = MaterialTheme.typography.bodyMedium.copy(
                                            fontSize = with(density) { 17.dp.toSp() }
                                        )
                                    )
                                }
                                Text(
                                    text = "回复",
                                    color = colorResource(Color2.color_0x80FFFFFF),
                                    fontSize = with(density) {
                                        11.dp.toSp()
                                    },
                                    maxLines = 1,
                                    style = MaterialTheme.typography.bodyMedium.copy(
                                        fontSize = with(density) { 17.dp.toSp() }
                                    ),
                                    modifier = Modifier
                                        .padding(horizontal = 8.dp)
                                        .clickable {
                                            if (commentBottomSheetViewModel == null) {
                                                return@clickable
                                            }
                                            commentBottomSheetViewModel!!.selectCommentEntity = comment
                                            commentBottomSheetViewModel!!.commentHint = "回复${comment.userName}"
                                            commentBottomSheetViewModel!!.openSheet()
                                        },
                                )
                            }
                        }
                    }
                }
                // The order here matters: a 1dp border ring, an outer fill, then 1dp of padding
                // and an inner fill, which together draw a pill with a thin outline.
                val padding = 1.dp
                val circleShape = CircleShape
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier
                        .padding(end = 12.5.dp, top = 4.dp)
                        .align(Alignment.TopEnd)
                        .wrapContentWidth()
                        .height(18.dp)
                        .border(padding, colorResource(Color2.color_0x33FFFFFF), circleShape)
                        .background(colorResource(Color2.color_0x0DFFFFFF), circleShape)
                        .padding(padding)
                        .background(colorResource(Color2.color_0x17FFFFFF), circleShape)
                        .padding(horizontal = 4.dp)
                        .clickable {
                            var lastClickTime = 0L
                            val now = System.currentTimeMillis()
                            if (now - lastClickTime > 500) {
                                lastClickTime = now
                                val selriTroManager = manager ?: return@clickable
                                // The double-hit request is sent with this comment's `hyls`. The
                                // result code and message are only logged.
                                selriTroManager.doDoubleHit(
                                    comment.hyls,
                                    context,
                                    scope
                                ) { code, message ->
                                    // 可以在这里显示操作结果
                                    AppLog.d("Double hit result - code: $code, message: $message")
                                }
                            }
                        }
                ) {
                    Text(
                        "双击加强记效",
                        color = colorResource(Color2.color_0xF2FFFFFF),
                        fontSize = with(density) {
                            12.dp.toSp()
                        },
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = with(density) { 20.dp.toSp() },
                            fontWeight = FontWeight.Normal,
                            lineBreak = LineBreak.Simple,
                            lineHeight = with(density) { 20.dp.toSp() }
                        ),
                        modifier = Modifier.wrapContentWidth().wrapContentHeight().noRippleClick {

                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun ReplyItem(
    manager: SelriTroManager,
    actViewModel: DramaDetailActViewModel,
    comment: CommentEntity,
    reply: CommentReplyEntity,
    callback: (CommentEntity, CommentReplyEntity) -> Unit

) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope() // 创建协程作用域
    val showLevel = LocalInspectionMode.current || AppConfig.instance.isShowIdentifyLevel()
    val level = getUserLevelSuffix(showLevel, reply.identifyLevel)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .clickable(onClick = {
                callback.invoke(comment, reply)
            }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Replies are indented from the start so they sit to the right of the parent comment's
        // avatar.
        Row(
            modifier = Modifier
                .padding(start = 41.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .size(26.dp)
                    .clickable {
                        openStrangerProfile(context, reply)
                    }
            ) {
                AsyncImage(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(shape = CircleShape)
                        .border(
                            shape = RoundedCornerShape(13.dp),
                            border = BorderStroke(
                                width = 0.5.dp,
                                color = colorResource(Color2.color_0x1AFFFFFF)
                            )
                        )
                        .align(alignment = Alignment.Center),
                    model = reply.icon,
                    contentDescription = "icon"
                )
                // The administrator mark is overlaid in the bottom-right corner of the reply
                // avatar.
                if (actViewModel.isAdministrator(reply.identifyType)) {
                    Image(
                        painter = painterResource(id = DrawableRes2.v_logo),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(end = 2.dp, bottom = 2.dp)
                            .size(10.dp)
                            .border(
                                shape = CircleShape,
                                border = BorderStroke(
                                    width = 1.dp,
                                    color = colorResource(Color2.color_0xFFFFFFFF)
                                )
                            )
                            .align(alignment = Alignment.BottomEnd),
                    )
                }
            }
            Column(
                modifier = Modifier
                    .padding(start = 5.dp)
                    .weight(weight = 1.0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BoxWithConstraints(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    val widthPx = constraints.maxWidth
                    val currentContext = LocalContext.current
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            modifier = Modifier.wrapContentWidth(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                modifier = Modifier
                                    .clickable {
                                        val count = calculateMaxTextLength100(
                                            containerWidth = widthPx,
                                            userName = reply.userName,
                                            textSample = "马",
                                            context = currentContext,
                                            fontSize = 15f,
                                            paddingStart = 10,
                                            paddingEnd = 10,
                                            level = level
                                        )
                                        if (level == null) {
                                            MviContext.toast("docManager==null------$count")
                                        } else {
                                            MviContext.toast("docManager不为null------$count")
                                        }
                                    }
                                    .disableRipple {

                                    }
                                    .padding(top = 3.dp, end = 5.dp),
                                text = reply.userName,
                                color = colorResource(if (reply.identifyLevel > 20) Color2.color_0xFFFFDCA4 else Color2.color_0x1AFFFFFF),
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Medium,
                                    lineBreak = LineBreak.Simple
                                ),
                                maxLines = 1
                            )
                            if (level != null) {
                                AsyncImage(
                                    modifier = Modifier.size(18f, 11f),
                                    model = level,
                                    contentDescription = "",
                                    contentScale = ContentScale.FillBounds
                                )
                            }
                        }

                    }
                }
                // 主要内容区域：添加AI生成标签和允许文本展开收回的地方
                val isExpanded = remember { mutableStateOf(false) }
                // The string is rebuilt on each recomposition. It reads `isExpanded`, so tapping
                // either link flips the state and redraws the text in the other form.
                val text = buildAnnotatedString {
                    // AI生成标签处理部分
                    if (reply.ir == 1) { // 如果 ir 为1，添加AI生成标签
                        withStyle(
                            style = SpanStyle(
                                color = colorResource(
                                    Color2.color_0xFFFF002B
                                )
                            )
                        ) {
                            append("AI生成 ")
                        }
                    }

                    // 文档内容展开/收起功能实现
                    if (reply.documents.length <= 100) {
                        // 文档长度小于等于100时
                        append(reply.documents)
                    } else if (!isExpanded.value) {
                        // 当未展开且文档长度大于100时
                        val displayText =
                            reply.documents.take(100) + "... 展开\u200b"
                        append(displayText)

                        // 给「展开」两个字设置点击事件
                        val start = displayText.indexOf("展开\u200b")
                        var currentStart: Int = start
                        // Every occurrence of the tag in displayText gets a link, including one
                        // that happens to appear inside the first 100 characters. Each search
                        // resumes 3 characters past the previous match.
                        while (currentStart != -1) {
                            addLink(
                                clickable = LinkAnnotation.Clickable(
                                    tag = "展开\u200b",
                                    styles = TextLinkStyles(style = SpanStyle(color = colorResource(Color2.color_0x66FFFFFF))),
                                    linkInteractionListener = { isExpanded.value = true }
                                ),
                                start = currentStart,
                                end = currentStart + 3 // "展开"加零宽空格共3个字符
                            )
                            currentStart = displayText.indexOf("展开\u200b", currentStart + 3)
                        }
                    }
                    // 给「收起」设置点击事件
                    if (isExpanded.value && reply.documents.length > 100) {
                        val collapseTag = "收起\u200b"
                        // Expanded form: the full text, one space, then the collapse tag. A
                        // 150-character reply becomes 150 + 1 + 3 = 154 characters.
                        val displayText = reply.documents + ' ' + collapseTag
                        append(displayText)
                        val start = displayText.indexOf(collapseTag)
                        var currentStart = start
                        while (currentStart != -1) {
                            addLink(
                                clickable = LinkAnnotation.Clickable(
                                    tag = collapseTag,
                                    styles = TextLinkStyles(style = SpanStyle(color = colorResource(Color2.color_0x66FFFFFF))),
                                    linkInteractionListener = { isExpanded.value = false }
                                ),
                                start = currentStart,
                                end = currentStart + 3 // "收起"加零宽空格共3个字符
                            )
                            currentStart = displayText.indexOf(collapseTag, currentStart + 3)
                        }
                    }
                }
                Text(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .fillMaxWidth(),
                    text = text,
                    color = colorResource(Color2.color_0xF2FFFFFF),
                    fontSize = with(density) { 15.dp.toSp() },
                    fontWeight = FontWeight(weight = 550),
                    lineHeight = with(density) { 20.dp.toSp() }
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .fillMaxWidth()
                        .height(20.dp)
                ) {
                    Text(
                        text = TimeConvertUtil.formatCommentTime(reply.time),
                        color = colorResource(Color2.color_0x4DFFFFFF),
                        fontSize = with(density) {
                            13.dp.toSp()
                        },
                        lineHeight = with(density) { 17.dp.toSp() }
                    )
                    Text(
                        text = "回复",
                        color = colorResource(Color2.color_0x80FFFFFF),
                        fontSize = with(density) {
                            13.dp.toSp()
                        },
                        lineHeight = with(density) { 17.dp.toSp() },
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .clickable {
                                callback.invoke(comment, reply)
                            }
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // The like count is hidden while it is zero, leaving only the heart.
                    if (reply.supportNumState.intValue > 0) {
                        Text(
                            text = reply.supportNumState.intValue.toString(),
                            color = colorResource(Color2.color_0x80FFFFFF),
                            fontSize = with(density) {
                                13.dp.toSp()
                            },
                            fontWeight = FontWeight.Medium,
                            lineHeight = with(density) { 17.dp.toSp() },
                            modifier = Modifier
                                .padding(horizontal = 2.dp)
                        )
                    }
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clickable {
                                var lastClickTime = 0L
                                val now = System.currentTimeMillis()
                                if (now - lastClickTime > 500) {
                                    lastClickTime = now
                                    val selriTroManager = manager ?: return@clickable
                                    // The heart sends a double-hit request with the reply's
                                    // `hyls`. Its result is only logged.
                                    selriTroManager.doDoubleHit(
                                        reply.hyls,
                                        context,
                                        scope
                                    ) { code, message ->
                                        // 可以在这里显示操作结果
                                        AppLog.d("Double hit result - code: $code, message: $message")
                                    }
                                }
                            }
                    ) {
                        // The heart shows red when the reply is supported and white otherwise,
                        // read from the reply's observable `supportState`.
                        if (reply.supportState.value) {
                            Icon(
                                painter = painterResource(id = DrawableRes2.comment_red_heart),
                                contentDescription = "",
                                modifier = Modifier
                                    .size(19.dp)
                                    .align(Alignment.Center),
                                tint = colorResource(id = Color2.color_0xFFFF002B),
                            )
                        } else {
                            Icon(
                                painter = painterResource(id = DrawableRes2.comment_white_heart),
                                contentDescription = "",
                                modifier = Modifier
                                    .size(19.dp)
                                    .align(Alignment.Center),
                                tint = colorResource(id = Color2.color_0x80FFFFFF)
                            )
                        }
                    }
                }
            }
        }
    }
}
