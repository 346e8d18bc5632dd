package comment.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.res.DrawableRes2
import app.res2.RawRes
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import kotlinx.coroutines.launch

internal fun setCommentMenuExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setReplyMenuExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setReplyActionExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setEvaluateVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * The episode's comment panel: the thread list with paging at both ends, hot marks, likes and
 * dislikes, replies, a long-press menu (report, or delete one's own) and the input bar.
 * [isCheck] is the right-side panel of the landscape play screen; else the bottom sheet reports.
 */
@Composable
fun CommentScreen(
    viewModel: CommentViewModel,
    isDarkMode: Boolean,
    isCheck: Boolean,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val inputText = remember { mutableStateOf("") }
    val textColor = if (isDarkMode) Color.White else Color.Black
    val subColor = textColor.copy(alpha = 0.5f)
    // Keyed on the view model, so this reruns only when a different one is passed in. A list that
    // already holds comments is not requested again.
    LaunchedEffect(viewModel) {
        if (viewModel.stateDisplayComments.isEmpty()) viewModel.requestCommentList()
        viewModel.onCommentScreenOpenedForReadTracking()
        // collect does not return while the effect is active, so any step placed after it would
        // never run. The collector sees every layout change of the list.
        snapshotFlow { listState.layoutInfo }.collect(CommentScrollCollector(viewModel))
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The count comes from the view model, which the landscape dialog seeds from its
            // commentCount.
            Text("评论 ${viewModel.stateCommentsCount}", color = textColor, fontSize = 16.sp, modifier = Modifier.weight(1f))
            // The close icon only calls onClose. In the landscape dialog, that dismisses the
            // dialog.
            Icon(
                painterResource(DrawableRes2.immersive_comment_close), contentDescription = "关闭", tint = subColor,
                modifier = Modifier.size(20.dp).clickable(onClick = onClose)
            )
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
            // Reply items stay in the list while hidden and compose nothing until their visibility
            // turns true.
            items(viewModel.stateDisplayComments) { item ->
                when (item) {
                    is CommentDisplayItem.Comment -> CommentRow(viewModel, item.comment, null, isDarkMode, isCheck, textColor, subColor)
                    is CommentDisplayItem.Reply -> if (item.visibility.value) {
                        CommentRow(viewModel, item.comment, item.reply, isDarkMode, isCheck, textColor, subColor)
                    }
                    is CommentDisplayItem.Evaluate -> EvaluateCard(viewModel, item, textColor, subColor)
                    else -> Unit
                }
            }
            // One progress row covers both the first request and a next-page load.
            if (viewModel.stateLoadNextLoading || viewModel.stateRequestLoading) {
                item(content = CommentScreenSingletons.circularProgressLambda)
            }
        }
        Text(
            "说点什么...", color = subColor, fontSize = 14.sp,
            modifier = Modifier.fillMaxWidth().padding(12.dp)
                .background(textColor.copy(alpha = 0.08f), RoundedCornerShape(20.dp))
                .clickable { CommentEditorLauncher(viewModel, context, inputText, isCheck, scope).open() }
                .padding(horizontal = 16.dp, vertical = 10.dp)
        )
    }
}

/** One comment ([reply] null) or one reply of [comment]'s thread. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CommentRow(
    viewModel: CommentViewModel,
    comment: CommentEntity,
    reply: CommentReplyEntity?,
    isDarkMode: Boolean,
    isCheck: Boolean,
    textColor: Color,
    subColor: Color,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val menuExpanded = remember { mutableStateOf(false) }
    val showMyActionDialog = remember { mutableStateOf(false) }
    // A reply row acts on the reply's own id, user and like states. A comment row acts on the
    // comment's.
    val reviewId = reply?.reviewId ?: comment.reviewId
    val userId = reply?.userId ?: comment.userId
    val support = reply?.supportState ?: comment.supportState
    val supportNum = reply?.supportNumState ?: comment.supportNumState
    val dislike = reply?.dislikeState ?: comment.dislikeState
    // A reply aimed at another reply in the thread shows "name ▸ target", e.g. "A ▸ B". A reply to
    // the comment itself, or one without sourceUserName, shows just its name.
    val name = reply?.let { r -> r.sourceUserName?.takeIf { r.sourceId != comment.reviewId }?.let { "${r.name} ▸ $it" } ?: r.name } ?: comment.name
    // A tap opens the reply input for the comment or for this reply. A long press opens the menu.
    // Replies are indented 56dp below their comment.
    Column(
        Modifier.fillMaxWidth()
            .combinedClickable(
                onClick = {
                    scope.launch(
                        block = if (reply == null) ReplyInputLambda(viewModel, comment, context, isCheck, scope)
                        else ReplyToReplyLambda(viewModel, reply, context, isCheck, scope, comment)
                    )
                },
                onLongClick = { menuExpanded.value = true },
            )
            .padding(start = if (reply == null) 16.dp else 56.dp, end = 16.dp, top = 8.dp, bottom = 8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(name, color = subColor, fontSize = 13.sp)
            // The hot mark shows on top-level comments only, never on replies.
            if (reply == null && comment.isHot) {
                Text("热评", color = Color(0xFFFF002B), fontSize = 11.sp, modifier = Modifier.padding(start = 6.dp))
            }
        }
        Text(reply?.documents ?: comment.documents, color = textColor, fontSize = 15.sp, modifier = Modifier.padding(top = 4.dp))
        Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Shown while the comment has replies and is not yet expanded. It passes a null reply
            // to expandComment.
            if (reply == null && comment.countState.intValue > 0 && !comment.isExpand.value) {
                Text(
                    "展开 ${comment.countState.intValue} 条回复", color = subColor, fontSize = 12.sp,
                    modifier = Modifier.clickable { viewModel.expandComment(comment, null) }
                )
            }
            // A reply that carries isExpand shows the "more" link and passes itself to
            // expandComment. The text switches while that reply is loading.
            if (reply != null && reply.isExpand.value) {
                Text(
                    if (reply.isLoading.value) "加载中..." else "展开更多回复", color = subColor, fontSize = 12.sp,
                    modifier = Modifier.clickable { viewModel.expandComment(comment, reply) }
                )
            }
            Spacer(Modifier.weight(1f))
            Row(
                Modifier.clickable {
                    // The target is fixed at tap time. The states change only when the callback
                    // reports ok, so a failed call leaves the row as it was.
                    val target = !support.value
                    scope.launch {
                        val status = viewModel.commentReadScreenStatus
                        if (reply == null) commentLikeTracker(support.value, comment, viewModel, status, comment.picList.orEmpty(), comment.emojiList.orEmpty())
                        else replyLikeTracker(support.value, reply, comment, viewModel, status, reply.picList.orEmpty(), reply.emojiList.orEmpty())
                    }
                    viewModel.supportComment(context, reviewId, target, userId) { ok ->
                        if (ok) {
                            support.value = target
                            // A like and a dislike exclude each other. Liking takes 12 to 13 and
                            // clears the dislike. Unliking takes 13 back to 12.
                            supportNum.intValue += if (target) 1 else -1
                            if (target) dislike.value = false
                        }
                    }
                },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painterResource(if (support.value) DrawableRes2.comment_red_heart else DrawableRes2.comment_white_heart),
                    contentDescription = "赞", tint = Color.Unspecified, modifier = Modifier.size(16.dp)
                )
                Text("${supportNum.intValue}", color = subColor, fontSize = 12.sp, modifier = Modifier.padding(start = 4.dp))
            }
            Text(
                if (dislike.value) "已踩" else "踩", color = subColor, fontSize = 12.sp,
                modifier = Modifier.padding(start = 16.dp).clickable {
                    val target = !dislike.value
                    scope.launch {
                        val status = viewModel.commentReadScreenStatus
                        if (reply == null) commentDislikeTracker(dislike.value, comment, viewModel, status)
                        else replyDislikeTracker(dislike.value, reply, comment, viewModel, status)
                    }
                    viewModel.dislikeComment(context, reviewId, target, userId) { ok ->
                        if (ok) {
                            dislike.value = target
                            // Disliking a liked row also withdraws the like, e.g. 13 likes become
                            // 12.
                            if (target && support.value) {
                                support.value = false
                                supportNum.intValue -= 1
                            }
                        }
                    }
                }
            )
        }
        Box {
            DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                // Ownership is decided by comparing user ids. Both menu labels run the row's
                // coroutine, which is handed showMyActionDialog and menuExpanded.
                val own = viewModel.myUserIdState.longValue == userId
                DropdownMenuItem(text = { Text(if (own) "删除" else "举报") }, onClick = {
                    scope.launch(
                        block = if (reply == null) CommentLikeCoroutine(context, isDarkMode, viewModel, comment, showMyActionDialog, isCheck, menuExpanded)
                        else CommentReplyLikeCoroutine(context, isDarkMode, viewModel, reply, showMyActionDialog, isCheck, menuExpanded)
                    )
                })
            }
        }
    }
    // The row is removed from the list only in delComment's callback. For a reply row, reviewId is
    // the reply's own id.
    if (showMyActionDialog.value) {
        AlertDialog(
            onDismissRequest = { showMyActionDialog.value = false },
            text = { Text("确定删除这条评论吗？") },
            confirmButton = {
                TextButton(onClick = {
                    showMyActionDialog.value = false
                    viewModel.delComment(reviewId) { viewModel.removeCommend(comment, reply) }
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { showMyActionDialog.value = false }) { Text("取消") } },
        )
    }
}

/**
 * The mood card that the view model puts among the comments: three faces to rate the comment
 * area, or close. A pick plays its face and is thanked; either answer keeps the card away for a while.
 */
@Composable
private fun EvaluateCard(viewModel: CommentViewModel, item: CommentDisplayItem.Evaluate, textColor: Color, subColor: Color) {
    val scope = rememberCoroutineScope()
    // Zero means no face is picked yet. This state is lost if the card leaves composition, so the
    // heading reads the view model instead.
    val picked = remember { mutableIntStateOf(0) }
    // isExpose lives on the item, so the exposure is reported once per card even when it is
    // composed again after scrolling.
    LaunchedEffect(item.id) {
        if (!item.isExpose.value) {
            item.isExpose.value = true
            viewModel.exposeEvaluate()
        }
    }
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            .background(textColor.copy(alpha = 0.06f), RoundedCornerShape(12.dp)).padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (viewModel.isEvaluateSelected) "感谢你的反馈" else "你觉得本集评论区怎么样？",
                color = textColor, fontSize = 14.sp, modifier = Modifier.weight(1f)
            )
            Icon(
                painterResource(DrawableRes2.immersive_comment_close), contentDescription = "关闭心情", tint = subColor,
                modifier = Modifier.size(16.dp).clickable {
                    // Closing is tracked and then handed to the view model, which decides when the
                    // card comes back.
                    scope.launch { MoodPopupCloseTracker().track() }
                    viewModel.closeEvaluate()
                }
            )
        }
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Ratings run from 1 to 3 in display order. Each face has its own composition and
            // animatable.
            listOf(Triple(1, RawRes.bumanyi, "不满意"), Triple(2, RawRes.yiban, "一般"), Triple(3, RawRes.manyi, "满意")).forEach { (rating, raw, label) ->
                val spec = LottieCompositionSpec.RawRes(raw)
                val composition by rememberLottieComposition(spec)
                val face = rememberLottieAnimatable()
                Column(
                    Modifier.clickable(enabled = picked.intValue == 0) {
                        picked.intValue = rating
                        viewModel.selectEvaluate()
                        scope.launch {
                            when (rating) {
                                // The rating trackers receive the face's animatable and spec.
                                // Nothing else drives the face's progress.
                                1 -> RatingOneSelectTracker(face, spec).track()
                                2 -> RatingTwoSelectTracker(face, spec).track()
                                else -> RatingThreeSelectTracker(face, spec).track()
                            }
                        }
                    },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Progress is passed as a lambda, so the animation is read while drawing
                    // instead of recomposing the card on each frame.
                    LottieAnimation(composition, { face.progress }, Modifier.size(40.dp))
                    Text(label, color = if (picked.intValue == rating) textColor else subColor, fontSize = 12.sp)
                }
            }
        }
    }
}
