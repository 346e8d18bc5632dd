/*
 * Renders a drama detail page with Jetpack Compose: a top bar, then a staggered grid whose
 * full-width header holds the poster and ranking, synopsis, actors, critic appraisals, comments
 * and series works, then recommended videos, and finally a bottom bar with the write-review and
 * play buttons. DramaDetailScreen owns the grid state and the critic-tips dialog flag. ContentView
 * picks the no-network, loading, empty or loaded layout from DramaDetailActViewModel state, and
 * contentView fills the grid that BottomBar lies over. Clicks pass through small top-level helpers
 * into the view model, SelriTroManager, analytics or activity launches, and the page reads its
 * data from the view model's Compose state so it recomposes when that state changes. Comment and
 * reply exposure is reported from onGloballyPositioned through the half-visible rule in
 * isItemVisibleInView, with a remembered flag per item so each item is tracked at most once while
 * it stays composed.
 */
package drama.detail.ui

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.main.entity.ExpertAppraisalItem
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import app.common.res.ColorRes
import app.res.Color2
import app.res.DrawableRes2
import app.telranix.ExpandableTextViewCompose
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.painterResource
import app.collect.CollectAndHistoryManager
import app.selritro.SelriTroManager
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import app.device.AppHelper
import app.mainpage.view.EmptyScreen
import app.mainpage.view.NoNetworkScreen
import app.res.R
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import com.airbnb.lottie.LottieComposition
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.video.entity.CommentDisplayItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.airbnb.lottie.compose.LottieAnimationState as FloatProvider
import com.airbnb.lottie.compose.LottieCompositionResult as LottieSpec
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.stranger.StrangerActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.layout.layout
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.res.stringResource
import app.res.Strings
import app.config.RemoteConfigManager
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextLinkStyles
import app.res.DrawableRes2 as RankDrawables
import com.torrerex.dependencies.utils.TimeConvertUtil
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.wrapContentSize
import comment.ui.BadgeIcon
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.torrerex.storyline.biz_mainpage.main.selritro.PreviewImageActivity
import com.torrerex.storyline.biz_mainpage.main.level.LevelUpAnimationScreen
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.snapshotFlow
import app.mainpage.view.CommonDialog
import com.blankj.utilcode.util.BarUtils
import kotlinx.coroutines.flow.distinctUntilChanged
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.layout.boundsInWindow
import kotlinx.coroutines.flow.filter
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContent
import androidx.compose.ui.viewinterop.AndroidView
import com.torrerex.storyline.biz_mainpage.main.actor.ActorEvent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.tooling.preview.Preview
import com.airbnb.lottie.compose.LottieAnimation
import androidx.compose.material3.IconButton
import android.app.Activity
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import com.torrerex.storyline.biz_mainpage.main.actor.ActorDetailActivity
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.google.accompanist.placeholder.placeholder
import app.res.DrawableRes2 as Drawables

/**
 * Draws one critic appraisal card: avatar, one-line name, optional score, then the appraisal text
 * collapsed to three lines. AppraisalListView supplies the card width, background and padding
 * through modifier and passes the card's position as index. That index is forwarded with vo to
 * launchCommentAction whenever the text is expanded or collapsed.
 */
@Composable
private fun AppraisalItem(
    index: Int, item: ExpertAppraisalItem, colorValue: Color, vo: ShortPlayCommentDetailVO?, modifier: Modifier
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The avatar decodes as RGB_565, which uses two bytes per pixel instead of four and
            // has no alpha; the circle shape comes from the clip modifier, not from the bitmap. A
            // null URL is sent as an empty string, and both the placeholder and the error image
            // use the default user drawable.
            AsyncImage(
                model = ImageRequest.Builder(context).data(item.appraisalAvatarUrl ?: "")
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .placeholder(DrawableRes2.ic_user_default)
                    .error(DrawableRes2.ic_user_default)
                    .build(),
                contentDescription = "icon",
                modifier = Modifier
                    .size(20.dp)
                    .clip(shape = CircleShape),
            )
            Spacer(Modifier.width(4.dp))
            // The weight lets the name take whatever width the avatar and score leave, so a long
            // name ends in an ellipsis instead of pushing the score off the card.
            Text(
                text = item.appraisalName ?: "",
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically),
                textAlign = TextAlign.Start,
                fontWeight = FontWeight(330),
                fontSize = with(density) { 14.dp.toSp() },
                color = colorResource(id = ColorRes.white_80_transparent),
                lineHeight = with(density) { 22.dp.toSp() },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The score block appears only for a non-blank score. It is two spans at the same 14dp
            // size: the number at weight 520 and the "分" suffix at 330, so "8.5" renders as "8.5分"
            // with a heavier number.
            if (!item.appraisalScore.isNullOrBlank()) {
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                fontWeight = FontWeight(520),
                                fontSize = with(density) { 14.dp.toSp() }
                            )
                        ) {
                            append(item.appraisalScore.toString())
                        }
                        withStyle(
                            style = SpanStyle(
                                fontWeight = FontWeight(330),
                                fontSize = with(density) { 14.dp.toSp() }
                            )
                        ) {
                            append("分")
                        }
                    },
                    color = colorResource(id = Color2.color_0xCCFFFFFF),
                    lineHeight = with(density) { 22.dp.toSp() },
                    fontWeight = FontWeight(305),
                )
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // Invisible three-line text that reserves the collapsed height
            Text(
                text = item.appraisalContent ?: "",
                color = Color.Transparent,
                fontSize = with(density) { 15.dp.toSp() },
                fontWeight = FontWeight(330),
                lineHeight = with(density) { 23.dp.toSp() },
                maxLines = 3,
                minLines = 3,
            )
            // Drawn over the transparent text in the same Box, so the Box is as tall as the taller
            // of the two: at least three lines even for short content, and taller once expanded.
            // Its fontSize and lineHeight must stay equal to the hidden text's 15dp and 23dp, or
            // the reserved height no longer matches three real lines. onExpandChange hands the
            // card index and the new state to launchCommentAction.
            ExpandableTextViewCompose(
                text = item.appraisalContent ?: "",
                expandColor = colorValue,
                textColor = colorResource(id = Color2.color_0xF2FFFFFF),
                lineHeight = with(density) { 23.dp.toSp() },
                fontSize = with(density) { 15.dp.toSp() },
                weight = FontWeight(330),
                collapsedLines = 3,
                expandedLines = Int.MAX_VALUE,
                onExpandChange = { collapsed ->
                    launchCommentAction(scope, vo, index, collapsed)
                },
            )
        }

    }

}

// This file shows part of the drama detail screen: the bottom bar with its comment
// and play buttons. The members below are declared elsewhere in the file and are used here:
// assignBooleanState(MutableState<Boolean>, Boolean)
// launchRecord(CoroutineScope, Context, SelriTroManager, Int)
// playStateVideo(DramaDetailActViewModel, CoroutineScope, Context, Int)
@Composable
fun BottomBar(
    selriTroManager: SelriTroManager,
    viewModel: DramaDetailActViewModel,
    modifier: Modifier,
    bgColor: Color,
    bgEdgeColor: Color,
    position: Int,
) {
    // Alpha of the gradient's top stop; the bar fades from fully transparent bgColor at its top to
    // opaque bgColor at its bottom.
    val na = 0.0f
    // Collect state set by the LaunchedEffect below; it stays false until that effect has run with
    // a loaded detail.
    val mCollectBoolean = remember { mutableStateOf(false) }
    // Play button fill: 30% black composited over bgEdgeColor. For example, a white edge color
    // gives channels of about 255 × 0.7 ≈ 178, a grey that stays darker than the edge color.
    val aBg = Color.Black.copy(alpha = 0.3f).compositeOver(bgEdgeColor)
    val mBg = bgColor


    val density = LocalDensity.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()


    // Restarts whenever the detail's oneId or the view model's stateCollectVersion changes, so a
    // collect change that bumps the version is read again here.
    LaunchedEffect(viewModel.stateVideoDetail?.oneId, viewModel.stateCollectVersion) {
        // Leaves mCollectBoolean untouched while no detail with a oneId is loaded.
        val oneId = viewModel.stateVideoDetail?.oneId ?: return@LaunchedEffect
        // A locally stored collect record wins whenever it has a value. It is looked up by
        // viewModel.mOneId, while the fallbacks below use the detail's oneId.
        val first = CollectAndHistoryManager.getCollectInfo(viewModel.mOneId).first
        if (first!=null){
            assignBooleanState(mCollectBoolean,first)
        }else{
            // With no local record, a server value of true is used as is, while false or null
            // falls back to CollectAndHistoryManager.isFollowing for this oneId.
            when(viewModel.stateVideoDetail?.collect){
                true->assignBooleanState(mCollectBoolean,true)
                false->assignBooleanState(mCollectBoolean,CollectAndHistoryManager.isFollowing(oneId))
                null-> oneId?.let {
                    assignBooleanState(mCollectBoolean,CollectAndHistoryManager.isFollowing(it))
                }
            }
        }
    }


    // A fixed 58dp row. ContentView passes a modifier aligned to the bottom of its full-size Box,
    // so the bar lies over the grid rather than taking space below it.
    Row(
       modifier = modifier
           .height(58.dp)
           .background(Brush.verticalGradient(listOf( mBg.copy(alpha = na),mBg )))
           .padding(start = 24.dp,   end = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Write-review pill. It takes half of the width left after the 12dp gap, and its
        // background is 15% white over bgColor so it stays visible on the gradient.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(48.dp)
                .clickable {
                   // position is the last played episode number from ContentView's history query,
                   // or -1 when there is none; launchRecord loads the comment screen with it in a
                   // coroutine.
                   launchRecord(coroutineScope,context,selriTroManager,position)
                }
                .background(
                    Color.White.copy(alpha = 0.15f).compositeOver(mBg),
                    shape = RoundedCornerShape(100.dp)
                )
                .border(
                    0.3.dp,
                    colorResource(Color2.color_0x4DFFFFFF),
                    shape = RoundedCornerShape(100.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.padding(end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ){
                Image(
                    painter = painterResource(DrawableRes2.ic_drama_detail_btn_comment),
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(Color.White),
                    contentDescription = "write comment",
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    modifier = Modifier,
                    text = "写剧评",
                    color = colorResource(Color2.color_0xFFFFFFFF),
                    fontSize = with(density) { 15.dp.toSp() },
                    fontWeight = FontWeight(330),
                    lineHeight = with(density) { 20.dp.toSp() },
                    maxLines = 1,
                    overflow = TextOverflow.Clip
                )
            }

        }
        Spacer(Modifier.width(12.dp))

        // Play pill, the other half of the row. The padding comes after the background, so the
        // 16dp inset pads the icon and label, not the fill.
        Row(
            modifier = Modifier
                .weight(1f)
                .height(48.dp)
                .clickable {
                  // Starts playback of the loaded detail, with position passed on as the scene
                  // value.
                  playStateVideo(viewModel, coroutineScope, context, position)
                }
                .background(
                    aBg,
                    shape = CircleShape
                )
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {

            Image(
                painter = painterResource(DrawableRes2.ic_drama_detail_btn_play),
                contentDescription = "play",
                modifier = Modifier
                    .size(24.dp),
                colorFilter = ColorFilter.tint(Color.White)
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = "立即播放",
                color = colorResource(Color2.color_0xFFFFFFFF),
                fontSize = with(density) { 15.dp.toSp() },
                fontWeight = FontWeight(380),
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}

/**
 * Chooses the page body from view-model state and, once a detail exists, builds the recommendation
 * grid with BottomBar laid over its bottom edge. The onBack parameter carries DramaDetailScreen's
 * selriTroClick, and onLike carries its onCommentLongPress; both are forwarded unchanged to
 * contentView along with listState and the tips flag.
 */
@Composable
private fun ContentView(
    reviewManager: SelriTroManager,
    model: DramaDetailActViewModel,
    color: Color,
    state: MutableState<Boolean>,
    onBack: () -> Unit,
    onCommentClick: ((CommentEntity) -> Unit)?,
    onLike: ((CommentEntity) -> Unit)?,
    onReply: ((CommentEntity, CommentReplyEntity) -> Unit)?,
    listState: LazyStaggeredGridState
) {
    val density = LocalDensity.current
    // Last played episode number for this drama. It is -1 until the history query answers, or when
    // no history exists, and it feeds both the header's comment entry and BottomBar.
    val historyNumber = remember { mutableStateOf(-1) }

    val stateVideoDetail = model.stateVideoDetail
    val oneId = stateVideoDetail?.oneId
    // Keyed like the collect effect in BottomBar, so the history is queried again when the detail
    // or its collect version changes; the query uses model.mOneId.
    LaunchedEffect(oneId, model.stateCollectVersion) {
        val history =
            CollectAndHistoryManager.queryPlayHistory(model.mOneId)
        historyNumber.value = history?.number ?: -1
    }

    when {
        //没有联网
        !model.isNetworkConnectedState.value -> {
            // Network state is checked first, so the no-network screen replaces even a detail that
            // is already loaded. Its retry action reloads both the detail and the recommendations.
            NoNetworkScreen(modifier = Modifier.fillMaxSize()) {
                reloadDetail(model)
            }
        }

        //加载中
        model.stateRequestLoading && model.stateVideoDetail == null -> {
            // The spinner shows only while a request is running and no detail exists yet; a reload
            // over an existing detail keeps the grid on screen.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.Center),
                    color = Color.LightGray
                )
            }
        }

        //没有数据
        model.stateVideoDetail == null && !model.stateRequestLoading -> {
            // Reached when loading has finished without producing a detail; the trailing
            // positional arguments are passed to EmptyScreen as given.
            EmptyScreen(
                modifier = Modifier.fillMaxSize(),
                "数据为空",
                "数据为空，请稍后再试吧",
                null,
                null,
                null,
                true
            )
        }

        //有数据
        model.stateVideoDetail != null -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // The branch condition has already checked stateVideoDetail. Capturing it once
                // means the grid and the bottom bar read the same object during this composition.
                val detail = model.stateVideoDetail!!
                // Square screens get four columns and other screens two. Recommendation cards flow
                // into these columns, while header and footer items span the full line.
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(if (AppHelper.isSquareScreen()) 4 else 2),
                    modifier = Modifier.fillMaxHeight(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Adds the header, recommendation and footer items. historyNumber and density
                    // are passed in so the grid items can use them without reading composition
                    // locals themselves.
                    contentView(
                        model, reviewManager, detail, color, state, onBack,
                        onCommentClick, onLike, onReply, listState, historyNumber, density
                    )
                }

                // Bottom-aligned inside the full-size Box, so the bar floats over the last grid
                // rows instead of shrinking the grid.
                val bottomBarModifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)

                // If vertPosterBtnColor is set, it must be a string that
                // android.graphics.Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB".
                // Otherwise the value parseColor rejects falls back to white. A null
                // value falls back to white.
                val vertPosterBtnColor = detail.vertPosterBtnColor
                //底部
                BottomBar(
                    reviewManager,
                    model,
                    bottomBarModifier,
                    color,
                    if (vertPosterBtnColor != null) runCatching { Color(
                        android.graphics.Color.parseColor(
                            vertPosterBtnColor
                        )
                    ) }.getOrDefault(Color.White) else Color.White,
                    historyNumber.value,
                )
            }
        }
    }
}

/**
 * Grid item wrapper. It unwraps historyState into the plain Int that BasicInfoContent takes as
 * commentCount, and it pulls the appraisal list from the view model.
 */
@Composable
private fun LazyStaggeredGridItemScope.basicInfoItem(
    reviewManager: SelriTroManager,
    model: DramaDetailActViewModel,
    detail: ShortPlayCommentDetailVO,
    color: Color,
    state: MutableState<Boolean>,
    onBack: () -> Unit,
    onCommentClick: ((CommentEntity) -> Unit)?,
    onLike: ((CommentEntity) -> Unit)?,
    onReply: ((CommentEntity, CommentReplyEntity) -> Unit)?,
    listState: LazyStaggeredGridState,
    historyState: MutableState<Int>
) {
    BasicInfoContent(
        reviewManager, model, detail, model.expertAppraisalList, color,
        historyState.value,
        state, onBack, onCommentClick, onLike, onReply, listState
    )
}

/**
 * Placeholder row, 137dp tall like the "all content shown" hint. contentView adds it while the
 * recommendation list is still empty and its request is running.
 */
@Composable
private fun LazyStaggeredGridItemScope.loadingItem(density: Density) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(137.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            "正在加载中...",
            modifier = Modifier.align(Alignment.Center),
            color = colorResource(R.color.color_0x66FFFFFF),
            fontSize = with(density) { 13.dp.toSp() },
            lineHeight = with(density) { 17.dp.toSp() },
        )
    }
}


// Passes the indices (shifted by one) of items that are more than half visible to every registered listener
fun LazyStaggeredGridState.notifyVisibleListeners(listeners: List<suspend (List<Int>, Int) -> Unit>) {
    // Holds the top-level lock and blocks the calling thread with runBlocking until every listener
    // has returned. Listeners therefore run one after another, and a second call waits until the
    // first one finishes.
    synchronized(lock) {
        runBlocking {
            // Zero-height items are dropped first, so the ratio below never divides by zero. Each
            // remaining item is clipped to viewportStartOffset..viewportEndOffset and kept when
            // more than half of it shows. For example, a 400px item at offset -150 with the
            // viewport starting at 0 shows 250px; 0.625 > 0.5, so it is kept. Its grid index 3
            // then becomes 2, which matches recommendation positions when item 0 is contentView's
            // header.
            val visibleItems = layoutInfo.visibleItemsInfo
                .filter { it.size.height > 0 }
                .map {
                    val itemHeight = it.size.height
                    val itemTop = it.offset.y
                    val itemBottom = itemTop + itemHeight
                    val visibleTop = maxOf(itemTop, layoutInfo.viewportStartOffset)
                    val visibleBottom = minOf(itemBottom, layoutInfo.viewportEndOffset)
                    val visibleHeight = visibleBottom - visibleTop

                    if (visibleHeight > 0 && (visibleHeight.toFloat() / itemHeight > 0.5f)) {
                        it
                    } else null
                }
                .filterNotNull()
                .map { it.index - 1 }

            // Each listener gets -1 as its second argument.
            listeners.forEach { it(visibleItems, -1) }
        }
    }
}

fun isVisible(flagState: MutableState<Boolean>): Boolean {
    return flagState.value
}

/**
 * Stores only the width of the given size into the int state, through writeIntState.
 */
fun updateWidthState(state: MutableIntState, size: IntSize) {
    writeIntState(state, size.width)
}

/**
 * Sends a function_button_click event with the button name and page drama_detail; requestSuspend
 * wraps this call.
 */
suspend fun trackButtonClick(name: String) {
    OneTrackAnalytics.track(
        "function_button_click",
        mutableMapOf(
            "button" to name,
            "page" to "drama_detail"
        )
    )
}

fun setVisibleFlag(flagState: MutableState<Boolean>, value: Boolean) {
    flagState.value = value
}

/**
 * The composition must already be loaded. LottieCompositionResult.value is null before then, and
 * the cast fails instead of returning null.
 */
fun getLottieValue(spec: LottieSpec): LottieComposition {
    return spec.value as LottieComposition
}

/**
 * Decides whether a review may be written. An earlier review shows the once-per-drama toast, three
 * or fewer watched episodes shows the watch-three toast, and otherwise showUserDetail opens the
 * panel. For example, a watchedCount of -1 (no history) or 3 is refused, while 4 passes.
 */
fun showCommentGate(context: Context, reviewManager: SelriTroManager, watchedCount: Int) {
    when {
        reviewManager.hasCommitted() -> {
            CustomToastUtil.showTop(context, "每部短剧仅可评论一次")
        }

        watchedCount <= 3 -> {
            CustomToastUtil.showTop(context, "观看3集即可评论")
        }

        else -> {
            reviewManager.showUserDetail(context)
        }
    }
}

fun isExposed(exposedState: MutableState<Boolean>): Boolean {
    return exposedState.value
}

fun readBooleanFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun setExposedFlag(exposedState: MutableState<Boolean>, value: Boolean) {
    exposedState.value = value
}

fun writeBooleanFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Exposure hook for one top-level comment, called on every layout pass of its wrapper Box.
 * exposedState limits the analytics call to once, and visibleState can switch the hook off
 * entirely.
 */
fun onCommentExposed(
    view: View,
    actViewModel: DramaDetailActViewModel,
    commentItem: CommentDisplayItem,
    reviewManager: SelriTroManager,
    exposedState: MutableState<Boolean>,
    visibleState: MutableState<Boolean>,
    coords: LayoutCoordinates
) {
    // 已曝光或不需要曝光的项直接返回
    if (isExposed(exposedState) || !isVisible(visibleState)) {
        // Skips the measurement when the comment is already tracked or exposure is switched off.
        return
    }

    // 检查是否满足曝光条件
    if (isItemVisibleInView(coords, view)) {
        // 标记为已曝光
        setExposedFlag(exposedState, true)

        // CommentListView wraps only Comment items, so this cast matches what it passes. isReply
        // is false here, unlike in onCommentReplyExposed.
        val comment = commentItem as CommentDisplayItem.Comment
        actViewModel.trackCommentExpose(
            comment.comment.reviewId,
            false,
            comment.comment.documents,
            comment.comment.identifyType,
            comment.comment.ir,
            reviewManager.trackParams
        )
    }
}

/**
 * LottieAnimationState is a State<Float>, so value is the current animation progress from 0 to 1.
 */
fun readFloat(provider: FloatProvider): Float {
    return provider.value
}

/**
 * Runs the caller's action synchronously first, then invokes the function returned by
 * ViewMoreCommentLambda() in a coroutine, so the action never waits on the launched work.
 */
fun runThenLaunch(before: () -> Unit, scope: CoroutineScope) {
    before()
    scope.launch {
        ViewMoreCommentLambda()()
    }
}

fun getLottieSpecValue(spec: LottieSpec): LottieComposition {
    return spec.value as LottieComposition
}

/**
 * Heading at the end of BasicInfoContent, directly above the recommendation cards; the 38dp top
 * spacer matches the gap used before the other sections.
 */
@Composable
fun RecommendVideoTitle() {
    val density = LocalDensity.current
    Column {
        Spacer(modifier = Modifier.height(38.dp))
        Text(
            text = "猜你喜欢",
            color = Color.White,
            fontSize = with(density) { 16.dp.toSp() },
            fontWeight = FontWeight(520),
            lineHeight = with(density) { 21.dp.toSp() }
        )
        Spacer(modifier = Modifier.height(6.dp))
    }
}

/**
 * Opens the ranking list for this drama's board; a missing rank type becomes 0 and a missing rank
 * becomes 1.
 */
fun navigateToHotList(context: Context, vo: ShortPlayCommentDetailVO) {
    val rankTypeCode = vo.shortPlayRankInfo?.rankTypeCode ?: 0
    val currentPos = vo.shortPlayRankInfo?.currentRank ?: 1
    // The rank is 1-based on the detail but is passed 0-based. For example, currentRank 3 opens
    // position 2, and no rank info at all opens position 0.
    HotListActivity.start(context, rankTypeCode, currentPos - 1)
}

/**
 * Reports the synopsis toggle: true runs ExpandOverviewTrack and false runs CollapseOverviewTrack,
 * each in its own coroutine.
 */
fun toggleSubscription(scope: CoroutineScope, model: DramaDetailActViewModel, isSubscribed: Boolean) {
    if (isSubscribed) {
        scope.launch { ExpandOverviewTrack(model)() }
    } else {
        scope.launch { CollapseOverviewTrack(model)() }
    }
}

/**
 * Adds one card per series item to a LazyRow. Each card has a cropped 105×140dp poster with a
 * centred play icon, an optional season tag and a one-line title.
 */
fun addSeriesWorksItems(itemsList: List<SeriesWorkItem>, onItemClick: (SeriesWorkItem) -> Unit, lazyListScope: LazyListScope) {
    lazyListScope.items(itemsList.size) { index ->
        val movie = itemsList[index]
        // The shadow uses the same 10dp shape as the card, so the shadow outline and the clip
        // agree. The card's own elevation is 0, so this shadow is the only one drawn.
        Card(
            modifier = Modifier
                .width(105.dp)
                .padding(horizontal = 2.dp)
                .shadow(elevation = 2.dp, shape = RoundedCornerShape(10.dp))
                .clickable { onItemClick(movie) },
            shape = RoundedCornerShape(10.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Column(modifier = Modifier.background(color = Color.White)) {
                Box {
                    AsyncImage(
                        model = movie.poster,
                        contentDescription = null,
                        modifier = Modifier
                            .width(105.dp)
                            .height(140.dp),
                        contentScale = ContentScale.Crop
                    )
                    // The half-transparent black tint keeps the play icon visible over bright
                    // posters.
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .align(Alignment.Center),
                        tint = Color(0x80000000)
                    )
                    // The season label shows as the tag when it is not empty.
                    val tagText = movie.seasonLabel.orEmpty()
                    // Tags that start with "完结" get the first background colour; all other tags
                    // get the second.
                    if (tagText.isNotEmpty()) {
                        Box(
                            modifier = Modifier
                                .padding(top = 5.dp)
                                .background(
                                    color = if (tagText.startsWith("完结")) Color(0xFF7C4DFF) else Color(
                                        0xFFFC4A7E
                                    )
                                )
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = tagText,
                                    fontSize = 8.sp,
                                    color = Color.White
                                )
                                // Only tags starting with "更新至" get the trailing arrow.
                                if (tagText.startsWith("更新至")) {
                                    Spacer(modifier = Modifier.width(2.dp))
                                    Icon(
                                        imageVector = Icons.Filled.PlayArrow,
                                        contentDescription = null,
                                        modifier = Modifier.size(9.dp),
                                        tint = Color.White
                                    )
                                }
                            }
                        }
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight lets the name take the row's width and ellipsize at one line.
                    Text(
                        text = movie.title.orEmpty(),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp,
                        maxLines = 1,
                        modifier = Modifier.weight(1f),
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
            }
        }
    }
}

/**
 * Items with an empty oneId are ignored; otherwise the player opens with scene 1 and source
 * "series_drama".
 */
fun openSeriesItem(context: Context, item: SeriesWorkItem) {
    if (item.oneId.isNotEmpty()) PlayDetailActivity.start(context, item.oneId, screne = 1, source = "series_drama")
}

/**
 * Forwards its first four arguments to DramaInfoView; the other update* functions below forward
 * the same way to their composables.
 */
@Composable
fun updateDramaInfoView(model: DramaDetailActViewModel, title: String?, actors: List<ActorInfo>?, color: Color, changed: Int) {
    DramaInfoView(model, title, actors, color)
}

/**
 * index must be inside items; an out-of-range value throws IndexOutOfBoundsException.
 */
fun invokeItemCallback(onItemClick: (SeriesWorkItem) -> Unit, items: List<SeriesWorkItem>, index: Int) {
    onItemClick(items[index])
}

@Composable
fun updateBasicInfoContent(reviewManager: SelriTroManager, model: DramaDetailActViewModel, shp: ShortPlayCommentDetailVO, items: List<ExpertAppraisalItem>, color: Color, index: Int, state: MutableState<Boolean>, onClick: () -> Unit, onIndexChange: ((CommentEntity) -> Unit)?, onCommentClick: ((CommentEntity) -> Unit)?, onReplyClick: ((CommentEntity, CommentReplyEntity) -> Unit)?, gridState: LazyStaggeredGridState, changed: Int, changed1: Int) {
    BasicInfoContent(reviewManager, model, shp, items, color, index, state, onClick, onIndexChange, onCommentClick, onReplyClick, gridState)
}

/**
 * Unchecked cast: a null value returns null, and a value that is not a List throws
 * ClassCastException.
 */
fun readListState(state: State<*>): List<*>? {
    return state.value as List<*>?
}

@Composable
fun updateSeriesWorksSection(items: List<SeriesWorkItem>, modifier: Modifier, onItemClick: ((SeriesWorkItem) -> Unit)?, changed: Int, defaults: Int) {
    SeriesWorksSection(items, modifier, onItemClick ?: {})
}

fun setBooleanState4(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readFunctionState(state: State<*>): Function2<*, *, *>? {
    return state.value as Function2<*, *, *>?
}

@Composable
fun updateSeriesWorksSectionPreview(changed: Int) {
    SeriesWorksSectionPreview()
}

/**
 * Loads the comment screen in a coroutine, with index as the value given to CommentScreenLoader;
 * launchCoroutine does the same.
 */
fun launchRecord(scope: CoroutineScope, context: Context, reviewManager: SelriTroManager, index: Int) {
    scope.launch {
        CommentScreenLoader(context, reviewManager, index).load()
    }
}

/**
 * Forwards to HandleLazyRowExpose, with forceExpose passed as its isVisible flag.
 */
@Composable
fun <T> updateLazyRowExpose(rowState: LazyListState, recommendList: List<T>, onExpose: (Int, T) -> Unit, model: DramaDetailActViewModel, forceExpose: Boolean, changed: Int, defaults: Int) {
    HandleLazyRowExpose(rowState, recommendList, onExpose, model, forceExpose)
}

@Composable
fun updateTopBar(model: DramaDetailActViewModel, onSubscribeNavigation: () -> Unit, onExposeDuration: () -> Unit, collapseProgress: Float, changed: Int, defaults: Int) {
    TopBar(model, onSubscribeNavigation, onExposeDuration, collapseProgress)
}

/**
 * Starts playback only when a detail is loaded, passing scene as screne and the detail's traceKv
 * as traceJson.
 */
fun playStateVideo(model: DramaDetailActViewModel, scope: CoroutineScope, context: Context, scene: Int) {
    model.stateVideoDetail?.let {
        PlayDetailActivity.start(context, it.oneId, screne = scene, sourceDetail = null, traceJson = it.traceKv)
    }
    // Runs whether or not a detail was available.
    scope.launch { PlayScreenLoader().load() }
}

@Composable
fun updateRecommendVideoTitle(changed: Int) {
    RecommendVideoTitle()
}

/**
 * Routes to setBooleanState4; both end in a plain write to the state.
 */
fun assignBooleanState(state: MutableState<Boolean>, value: Boolean) {
    setBooleanState4(state, value)
}

@Composable
fun updateBottomBar(reviewManager: SelriTroManager, model: DramaDetailActViewModel, modifier: Modifier, color: Color, secondColor: Color, index: Int, changed: Int) {
    BottomBar(reviewManager, model, modifier, color, secondColor, index)
}

fun invokeReplyCallback(onReplyClick: ((CommentEntity, CommentReplyEntity) -> Unit)?, comment: CommentEntity, reply: CommentReplyEntity) {
    onReplyClick?.invoke(comment, reply)
}

fun assignBoolState(state: MutableState<Boolean>, value: Boolean) {
    setBooleanValue(state, value)
}

fun readBooleanState3(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun openStrangerProfile(context: Context, replyItem: CommentReplyEntity) {
    StrangerActivity.open(context, replyItem.userId)
}

fun assignBoolFlag(state: MutableState<Boolean>, value: Boolean) {
    setStateFlag(state, value)
}

fun setBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readFlag2(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun assignIntState(state: MutableState<Int>, value: Int) {
    setIntState(state, value)
}

fun readBooleanSnapshot(state: State<Boolean>): Boolean {
    return state.value
}

fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readListAlias(state: State<*>): List<*>? {
    return readListState(state = state)
}

/**
 * Fills the whole draw area with a faint overlay when state is true; nothing is drawn when it is
 * false.
 */
fun drawHighlightBackground(state: State<Boolean>, drawScope: DrawScope) {
    if (readBooleanSnapshot(state)) {
        // faint translucent white overlay
        drawScope.drawRect(
            color = Color(0x0AFFFFFF)
        )
    }
}

/**
 * The clicked link is not looked at, so any link sets the flag to true. disableOnLinkClick and
 * onCollapseClick set it to false, and onLinkClick is another setter for true.
 */
fun enableOnLinkClick(state: MutableState<Boolean>, link: LinkAnnotation) {
    writeBooleanState(state = state, value = true)
}

fun readFunctionAlias(state: State<*>): Function2<*, *, *>? {
    return readFunctionState(state = state)
}

fun invokeCommentCallback2(onCommentClick: ((CommentEntity) -> Unit)?, comment: CommentEntity) {
    onCommentClick?.invoke(comment)
}

fun disableOnLinkClick(state: MutableState<Boolean>, link: LinkAnnotation) {
    writeBooleanState(state = state, value = false)
}

fun assignFloatState(state: MutableFloatState, value: Float) {
    setFloatStateValue(state, value)
}


fun invokeReplyPairCallback(onReplyClick: ((CommentEntity, CommentReplyEntity) -> Unit)?, comment: CommentEntity, reply: CommentReplyEntity) {
    onReplyClick?.invoke(comment, reply)
}

fun assignFloatValue(state: MutableFloatState, value: Float) {
    writeFloatState(state, value)
}

@JvmField
val items: MutableList<Any> = ArrayList<Any>()

@JvmField
val hiddenItems: MutableList<Any> = ArrayList<Any>()

/**
 * Monitor that notifyVisibleListeners holds for its whole run, shared by every grid state that
 * calls it.
 */
@JvmField
val lock: Any = Any()

/**
 * Reply like toggle, passed through AppHelper.runWithKeyGuard under the tag "replay-support" with
 * a 1000 ms interval; top-level comments use the tag "comment-support" instead.
 */
fun replayCommentReply(entity: CommentReplyEntity, model: DramaDetailActViewModel, context: Context, rememberCoroutineScope: CoroutineScope, dramaDetail: CommentEntity, selriTroManager: SelriTroManager) {
  AppHelper.runWithKeyGuard("replay-support", 1000) {
    toggleCommentSupport(entity, model, context, rememberCoroutineScope, dramaDetail, selriTroManager)
  }
}

/**
 * Extension form of getLottieValue, with the same requirement that the composition is already
 * loaded.
 */
fun LottieSpec.toLottieComposition(): LottieComposition {
  return getLottieValue(this)
}

fun setStateFlag(flag: MutableState<Boolean>, value: Boolean) {
  flag.value = value
}

/**
 * Horizontal actor list under the synopsis. Each ActorItem's follow badge toggles following
 * through the view model, and HandleLazyRowExpose is attached to the row state with
 * launchActorTask as the per-item callback.
 */
@Composable
private fun ActorRow(actorInfoList: List<ActorInfo>, starColor: Color, model: DramaDetailActViewModel, isLeft: Boolean = false) {
  val rememberCoroutineScope = rememberCoroutineScope()
  val context = LocalContext.current
  val state = rememberLazyListState()
  val paddingValues = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
  val arrangement = Arrangement.spacedBy(18.dp)
  // widenBy16Dp measures the row 32dp wider than the parent allows, so it reaches 16dp past each
  // side of the surrounding padding. The 12dp content padding then keeps the first avatar off that
  // edge.
  val modifier = Modifier.fillMaxWidth().layout { measurable, constraints ->
    widenBy16Dp(
      measurable,
      constraints,
    )
  }
  // The positional arguments are modifier, state, contentPadding, reverseLayout = false and
  // horizontalArrangement, which puts 18dp between items.
  LazyRow(modifier, state, paddingValues, false, arrangement) {
    actorRowContent(
      actorInfoList,
      starColor,
      model,
      context,
    )
  }
  HandleLazyRowExpose(state, actorInfoList, { index, item ->
    launchActorTask(
      rememberCoroutineScope,
      index,
      item,
    )
  }, model, false)
}

/**
 * One 70dp-wide actor cell: a 50dp avatar with a 20dp follow badge over its bottom, the name, and
 * the role name when present. Tapping the cell opens the actor page. Tapping the badge calls
 * onFollowClick instead, because the inner clickable takes the tap.
 */
@Composable
private fun ActorItem(actorInfo: ActorInfo, starColor: Color, onFollowClick: (ActorInfo) -> Unit) {
  val context = LocalContext.current
  val scaling = LocalDensity.current
  Column(
    Modifier.width(70.dp).clickable(interactionSource = null, indication = null, onClick = { openActorDetail(context, actorInfo) }),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Box(Modifier.padding(horizontal = 7.dp, vertical = 0.dp).height(60.dp)) {
      // RGB_565 halves decode memory. Hardware bitmaps are allowed and crossfade is off, so the
      // avatar appears without a fade.
      val imageRequest = ImageRequest.Builder(context)
          .data(actorInfo.avatarUrl)
          .bitmapConfig(Bitmap.Config.RGB_565)
          .placeholder(DrawableRes2.ic_user_default)
          .error(DrawableRes2.ic_user_default)
          .allowHardware(true)
          .crossfade(false)
          .build()
      AsyncImage(model = imageRequest, contentDescription = "头像", modifier = Modifier.size(50.dp).clip(CircleShape), placeholder = null, error = null, contentScale = ContentScale.FillBounds)
      // A followed actor gets the Color2 accent badge with a white icon; any other actor gets a
      // white badge with the icon tinted by starColor.
      val followColor = if (actorInfo.isFans) colorResource(Color2.color_0xFFFF0D62) else Color.White
      Box(Modifier.size(20.dp).background(followColor, CircleShape).align(Alignment.BottomCenter).clickable(interactionSource = null, indication = null, onClick = { invokeActorClick(onFollowClick, actorInfo) }), contentAlignment = Alignment.Center) {
        if (actorInfo.isFans) {
          Icon(painterResource(DrawableRes2.ic_drama_detail_act_actor_followed), "followed", Modifier.size(10.dp), Color.White)
        } else {
          Icon(painterResource(DrawableRes2.ic_drama_detail_act_actor_follow), "follow", Modifier.size(10.dp), starColor)
        }
      }
    }
    Spacer(Modifier.height(8.dp))
    Text(actorInfo.name ?: "", color = colorResource(ColorRes.white), fontSize = with(scaling) { 13.dp.toSp() }, fontWeight = FontWeight.Normal, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 1)
    // The "饰 " line is added only for a non-empty role name, so cells without one are shorter.
    val rolePlayingName = actorInfo.rolePlayingName
    if (!rolePlayingName.isNullOrEmpty()) {
      Spacer(Modifier.height(3.dp))
      Text("饰 ${actorInfo.rolePlayingName}", color = colorResource(ColorRes.white_60_transparent), fontSize = with(scaling) { 12.dp.toSp() }, fontWeight = FontWeight.Normal, textAlign = TextAlign.Center, lineHeight = with(scaling) { 17.dp.toSp() }, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
  }
}

/**
 * Critic section: a heading with a tips icon and the average critic score, then a horizontally
 * scrolling row of AppraisalItem cards. The row resumes at the first card not yet exposed, using
 * viewModel.exposedPosition, which AppraisalScrollEffect grows as cards are shown.
 */
@Composable
private fun AppraisalListView(
    viewModel: DramaDetailActViewModel,
    appraisalList: List<ExpertAppraisalItem>,
    avgScore: Int,
    color: Color,
    tipsState: MutableState<Boolean>
) {
    val density = LocalDensity.current
    // For an empty list nothing is composed, not even the heading.
    if (appraisalList.isNotEmpty()) {
        Column {
            Spacer(Modifier.height(38.dp))
            Row {
                Text(
                    text = "剧评家",
                    color = Color.White,
                    fontSize = with(density) { 16.dp.toSp() },
                    fontWeight = FontWeight(520),
                    lineHeight = with(density) { 21.dp.toSp() }
                )
                Icon(
                    painter = painterResource(DrawableRes2.ic_drama_comment_critic_tips),
                    contentDescription = "tips",
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(20.dp)
                        .clickable(interactionSource = null, indication = null) {
                            // tipsState is DramaDetailScreen's expanded flag, passed down through
                            // ContentView and BasicInfoContent, so this tap opens the critic
                            // description dialog there.
                            showState(tipsState)
                        },
                    tint = Color.White
                )
                Spacer(Modifier.weight(1f))
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = colorResource(ColorRes.white_60_transparent),
                                fontSize = with(density) { 14.dp.toSp() },
                                fontWeight = FontWeight(330)
                            )
                        ) {
                            append("剧评家评分:")
                        }
                        withStyle(
                            style = SpanStyle(
                                color = colorResource(ColorRes.white),
                                fontSize = with(density) { 18.dp.toSp() },
                                fontWeight = FontWeight(700)
                            )
                        ) {
                            // avgScore is the detail's criticsScore, 0 when missing, printed after
                            // a leading space.
                            append(" $avgScore")
                        }
                    },
                    maxLines = 1
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            val scrollState = rememberScrollState()
            // Its size is the number of cards already reported, and the first LaunchedEffect below
            // uses it to pick the starting card.
            val exposedPosition = viewModel.exposedPosition
            val coroutineScope = rememberCoroutineScope()
            // widenBy17Dp gives BoxWithConstraints a width 34dp larger than the parent's, so
            // maxWidth below already includes that widening. The Row's 17dp padding brings the
            // cards back to the parent's edges.
            BoxWithConstraints(
                modifier = Modifier.layout { measurable, constraints ->
                    widenBy17Dp(measurable, constraints)
                }
            ) {
                // Each item takes 85% of the available width
                val itemWidth = maxWidth * 0.85f
                // For example, a 330dp parent becomes 364dp, so a card is 309.4dp wide; at density
                // 3 that rounds to 928px, the stride unit for the first scroll.
                val itemWidthPx = with(density) { itemWidth.roundToPx() }

                // Runs once while this section stays composed, since scrollState is remembered.
                // Card k is reached by scrolling k × (card px + 10dp px), which puts it where card
                // 0 sits at rest, because both share the 17dp start padding. For example, 2
                // exposed cards out of 5 at 928px + 30px gives 1916px. If every card was exposed,
                // startIndex stops at the last card.
                LaunchedEffect(scrollState) {
                    // Start the row at the first item that has not been exposed yet
                    val startIndex = exposedPosition.size.coerceAtMost(appraisalList.lastIndex)
                    val spacingPx = with(density) { 10.dp.roundToPx() }
                    coroutineScope.launch {
                        scrollState.scrollTo(startIndex * (itemWidthPx + spacingPx))
                    }
                }
                // Each stop of the row reports the appraisal cards newly more than half shown
                // (content_item_expose) and adds them to exposedPosition.
                LaunchedEffect(scrollState) {
                    AppraisalScrollEffect(scrollState, density, appraisalList, exposedPosition, itemWidthPx, coroutineScope, viewModel).run()
                }

                // The padding comes after horizontalScroll, so it scrolls with the content and the
                // stride calculation above needs no padding term.
                Row(
                    modifier = Modifier
                        .horizontalScroll(scrollState)
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 17.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Every card gets the same width, which the stride calculation relies on, plus
                    // its list index for AppraisalItem's expand reports.
                    appraisalList.forEachIndexed { index, item ->
                        AppraisalItem(
                            index,
                            item,
                            color,
                            viewModel.stateVideoDetail,
                            Modifier
                                .width(itemWidth)
                                .background(colorResource(ColorRes.white_7_transparent), RoundedCornerShape(8.dp))
                                .padding(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 16.dp)
                        )
                    }
                }
            }
        }
    }
}

fun onLinkClick(state: MutableState<Boolean>, it: LinkAnnotation) {
    setStateFlag(state, true)
}

/**
 * Like toggle for a reply. The current value is read before the request, the request asks for its
 * opposite, and toggleSupport applies the change only when the view model reports success, so the
 * heart and count never change ahead of the server.
 */
fun toggleCommentSupport(
    entity: CommentReplyEntity,
    viewModel: DramaDetailActViewModel,
    context: Context,
    scope: CoroutineScope,
    comment: CommentEntity,
    manager: SelriTroManager
) {
    // Captured before the async call, so the callback flips from the value the request was based
    // on.
    val currentSupport = entity.supportState.value
    viewModel.supportComment(
        context,
        entity.reviewId,
        !currentSupport
    ) { success ->
        toggleSupport(entity, currentSupport, scope, comment, manager, success)
    }
}

fun updateState(state: MutableState<Boolean>, value: Boolean) {
    setVisibleFlag(state, value)
}

/**
 * 基础信息 (BasicInfo)
 */
@Composable
fun BasicInfoContent(
    selriTroManager: SelriTroManager,
    viewModel: DramaDetailActViewModel,
    detail: ShortPlayCommentDetailVO,
    appraisalList: List<ExpertAppraisalItem>,
    textColor: Color,
    commentCount: Int,
    showCriticsTipsDialog: MutableState<Boolean>,
    selriTroClick: () -> Unit,
    onCommentAction: ((CommentEntity) -> Unit)?,
    onCommentDelete: ((CommentEntity) -> Unit)?,
    onReplyAction: ((CommentEntity, CommentReplyEntity) -> Unit)?,
    listLazyState: LazyStaggeredGridState
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    // 基础信息部分
    Column(
        modifier = Modifier
            .padding(top = 4.dp)
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 剧集标题
        Row(
            modifier = Modifier
                .fillMaxWidth(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 400×533 decode size keeps the 3:4 ratio of the 99×132dp box (99/132 = 0.75 and
            // 400/533 ≈ 0.75), and Crop fills the box without distortion.
            AsyncImage(
                modifier = Modifier
                    .size(99.dp, 132.dp)
                    .background(colorResource(Color2.color_0x33000000), RoundedCornerShape(8.dp))
                    .clip(RoundedCornerShape(8.dp)),
                model = ImageRequest.Builder(LocalContext.current)
                    .data(detail.vertPoster)
                    .size(400, 533)
                    .bitmapConfig(Bitmap.Config.RGB_565) // 使用16位颜色
                    .allowHardware(true)
                    .crossfade(true)
                    .build(),
                contentDescription = "封面",
                contentScale = ContentScale.Crop,
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 20.dp, top = 8.dp)
                    .align(Alignment.Top),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = detail.title ?: "",
                    fontSize = with(density) { 18.dp.toSp() }, // 以dp换算为sp，字号不随系统字体缩放
                    fontWeight = FontWeight.Bold,
                    color = colorResource(ColorRes.white),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Only the first three tags are shown, joined by spaces and cut to one line.
                if (!detail.shortPlayTag.isNullOrEmpty()) {
                    // 内容标签
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = detail.shortPlayTag?.take(3)?.joinToString(" ") ?: "",
                        fontSize = with(density) { 14.dp.toSp() },
                        fontWeight = FontWeight(330),
                        color = colorResource(ColorRes.white_60_transparent),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                when {
                    // rankTypeCode为6时不展示榜单，改为展示热度或播放量
                    detail.shortPlayRankInfo != null && detail.shortPlayRankInfo?.rankTypeCode != 6 -> {
                        // =========== 榜单信息（~/ranking） ===========
                        Spacer(modifier = Modifier.height(14f.dp))
                        // The first matching branch wins. The ranking row shows when rank info
                        // exists and its type is not 6. Otherwise the heat row shows when score
                        // exceeds viewCount, otherwise the play-count row shows when viewCount >
                        // 0, and otherwise nothing shows. For example, no rank, score 50000 and
                        // viewCount 30000 gives the heat row. clickable comes after both paddings,
                        // so only the padded content area takes the tap.
                        Row(
                                modifier = Modifier
                                .background(
                                    colorResource(ColorRes.white_7_transparent),
                                    RoundedCornerShape(5.dp)
                                    )
                                .padding(horizontal = 9.dp)
                                .padding(vertical = 8.dp)
                                .clickable { navigateToHotList(context, detail) },
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Rank codes 1, 2, 3, 5 and 7 pick specific logos, with 5 and 7
                            // sharing one; every other code, 4 included, uses the default logo.
                            Image(
                                painter = painterResource(
                                    id = when (detail.shortPlayRankInfo?.rankTypeCode) {
                                        1 -> DrawableRes2.ic_ranking_logo_soaring // 飙升榜
                                        2 -> DrawableRes2.ic_ranking_logo_new // 新剧榜
                                        3 -> DrawableRes2.ic_ranking_logo_great
                                        5 -> DrawableRes2.ic_ranking_logo_comics // 漫剧榜
                                        7 -> DrawableRes2.ic_ranking_logo_comics
                                        else -> DrawableRes2.ic_ranking_logo_hot // 热播榜（默认）
                                    }
                                ),
                                contentDescription = "ranking",
                                modifier = Modifier.size(14f.dp),
                            )
                            Spacer(modifier = Modifier.width(4f.dp))
                            // The rank prints as stored, 1-based, after the board name, e.g.
                            // "<rankType> No.3".
                            Text(
                                text = "${detail.shortPlayRankInfo?.rankType} No.${detail.shortPlayRankInfo?.currentRank}",
                                color = Color.White,
                                fontSize = with(density) { 13.dp.toSp() },
                                fontWeight = FontWeight(400),
                                lineHeight = with(density) { 19.dp.toSp() },
                                maxLines = 1
                            )
                            Spacer(modifier = Modifier.width(4f.dp))
                            Image(
                                painter = painterResource(id = DrawableRes2.ic_drama_detail_act_rank_arrow),
                                contentDescription = "arrow",
                                modifier = Modifier.size(14f.dp),
                            )
                        }
                    }

                    (detail.score ?: 0)
                        > (detail.viewCount ?: 0) -> {
                        // =========== 热度 ===========
                        Spacer(modifier = Modifier.height(14f.dp))
                        Row(
                            modifier = Modifier
                                .background(
                                    colorResource(ColorRes.white_7_transparent),
                                    RoundedCornerShape(5.dp)
                                )
                                .padding(horizontal = 9.dp)
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(id = DrawableRes2.ic_drama_detail_hot),
                                contentDescription = stringResource(Strings.text_hotcount_icon),
                                modifier = Modifier.size(14f.dp),
                                tint = Color.White
                            )
                            Spacer(modifier = Modifier.width(4f.dp))
                            // The score is shown in units of 10,000 with one decimal: 123456
                            // becomes 12.3456 and prints as "12.3万热度". String.format without a
                            // Locale uses the device's default locale for the decimal separator.
                            Text(
                                text = "${String.format("%.1f", (detail.score ?: 0) / 10000f)}万热度",
                                fontSize = with(density) { 14f.dp.toSp() },
                                color = Color.White,
                                fontWeight = FontWeight(400),
                                lineHeight = with(density) { 19f.dp.toSp() },
                                maxLines = 1
                            )
                        }
                    }

                    (detail.viewCount ?: 0) > 0 -> {
                        // =========== 播放量 ===========
                        Spacer(modifier = Modifier.height(14f.dp))
                        Row(
                            modifier = Modifier
                                .background(
                                    colorResource(ColorRes.white_7_transparent),
                                    RoundedCornerShape(5.dp)
                                )
                                .padding(horizontal = 9.dp)
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(id = DrawableRes2.ic_drama_detail_play),
                                contentDescription = stringResource(Strings.text_playcount_icon),
                                modifier = Modifier.size(12f.dp),
                                tint = Color.White
                            )
                            Spacer(modifier = Modifier.width(4f.dp))
                            // The same scaling applies to views: 56789 prints as "5.7万播放量".
                            Text(
                                text = "${String.format("%.1f", (detail.viewCount ?: 0) / 10000f)}万播放量",
                                fontSize = with(density) { 14f.dp.toSp() },
                                color = Color.White,
                                fontWeight = FontWeight(400),
                                lineHeight = with(density) { 19f.dp.toSp() },
                                maxLines = 1
                            )
                        }
                    }
                }

            }
        }

        // 描述部分
        DramaInfoView(viewModel, detail.description, viewModel.actorItems, textColor)

        // 行家言部分
        AppraisalListView(
            viewModel = viewModel,
            appraisalList = appraisalList,
            avgScore = detail.criticsScore ?: 0,
            color = colorResource(ColorRes.white_40_transparent),
            tipsState = showCriticsTipsDialog
        )

        // 评论部分
        CommentListView(
            selriTroManager = selriTroManager,
            viewModel = viewModel,
            totalCount = detail.weiguanScoreState.intValue,
            newCommentCount = commentCount,
            textColor = textColor,
            selriTroClick = selriTroClick,
            commentAction = onCommentAction,
            commentDelete = onCommentDelete,
            onReplyAction = onReplyAction,
            lazyState = listLazyState,
        )

        // Shown only when remote config enables series dramas and the view model has at least one
        // series work.
        if (RemoteConfigManager.instance.showSeriesDrama && viewModel.seriesWorks.isNotEmpty()) {
            Spacer(modifier = Modifier.height(40.dp))
            SeriesWorksSection(
                items = viewModel.seriesWorks,
                onItemClick = { item ->
                    openSeriesItem(context, item)
                }
            )
        }

        RecommendVideoTitle()
    }
}


/**
 * Top-level mutable lists, so one instance of each exists per process and is shared by every
 * screen.
 */
val primaryItems: MutableList<Any?> = ArrayList()
val secondaryItems: MutableList<Any?> = ArrayList()

fun onCollapseClick(state: MutableState<Boolean>, it: LinkAnnotation) {
    setStateFlag(state, false)
}

/**
 * Applies the result of a reply like. On success it flips supportState away from wasSupported,
 * moves the count one step the same way and runs CommentLikeTrack with the pre-toggle value. On
 * failure nothing changes and no message is shown, unlike onSupportResult for top-level comments.
 */
fun toggleSupport(
    entity: CommentReplyEntity,
    wasSupported: Boolean,
    scope: CoroutineScope,
    comment: CommentEntity,
    reviewManager: SelriTroManager,
    isAllowed: Boolean
) {
    // For example, wasSupported false with 7 likes becomes supported with 8; wasSupported true
    // with 7 becomes unsupported with 6.
    if (isAllowed) {
        entity.supportState.value = !wasSupported
        if (entity.supportState.value) {
            entity.supportNumState.intValue++
        } else {
            entity.supportNumState.intValue--
        }
        scope.launch {
            CommentLikeTrack(wasSupported, entity, comment, reviewManager)()
        }
    }
}

fun provideLottie(spec: LottieSpec): LottieComposition {
    return getLottieValue(spec)
}

/**
 * One top-level comment: avatar with optional frame and admin mark, name row, text with "展开"/"收起"
 * links past 100 characters, up to three thumbnails, time, reply label, like control and an
 * optional pinned label. Below it come the pinned reply and the "展开 N 条回复" row. A tap on the body
 * calls onClick, the expand row calls expandReplyCallback, and the pinned reply calls
 * onCommentClick.
 */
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

    // True in previews or when remote config turns identify levels on. When true, level icons and
    // level colours are used; when false, the avatar frame and the badge may show instead.
    val isPreviewMode = LocalInspectionMode.current || RemoteConfigManager.instance.isShowIdentifyLevel()
    // Drawable for the level icon; it is null when levels are off or the level is below 2.
    val safeIdentifyLevel = getUserLevelSuffix(isPreviewMode, entity.identifyLevel)
    // The badge needs levels off and both badge fields present, so the badge and the level icon
    // never show together.
    val isCheckLevel = !isPreviewMode && entity.badgeId != null && entity.badgeLogoNameStr != null
    val checkLevel = safeIdentifyLevel
    // Becomes true 500 ms after the first composition; until then the pinned reply's exposure hook
    // ignores its positions.
    var showAnimator by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        delay(500)
        showAnimator = true
    }
    Box(
        modifier = Modifier
    ) {
        val interactionSource = remember { MutableInteractionSource() }
        val isPressed = interactionSource.collectIsPressedAsState()
        // There is no ripple (indication = null), so the only press feedback is the grey rounded
        // rect drawn here, inset 16dp on each side. Reading isPressed inside drawBehind only
        // triggers a redraw, not a recomposition.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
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
                    // The 46dp frame surrounds the 36dp avatar and is left out whenever level
                    // display is on.
                    if (!isPreviewMode) {
                        AsyncImage(
                            model = entity.avatarFrame,
                            contentDescription = "icon",
                            modifier = Modifier
                                .size(46.dp)
                                .align(Alignment.Center),
                            contentScale = ContentScale.FillBounds,
                        )
                    }
                    // The view model decides administrator status from identifyType; the mark sits
                    // at the bottom-right with a border in buttonAlpha.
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
                            // BoxWithConstraints supplies the width that CommentNameRow subtracts
                            // from when it caps the name.
                            CommentNameRow(entity, density, isPreviewMode, isCheckLevel, checkLevel)
                        }

                        // An empty text adds no spacer and no Text, so image-only comments sit
                        // directly under the name.
                        if (entity.documents.length > 0) {
                            Spacer(Modifier.height(4.dp))
                            var isExpanded by remember { mutableStateOf(false) }
                            val text = buildAnnotatedString {
                                if (entity.ir == 1) {
                                    withStyle(SpanStyle(color = colorResource(Color2.color_0xFFFF002B))) {
                                        append("AI生成 ")
                                    }
                                }
                                // Texts longer than 100 characters collapse to their first 100
                                // characters plus "... 展开" and U+200B. Every occurrence of "展开" +
                                // U+200B found in expandedText gets a 3-character link, and each
                                // search resumes 3 characters after the last match, so the loop
                                // ends.
                                if (!isExpanded && entity.documents.length > 100) {
                                    val expandedText = entity.documents.take(100) + "... 展开\u200b"
                                    append(expandedText)
                                    var start = expandedText.indexOf("展开\u200b")
                                    while (start != -1) {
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
                                        start = expandedText.indexOf("展开\u200b", start + 3)
                                    }
                                } else if (isExpanded && entity.documents.length > 100) {
                                    // The expanded form appends the full text and a "收起" marker;
                                    // its link only sets isExpanded back to false.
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
                        // The preview receives the full image list even though at most three
                        // thumbnails are drawn.
                        if (!entity.picList.isNullOrEmpty()){
                            Spacer(Modifier.height(4.dp))
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 6.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                val images = entity.picList.orEmpty()
                                // For example, with 5 images three weighted squares are drawn and
                                // the third shows "+2". With 2 images a spacer takes the third
                                // slot, so the thumbnails keep a third of the width each.
                                val displayImages = images.take(3)
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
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
                                            // The count badge is drawn only on the third thumbnail
                                            // and only when more than three images exist;
                                            // remainingCount is images.size - 3.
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
                                    // Fills the unused slots, so one or two thumbnails are as wide
                                    // as they are in a full row of three.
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
                            // The count text appears only above zero; the heart icon is always
                            // drawn.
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
                                        // Goes through the "comment-support" key guard to
                                        // toggleCommentSupport, which updates the heart and count
                                        // only after the server confirms.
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
                        // Pinned label in userBiz colour over a 20% tint of the same colour, 52dp
                        // wide.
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
            // The reply area exists only when the comment has replies. A pinned first reply is
            // drawn directly and is subtracted from the count shown on the expand row.
            if (entity.countState.value != 0) {
                val topReply = entity.reply?.firstOrNull()
                val finalTopReply = if (topReply?.top == true) topReply else null
                // For example, countState 5 with a pinned first reply shows "展开 4 条回复", and
                // without one it shows 5; the value never drops below 0.
                val count = (entity.countState.value - if (finalTopReply != null) 1 else 0)
                    .coerceAtLeast(0)
                finalTopReply?.let { reply ->
                    val exposureState = remember(finalTopReply.reviewId) { mutableStateOf(false) }
                    // Reply exposure uses the same isItemVisibleInView rule but waits for
                    // showAnimator, and its flag is keyed by the reply's reviewId.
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
                // The expand row needs a comment that is not yet expanded, a positive count and at
                // least one non-pinned reply in entity.reply.
                val hasNorReply = (entity.reply?.any { !it.top } ?: false)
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
                            // Tapping calls expandReplyCallback; isExpand itself is not changed
                            // here.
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
            Spacer(Modifier.height(14.dp))
        }
    }
}

// A private composable that draws one comment row: the name, the level badge, the vote icon and the badge.
// Members used here but declared elsewhere in this file:
//   private fun DetailIdentifyLevelBadgeIcon(level: Int, levelStyle: Int, modifier: Modifier = Modifier)
//   fun getUserLevelColor(isHighlighted: Boolean, identifyLevel: Int?): Color
@Composable
private fun BoxWithConstraintsScope.CommentNameRow(
    entity: CommentEntity,
    density: Density,
    isHighlighted: Boolean,
    showBadge: Boolean,
    levelStyle: Int?,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Leave room for the badge or the level icon that follow the name
        val nameMaxWidth = if (showBadge) {
            // Width held back from the name: 160dp when a badge follows, 100dp for a level icon,
            // 50dp otherwise. For example, 300dp available with a level icon gives a 200dp cap.
            this@CommentNameRow.maxWidth - 160.dp
        } else if (levelStyle != null) {
            this@CommentNameRow.maxWidth - 100.dp
        } else {
            this@CommentNameRow.maxWidth - 50.dp
        }
        Text(
            text = entity.name,
            modifier = Modifier.wrapContentSize().widthIn(max = nameMaxWidth),
            color = getUserLevelColor(isHighlighted, entity.identifyLevel),
            fontSize = with(density) { 14.dp.toSp() },
            fontWeight = FontWeight.Normal,
            lineHeight = with(density) { 19.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // levelStyle is the drawable id from getUserLevelSuffix; the level given to the popup
        // falls back to 1 when identifyLevel is null.
        if (levelStyle != null) {
            DetailIdentifyLevelBadgeIcon(
                entity.identifyLevel ?: 1,
                levelStyle,
                Modifier.padding(start = 2.dp)
            )
        }
        // vote values 1 and -1 pick different border images; any other value draws neither.
        if (entity.vote == 1) {
            Image(
                painter = painterResource(DrawableRes2.ic_review_ins_border),
                contentDescription = "",
                modifier = Modifier.padding(start = 6.dp).wrapContentSize()
            )
        } else if (entity.vote == -1) {
            Image(
                painter = painterResource(DrawableRes2.ic_review_des_border),
                contentDescription = "",
                modifier = Modifier.padding(horizontal = 6.dp).wrapContentSize()
            )
        }
        // Takes all leftover width, which pushes BadgeIcon to the right edge of the row.
        Spacer(modifier = Modifier.weight(1f))
        if (showBadge) {
            BadgeIcon(entity.badgeLogoNameStr, entity.badgeId)
        }
    }
}

/**
 * Footer shown when the view model reports every page loaded; 137dp tall, like the loading row.
 */
@Composable
private fun LazyStaggeredGridItemScope.renderFullContentHint(density: Density) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(137.dp)
            .padding(top = 18.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        Text(
            text = "—  已显示全部内容  —",
            color = colorResource(Color2.color_0x66FFFFFF),
            fontSize = with(density) { 13.dp.toSp() },
            lineHeight = with(density) { 17.dp.toSp() }
        )
    }
}

/**
 * Footer after a failed page load; a tap retries with loadMore.
 */
@Composable
private fun LazyStaggeredGridItemScope.renderRetryHint(
    viewModel: DramaDetailActViewModel,
    density: Density
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clickable(interactionSource = null, indication = null) { viewModel.loadMore() },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "加载失败，请点击重试",
            color = colorResource(Color2.color_0x66FFFFFF),
            fontSize = with(density) { 13.dp.toSp() },
            lineHeight = with(density) { 17.dp.toSp() }
        )
    }
}

// Opens the image preview, captioned with the comment's author and text.
fun openImagePreview(
    context: Context,
    images: List<String>,
    startUrl: String,
    comment: CommentEntity
) {
    // Opens at startUrl within the full list, captioned "@name: text" from the comment.
    PreviewImageActivity.start(
        context,
        images,
        startUrl,
        "@${comment.name}: ${comment.documents}"
    )
}

/**
 * Level icon that opens LevelUpAnimationScreen in a centred Popup when tapped. iconRes is what
 * gets drawn and level is what the animation receives. Dismissing the popup or the screen's
 * onDismiss sets showAnimation back to false.
 */
@Composable
private fun DetailIdentifyLevelBadgeIcon(
    level: Int,
    iconRes: Int,
    modifier: Modifier = Modifier
) {
    var showAnimation by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    Image(
        painter = painterResource(iconRes),
        contentDescription = "围观达人等级徽章",
        modifier = modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                coroutineScope.launch { showAnimation = true }
            }
    )

    if (showAnimation) {
        // focusable = true lets the popup take the back press and outside taps, both of which call
        // onDismissRequest.
        Popup(
            alignment = Alignment.Center,
            onDismissRequest = { showAnimation = false },
            properties = PopupProperties(
                focusable = true
            )
        ) {
            LevelUpAnimationScreen(
                level = level,
                isUnlocked = true,
                onDismiss = { showAnimation = false }
            )
        }
    }
}

/**
 * Entry composable: status-bar padding, a TopBar whose title fades in, ContentView, and the critic
 * tips dialog. It owns the grid state, so the title fade and the load-more watcher can both read
 * the scroll position. source becomes the page colour used for the bottom bar, comment text and
 * actor icons.
 */
@Composable
fun DramaDetailScreen(
    selriTroManager: SelriTroManager,
    viewModel: DramaDetailActViewModel,
    oneId: String,
    source: Color,
    onBackClick: () -> Unit,
    selriTroClick: () -> Unit,
    onShareClick: () -> Unit,
    onCommentClick: ((CommentEntity) -> Unit)?,
    onCommentLongPress: ((CommentEntity) -> Unit)?,
    onReplyClick: ((CommentEntity, CommentReplyEntity) -> Unit)?
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Flag for the critic tips dialog. AppraisalListView's tips icon sets it true, and it is
    // handed to CommonDialog as dialogState.
    val expanded = remember { mutableStateOf(false) }
    // BarUtils returns pixels; converting to dp here lets the value serve as Compose padding.
    val topPadding = density.run { BarUtils.getStatusBarHeight().toDp() }
    val isDarkTheme = RemoteConfigManager.instance.isHomeDarkMode

    // listen Toast
    LaunchedEffect(Unit) {
        // Collects for as long as the screen is composed. Only ActorStateMessage events with a
        // message become short toasts; every other event is dropped.
        viewModel.toastEvent.collect { toast ->
            // simple Toast display using Android Toast
            val msg = (toast as? ActorEvent.ActorStateMessage)?.message
            if (msg != null) android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
        }
    }


    val lazyListState = rememberLazyStaggeredGridState()

    // scroll threshold (px)
    val scrollThresholdPx = density.run { 100.dp.toPx() }
    // whether scrolled past threshold
    val isScrolledThreshold = remember {
        // For example, at density 3 the threshold is 300px: an offset of 250px on item 0 stays
        // false, 300px flips it, and any first index above 0 counts as past. derivedStateOf only
        // notifies readers when this boolean changes, not on every scrolled pixel.
        derivedStateOf {
            val firstIndex = lazyListState.firstVisibleItemIndex
            val firstOffset = lazyListState.firstVisibleItemScrollOffset
            val currentDistance = if (firstIndex > 0) scrollThresholdPx else firstOffset.toFloat()
            currentDistance >= scrollThresholdPx
        }
    }
    // animate title alpha based on scroll and reviewer expansion
    val titleAlpha by animateFloatAsState(
        targetValue = if (viewModel.stateSelriTroExpanded || isScrolledThreshold.value) 1f else 0f,
        label = "titleAlpha"
    )

    // load more comments when scrolling near the end of the list
    LaunchedEffect(lazyListState) {
        // Checks only when scrolling starts, because distinctUntilChanged turns the flag into
        // on/off edges, so one continuous scroll triggers at most one loadMore.
        snapshotFlow { lazyListState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { scrolling ->
                if (scrolling) {
                    val layoutInfo = lazyListState.layoutInfo
                    val totalCount = layoutInfo.totalItemsCount
                    // firstVisibleItemIndex plus the number of visible items; for example, first
                    // index 15 with 5 visible gives 20.
                    val lastVisible = lazyListState.firstVisibleItemIndex +
                        layoutInfo.visibleItemsInfo.size
                    // With 20 items, 20 lies in 1..20, so loadMore runs; an empty grid with 0
                    // items never triggers it.
                    if (totalCount in 1..lastVisible) {
                        viewModel.loadMore()
                    }
                }
            }
    }
    // Render UI
    Column(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(top = topPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // titleAlpha moves to 1 when the reviewer panel is expanded or the grid is past the
        // threshold, and is animated back to 0 otherwise.
        TopBar(viewModel, onBackClick, onShareClick, titleAlpha)
        ContentView(
            selriTroManager,
            viewModel, source, expanded, selriTroClick, onCommentClick,
            onCommentLongPress, onReplyClick, lazyListState
        )
    }

    // Composed only while expanded is true; ok is empty and both handlers do nothing.
    if (expanded.value) {
        CommonDialog(
            dialogState = expanded,
            title = "剧评家",
            description = "围观平台的剧评家，是来自于在艺术、文学、音乐、电影、戏剧、时尚、建筑等各行各业有一定影响力的一拨人",
            cancel = "知道了",
            ok = "",
            onCancel = {}, onOk = {},
            isDark = isDarkTheme,
            descriptionAlign = TextAlign.Start)
    }
}

/**
 * Synopsis heading, the expandable synopsis text and, when actors exist, the actor row. Expanding
 * or collapsing the synopsis is reported through toggleSubscription.
 */
@Composable
private fun DramaInfoView(model: DramaDetailActViewModel, synopsis: String?, actors: List<ActorInfo>?, color: Color) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(38.dp))
        Text(
            text = "剧情简介",
            color = Color.White,
            fontSize = with(density) { 16.dp.toSp() },
            fontWeight = FontWeight(520)
        )
        Spacer(Modifier.height(16.dp))
        ExpandableTextViewCompose(
            synopsis ?: "",
            fontSize = with(density) { 15.dp.toSp() }, textColor = colorResource(ColorRes.white_80_transparent),
            lineHeight = with(density) { 25.dp.toSp() }, weight = FontWeight(330),
            expandColor = colorResource(ColorRes.white_40_transparent),
            onExpandChange = { expanded -> toggleSubscription(scope, model, expanded) },
        )
        if (!actors.isNullOrEmpty()) {
            Spacer(Modifier.height(14.dp))
            ActorRow(actors, color, model)
        }
    }
}


/**
 * Reports the visible items of a lazy row once scrolling has stopped and the row is visible.
 */
@Composable
private fun <T> HandleLazyRowExpose(
    state: LazyListState,
    list: List<T>,
    trackRowItemExpose: (rowIndex: Int,item: T) -> Unit,
    model: DramaDetailActViewModel,
    isVisible: Boolean = true
) {
    // rememberUpdatedState lets the running effect use the newest list and callback without
    // restarting, since the effect is keyed only on state.
    val currentList = rememberUpdatedState(list)
    val currentTrackRowItemExpose = rememberUpdatedState(trackRowItemExpose)
    LaunchedEffect(state) {
        // Read once when the effect starts; a later change to isVisible has no effect until state
        // itself changes.
        val visible = isVisible
        // Emits when scrolling stops and whenever the layout changes while idle. Each emission
        // reports every visible item again, so the callback can receive the same item many times.
        snapshotFlow { state.isScrollInProgress to state.layoutInfo }
            .distinctUntilChanged()
            .filter { (scrolling, _) -> !scrolling }
            .collect { (_, layoutInfo) ->
                if (visible) {
                    // getOrNull skips indexes the current list no longer has, for example after
                    // the list shrank.
                    layoutInfo.visibleItemsInfo.forEach { itemInfo ->
                        currentList.value.getOrNull(itemInfo.index)?.let { item ->
                            currentTrackRowItemExpose.value.invoke(itemInfo.index, item)
                        }
                    }
                }
            }
    }
}

/**
 * Like toggle for a top-level comment. It asks for the opposite of the current value and lets
 * onSupportResult apply the change when the request answers.
 */
private fun toggleCommentSupport(entity: CommentEntity, model: DramaDetailActViewModel, context: Context, manager: SelriTroManager, scope: CoroutineScope) {
    val wasSupported = entity.supportState.value
    model.supportComment(context = context,reviewId = entity.reviewId, like = !wasSupported) { success ->
        onSupportResult(entity, wasSupported, manager, scope, context, success)
    }
}

/**
 * True when at least half of the item's height lies inside 0..view.height in window coordinates.
 * For example, a 100px item with its top at -40 in an 800px view shows 60px, and 120 ≥ 100, so it
 * is true; at -60 it shows 40px, and 80 < 100, so it is false.
 */
private fun isItemVisibleInView(
    itemCoordinates: LayoutCoordinates,
    view: View
): Boolean {
    // 检查item是否已经测量和放置 (非常重要)
    val height = itemCoordinates.size.height

    // Items that are unmeasured or collapsed to zero height never count as visible.
    if (height <= 0) {
        return false
    }
    val itemBounds = itemCoordinates.boundsInWindow()
    val viewHeight = view.height.toFloat()

    // 如果view高度为0或负数 是一种无效状态或者还没有绘制
    if (viewHeight <= 0) {
        return false
    }

    // 完全在上方或下方，直接返回false
    if (itemBounds.bottom <= 0 || itemBounds.top >= viewHeight) {
        return false
    }

    // 计算可见区域
    val visibleTop = itemBounds.top.coerceAtLeast(0f)
    val visibleBottom = itemBounds.bottom.coerceAtMost(viewHeight)
    val visibleHeight = (visibleBottom - visibleTop).coerceAtLeast(0f)

    // 判断至少50%可见的条件
    return visibleHeight * 2 >= height
}

private fun readFloatState(state: MutableFloatState): Float = state.floatValue

private fun writeFloatState(state: MutableFloatState, value: Float) { state.floatValue = value }

private fun readIntState(state: MutableIntState): Int = state.intValue

private fun writeIntState(state: MutableIntState, value: Int) { state.intValue = value }



private fun readNumberState2(state: State<*>): Float = (state.value as Number).toFloat()

/**
 * With level display off, every name uses the same dim colour. With it on, levels 2, 3 and 4 or
 * more each get their own colour, and anything else, null included, gets a brighter default.
 * Callers pass an identifyLevel as the second argument.
 */
private fun getUserLevelColor(isMember: Boolean, identifyType: Int?): Color = when (isMember) {
    false -> Color(0x4DFFFFFF)
    else -> when (identifyType) {
        2 -> Color(0xB3FFC7A9)
        3 -> Color(0xB3EEF2FA)
        in 4..Int.MAX_VALUE -> Color(0xB3FFE899)
        else -> Color(0x99FFFFFF)
    }
}

/**
 * Same gate as showCommentGate, with entranceIndex used as the watched count.
 */
internal fun handleCommentRefresh(context: Context, manager: SelriTroManager, entranceIndex: Int) {
    showCommentGate(context, manager, entranceIndex)
}

/**
 * Reply counterpart of onCommentExposed. It fires once per hasExposed flag, only once
 * hasFocusChanged is true (CommentItem passes showAnimator), and tracks with isReply = true.
 */
private fun onCommentReplyExposed(view: View, model: DramaDetailActViewModel, entity: CommentReplyEntity, manager: SelriTroManager, hasExposed: MutableState<Boolean>, hasFocusChanged: Boolean, coords: LayoutCoordinates) {
    if (!hasExposed.value && hasFocusChanged) {
        if (isItemVisibleInView(coords, view)) {
            hasExposed.value = true
            model.trackCommentExpose(entity.reviewId, isReply = true, content = entity.documents, identifyType = entity.identifyType, isListType = entity.ir, trackParams = manager.trackParams)
        }
    }
}

/**
 * On success it flips supportState, moves the count one step and hands the entity to
 * manager.updateCommentSupport; for example, supported with 3 likes becomes unsupported with 2. On
 * failure it shows a network-error toast and leaves the state unchanged.
 */
private fun onSupportResult(entity: CommentEntity, wasSupported: Boolean, manager: SelriTroManager, scope: CoroutineScope, context: Context, success: Boolean) {
    if (success) {
        entity.supportState.value = !wasSupported
        if (entity.supportState.value) {
            entity.supportNumState.intValue += 1
        } else {
            entity.supportNumState.intValue -= 1
        }
        manager.updateCommentSupport(entity)
        scope.launch {
        }

    }else{
        CustomToastUtil.showTop(context, "网络异常，请重试")
    }
}

/**
 * Key guard "comment-support" with a 1000 ms interval, then toggleCommentSupport.
 */
private fun onCommentSupportClick(entity: CommentEntity, model: DramaDetailActViewModel, context: Context, manager: SelriTroManager, scope: CoroutineScope) {
    AppHelper.runWithKeyGuard(tag = "comment-support", intervalMs = 1000L) {
        toggleCommentSupport(entity, model, context, manager, scope)
    }
}

private fun invokeCommentCallback(callback: ((CommentEntity) -> Unit)?, entity: CommentEntity) {
    callback?.invoke(entity)
}

private fun getFloatStateValue(state: MutableFloatState): Float = state.floatValue

private fun setFloatStateValue(state: MutableFloatState, value: Float) { state.floatValue = value }

private fun readNumberStateFloat(state: State<*>): Float = (state.value as Number).toFloat()

/**
 * Maps levels 2, 3 and 4 or more to suffix drawables. Levels below 2, null, or level display
 * turned off give null, which hides the icon. For example, 7 maps to user_level_suffix3.
 */
private fun getUserLevelSuffix(isMember: Boolean, identifyType: Int?): Int? = when (isMember) {
    false -> null
    else -> when (identifyType) {
        2 -> drama.module.resources.R.drawable.user_level_suffix1
        3 -> drama.module.resources.R.drawable.user_level_suffix2
        in 4..Int.MAX_VALUE -> drama.module.resources.R.drawable.user_level_suffix3
        else -> null
    }
}

/**
 * Returns trackButtonClick's Unit result typed as Any?.
 */
internal suspend fun requestSuspend(text: String): Any? = trackButtonClick(text)



/**
 * One reply row, indented 41dp under its comment: an avatar that opens the author's profile, the
 * name row, text with the same 100-character expand rule as CommentItem, time, a reply label and a
 * like control. Tapping the row or "回复" calls callback with the comment and this reply.
 */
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
    // Same level-display switch as CommentItem.
    val showLevel = LocalInspectionMode.current || RemoteConfigManager.instance.isShowIdentifyLevel()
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
        Row(
            modifier = Modifier
                .padding(start = 41.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The avatar's own clickable takes the tap, so it opens the profile instead of calling
            // callback.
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
                // Admin mark with a fixed white border, smaller than the one in CommentItem.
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
                // The parameter types select the name-row ReplyItem overload; showLevel is passed
                // as isHidden and level as fallbackLevel.
                ReplyItem(reply, comment, showLevel, level)
                // 主要内容区域：添加AI生成标签和允许文本展开收回的地方
                val isExpanded = remember { mutableStateOf(false) }
                // Text of up to 100 characters is appended as is. Longer text shows either the
                // first 100 characters with "展开" or the full text with "收起", depending on
                // isExpanded. The two branches test opposite values of isExpanded, so exactly one
                // form is appended.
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
                    // The count appears only above zero.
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
                                // Reply likes go through the key guard in replayCommentReply.
                                // Unlike in CommentItem, this clickable keeps the default ripple.
                                replayCommentReply(reply, actViewModel, context, scope, comment, manager)
                            }
                    ) {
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

fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Same as launchRecord: loads the comment screen in a coroutine with value.
 */
fun launchCoroutine(scope: CoroutineScope, context: Context, manager: SelriTroManager, value: Int) {
    scope.launch {
        CommentScreenLoader(context, manager, value).load()
    }
}

/**
 * Name row for a reply: "name ▸ target" when the reply answers someone other than the comment
 * itself, an optional level icon, and a badge aligned to the right.
 */
@Composable
private fun ReplyItem(
    replyEntity: CommentReplyEntity,
    commentEntity: CommentEntity,
    isHidden: Boolean,
    fallbackLevel: Int? = null
) {
    val density = LocalDensity.current

    // Show "name ▸ target" only when replying to someone other than the comment's author
    val user = replyEntity.name + if (replyEntity.sourceUserName != null && replyEntity.sourceId != commentEntity.reviewId) " ▸ ${replyEntity.sourceUserName}" else ""

    val effectiveLevel = replyEntity.identifyLevel

    // The badge needs level display off and both badge fields present, as in CommentItem.
    val hasBadge = !isHidden && replyEntity.badgeId != null && replyEntity.badgeLogoNameStr != null

    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name's width cap depends on what follows it: 120dp less with a badge, 60dp less
            // with a level icon, 16dp less otherwise. For example, 280dp available with neither
            // gives 264dp.
            Text(
                text = user,
                modifier = Modifier.widthIn(max = when {
                    hasBadge -> this@BoxWithConstraints.maxWidth - 120.dp
                    fallbackLevel != null -> this@BoxWithConstraints.maxWidth - 60.dp
                    else -> this@BoxWithConstraints.maxWidth - 16.dp
                }),
                fontSize = with(density) { 14.dp.toSp() },
                color = getUserLevelColor(isHidden, effectiveLevel),
                maxLines = 1,
                lineHeight = with(density) { 19.dp.toSp() },
                overflow = TextOverflow.Ellipsis
            )
            // fallbackLevel is the drawable id; the popup level defaults to 1 when identifyLevel
            // is null.
            if (fallbackLevel != null) {
                DetailIdentifyLevelBadgeIcon(
                    effectiveLevel ?: 1,
                    fallbackLevel,
                    modifier = Modifier.padding(start = 2.dp, top = 2.dp)
                )
            }
            Spacer(Modifier.weight(1f))
            if (hasBadge) {
                BadgeIcon(
                    type = replyEntity.badgeLogoNameStr,
                    levelNumber = replyEntity.badgeId,
                    modifier = Modifier.padding(top = 2.dp, end = 16.dp)
                )
            }
        }
    }
}

/**
 * Draws a 36dp Lottie animation centred in boxScope. The progress lambda is remembered per
 * progressState and read by LottieAnimation while drawing, so a progress change redraws without
 * recomposing this function. The composition must already be loaded (see getLottieValue).
 */
@Composable
private fun scoreBoxLottieFirst(progressState: com.airbnb.lottie.compose.LottieAnimationState, boxScope: BoxScope, compositionResult: com.airbnb.lottie.compose.LottieCompositionResult, animatedVisibilityScope: AnimatedVisibilityScope) {
    val lottieComposition = getLottieValue(compositionResult)
    val normalFraction: () -> Float = remember(progressState) {
        {
            readFloat(progressState)
        }
    }
    LottieAnimation(
        composition = lottieComposition,
        progress = normalFraction,
        modifier = with(boxScope) { Modifier.align(Alignment.Center) }.size(36.dp)
    )
}

/**
 * Same as scoreBoxLottieFirst, but reads the progress through getFraction.
 */
@Composable
private fun scoreBoxLottieSecond(progressState: com.airbnb.lottie.compose.LottieAnimationState, boxScope: BoxScope, compositionResult: com.airbnb.lottie.compose.LottieCompositionResult, animatedVisibilityScope: AnimatedVisibilityScope) {
    val lottieComposition = getLottieSpecValue(compositionResult)
    val reverseFraction: () -> Float = remember(progressState) {
        {
            getFraction(progressState)
        }
    }
    LottieAnimation(
        composition = lottieComposition,
        progress = reverseFraction,
        modifier = with(boxScope) { Modifier.align(Alignment.Center) }.size(36.dp)
    )
}

/**
 * Count text centred in the AnimatedContent box; scoreBoxCountSecond draws the dis-support count
 * with identical styling.
 */
@Composable
private fun scoreBoxCountFirst(density: Density, boxScope: BoxScope, animatedContentScope: AnimatedContentScope, displayScore: Int) {
    Text(
        text = "${displayScore}",
        modifier = with(boxScope) { Modifier.align(Alignment.Center) },
        color = colorResource(Color2.color_0xCCFFFFFF),
        fontSize = density.run { 15.dp.toSp() },
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = density.run { 27.dp.toSp() }
    )
}

@Composable
private fun scoreBoxCountSecond(density: Density, boxScope: BoxScope, animatedContentScope: AnimatedContentScope, displayScore: Int) {
    Text(
        text = "${displayScore}",
        modifier = with(boxScope) { Modifier.align(Alignment.Center) },
        color = colorResource(Color2.color_0xCCFFFFFF),
        fontSize = density.run { 15.dp.toSp() },
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        lineHeight = density.run { 27.dp.toSp() }
    )
}

/**
 * 评分组件预览，ViewModel 的计数在首次创建时写入
 */
@Composable
@Preview(
    backgroundColor = 0xFF101010,
    showBackground = true
)
private fun ScoreBoxPreview() {
    // The initial counts equal the state counts, so both count transforms choose the plain fade in
    // this preview.
    val model = remember {
        DramaDetailActViewModel().also {
            it.initSupportCount = 120
            it.initDisSupportCount = 1
            it.stateSupportCount = 120
            it.stateDisSupportCount = 1
        }
    }
    ScoreBox(
        modifier = Modifier.fillMaxWidth().height(68.dp),
        model = model
    )
}

/**
 * 剧评: the score, the vote box, the first comments of the drama and the way into the review
 * sheet. A tap on a comment replies to it, "展开 N 条回复" opens its replies in the sheet.
 */
@Composable
private fun CommentListView(
    selriTroManager: SelriTroManager,
    viewModel: DramaDetailActViewModel,
    totalCount: Int,
    newCommentCount: Int,
    textColor: Color,
    selriTroClick: () -> Unit,
    commentAction: ((CommentEntity) -> Unit)?,
    commentDelete: ((CommentEntity) -> Unit)?,
    onReplyAction: ((CommentEntity, CommentReplyEntity) -> Unit)?,
    lazyState: LazyStaggeredGridState,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val view = LocalView.current
    val scope = rememberCoroutineScope()
    // Starts true and nothing in this composable sets it false, so exposure depends only on each
    // comment's own flag.
    val visibleState = remember { mutableStateOf(true) }
    Column {
        Spacer(Modifier.height(38.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The heading shows the view model's comment count; the right-hand text shows
            // totalCount followed by "%推荐".
            Text(
                text = "剧评 ${viewModel.stateCommentsCount}",
                color = Color.White,
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = FontWeight(520),
                lineHeight = with(density) { 21.dp.toSp() }
            )
            Spacer(Modifier.weight(1f))
            Text(
                text = "$totalCount%推荐",
                color = colorResource(ColorRes.white_60_transparent),
                fontSize = with(density) { 14.dp.toSp() },
                maxLines = 1
            )
        }
        Spacer(Modifier.height(16.dp))
        ScoreBox(modifier = Modifier.fillMaxWidth().height(68.dp), model = viewModel)
        // Only Comment entries are drawn; any other kind of CommentDisplayItem in
        // stateTopCommentsList is skipped.
        viewModel.stateTopCommentsList.forEach { item ->
            if (item is CommentDisplayItem.Comment) {
                // Keyed by reviewId, so the flag stays with its comment if the list reorders.
                val exposedState = remember(item.comment.reviewId) { mutableStateOf(false) }
                Box(modifier = Modifier.onGloballyPositioned { coords ->
                    onCommentExposed(view, viewModel, item, selriTroManager, exposedState, visibleState, coords)
                }) {
                    // A tap on the comment body calls commentDelete, which is DramaDetailScreen's
                    // onCommentLongPress passed down through ContentView's onLike and
                    // BasicInfoContent's onCommentDelete. The expand-replies row calls
                    // commentAction, which is the screen's onCommentClick. The pinned reply calls
                    // onReplyAction only when a reply is present.
                    CommentItem(
                        selriTroManager, viewModel, textColor, textColor, item.comment,
                        onClick = { invokeCommentCallback(commentDelete, it) },
                        expandReplyCallback = { invokeCommentCallback(commentAction, it) },
                        onCommentClick = { comment, reply -> if (reply != null) invokeReplyCallback(onReplyAction, comment, reply) }
                    )
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(
            text = if (viewModel.showMoreCommentBtn) "查看全部剧评" else "写剧评",
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(ColorRes.white_7_transparent), RoundedCornerShape(8.dp))
                .clickable {
                    // showMoreCommentBtn picks the action. It either runs selriTroClick and then
                    // the view-more lambda, or it loads the comment screen with newCommentCount,
                    // which is ContentView's history number.
                    if (viewModel.showMoreCommentBtn) {
                        runThenLaunch(selriTroClick, scope)
                    } else {
                        launchCoroutine(scope, context, selriTroManager, newCommentCount)
                    }
                }
                .padding(vertical = 12.dp),
            color = Color.White,
            fontSize = with(density) { 14.dp.toSp() },
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The recommend and disappointed counts of the drama side by side on their backgrounds; a count
 * that changes slides in (see supportCountTransform and disSupportCountTransform).
 */
@Composable
private fun ScoreBox(modifier: Modifier, model: DramaDetailActViewModel) {
    val density = LocalDensity.current
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(modifier = Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(8.dp))) {
            // The backgrounds are classic ImageViews made by the factory functions; each
            // AndroidView calls its factory once, and the rounded clip on the Box trims them.
            AndroidView(factory = ::recommendBackgroundView, modifier = Modifier.fillMaxSize())
            // The content is keyed by the count, and every change runs the transition chosen by
            // supportCountTransform.
            AnimatedContent(
                targetState = model.stateSupportCount,
                modifier = Modifier.align(Alignment.Center),
                transitionSpec = { supportCountTransform(model) },
                label = "supportCount"
            ) { count -> Box { scoreBoxCountFirst(density, this, this@AnimatedContent, count) } }
        }
        Box(modifier = Modifier.weight(1f).fillMaxHeight().clip(RoundedCornerShape(8.dp))) {
            AndroidView(factory = ::disSupportBackgroundView, modifier = Modifier.fillMaxSize())
            AnimatedContent(
                targetState = model.stateDisSupportCount,
                modifier = Modifier.align(Alignment.Center),
                transitionSpec = { disSupportCountTransform(model) },
                label = "disSupportCount"
            ) { count -> Box { scoreBoxCountSecond(density, this, this@AnimatedContent, count) } }
        }
    }
}

@Preview(backgroundColor = 0xFF2B1D1A, showBackground = true)
@Composable
private fun SeriesWorksSectionPreview() {
    val items = listOf(
        SeriesWorkItem(
            "1",
            "\u76f2\u773c\u5fa1\u517d\u5e08\u6211\u7684\u7075\u5ba0\u5168\u662f\u4e0a\u53e4\u795e\u4f01",
            null,
            "\u7b2c\u4e00\u5b63",
            true,
        ),
        SeriesWorkItem(
            "2",
            "\u76f2\u773c\u5fa1\u517d\u5e08\u6211\u7684\u7075\u5ba0\u5168\u662f\u4e0a\u53e4\u795e",
            null,
            "\u7b2c\u4e8c\u5b63",
            false,
        ),
        SeriesWorkItem(
            "3",
            "\u76f2\u773c\u5fa1\u517d\u5e08\u6211\u7684\u7075\u5ba0\u5168\u662f\u4e0a\u53e4\u795e",
            null,
            "\u7b2c\u4e09\u5b63",
            false,
        ),
    )
    Column {
        SeriesWorksSection(items)
    }
}

/**
 * Heading plus a LazyRow of series cards, 11dp apart, built by addSeriesWorksItems.
 */
@Composable
fun SeriesWorksSection(
    items: List<SeriesWorkItem>,
    modifier: Modifier = Modifier,
    onItemClick: (SeriesWorkItem) -> Unit = {},
) {
    // An empty list returns before anything is composed, the heading included.
    if (items.isEmpty()) return

    // Sizes are given in dp and converted to sp so they ignore the font scale setting
    val density = LocalDensity.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "系列作品",
            color = Color.White,
            fontSize = with(density) { 16.dp.toSp() },
            fontWeight = FontWeight.Medium,
            lineHeight = with(density) { 21.dp.toSp() },
        )

        Spacer(modifier = Modifier.height(14.dp))

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            addSeriesWorksItems(items, onItemClick, this)
        }
    }
}

/**
 * Back button, the detail title at the given alpha, and a share button once the detail has loaded;
 * with no detail the title is empty.
 */
@Composable
private fun TopBar(
    model: DramaDetailActViewModel,
    onBack: () -> Unit,
    onMore: () -> Unit,
    alpha: Float = 1f,
) {
    val density = LocalDensity.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack, modifier = Modifier.size(40.dp), content = DramaDetailComposables.backIconLambda)

        val state = model.stateVideoDetail
        val title = state?.title ?: ""
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.White.copy(alpha = alpha),
            fontSize = with(density) { 18.dp.toSp() },
            textAlign = TextAlign.Start,
            lineHeight = with(density) { 24.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // onMore is DramaDetailScreen's onShareClick; the button is omitted until a detail exists.
        if (model.stateVideoDetail != null) {
            IconButton(onClick = onMore, modifier = Modifier.size(40.dp), content = DramaDetailComposables.shareIconLambda)
        }
    }
}

fun setIntState(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Reads the value through Number and converts it to Int.
 */
fun getIntState(state: MutableState<Int>): Int {
    return (state.value as Number).toInt()
}

fun setBooleanState2(state: MutableState<Boolean>, value: Boolean) {
    state.value = if (value) true else false
}

/**
 * Same as readFloat: the progress value of the LottieAnimationState.
 */
public fun getFraction(b_: FloatProvider): Float {
    return b_.value
}

/**
 * AndroidView factory for the background of the disappointed count; recommendBackgroundView below
 * is its counterpart for the recommend count.
 */
fun disSupportBackgroundView(context: Context): AppCompatImageView {
    val view = AppCompatImageView(context)
    view.setBackgroundResource(Drawables.ic_disappiont_bg)
    return view
}

fun recommendBackgroundView(context: Context): AppCompatImageView {
    val view = AppCompatImageView(context)
    view.setBackgroundResource(Drawables.ic_recommend_bg)
    return view
}

/**
 * Retry action of the no-network screen: reloads the detail, then requests the recommendations.
 */
fun reloadDetail(model: DramaDetailActViewModel) {
    model.loadData()
    model.requestRecommendVideoList()
}

// Slides the dis-support count only once it differs from its initial value; otherwise just fades.
fun AnimatedContentTransitionScope<Int>.disSupportCountTransform(model: DramaDetailActViewModel): ContentTransform {
    // A negative initial count counts as unset and forces the fade. For example, with init 1, a
    // change from 1 to 2 slides the new value in from below and the old one out upward; going back
    // to 1 makes init equal the current value again, so that change only fades.
    if (model.initDisSupportCount >= 0 && model.initDisSupportCount != model.stateDisSupportCount) {
        if (targetState > initialState) {
            return (slideInVertically { it } + fadeIn()) togetherWith (slideOutVertically { -it } + fadeOut())
        }
        return (slideInVertically { -it } + fadeIn()) togetherWith (slideOutVertically { it } + fadeOut())
    }
    return fadeIn() togetherWith fadeOut()
}

// Slides the support count only once it differs from its initial value; otherwise just fades.
fun AnimatedContentTransitionScope<Int>.supportCountTransform(model: DramaDetailActViewModel): ContentTransform {
    // Same rules for the support count; for example, init 120 and a change to 121 slides upward.
    if (model.initSupportCount >= 0 && model.initSupportCount != model.stateSupportCount) {
        if (targetState > initialState) {
            return (slideInVertically { it } + fadeIn()) togetherWith (slideOutVertically { -it } + fadeOut())
        }
        return (slideInVertically { -it } + fadeIn()) togetherWith (slideOutVertically { it } + fadeOut())
    }
    return fadeIn() togetherWith fadeOut()
}

/**
 * Fills the staggered grid in a fixed order. First comes a full-line header with BasicInfoContent,
 * then the recommendation cards, or a loading row while the first page is pending. After them
 * comes one footer chosen from done, loading or error, and finally a 40dp placeholder bar.
 */
fun LazyStaggeredGridScope.contentView(
    model: DramaDetailActViewModel,
    manager: SelriTroManager,
    commentDetail: ShortPlayCommentDetailVO,
    color: Color,
    isExpand: MutableState<Boolean>,
    selriTroClick: () -> Unit,
    onCommentClick: ((CommentEntity) -> Unit)?,
    onLike: ((CommentEntity) -> Unit)?,
    onReply: ((CommentEntity, CommentReplyEntity) -> Unit)?,
    lazyGridState: LazyStaggeredGridState,
    headerState: MutableState<Int>,
    density: Density
) {
    item(span = StaggeredGridItemSpan.FullLine) {
        basicInfoItem(
            manager,
            model,
            commentDetail,
            color,
            isExpand,
            selriTroClick,
            onCommentClick,
            onLike,
            onReply,
            lazyGridState,
            headerState
        )
    }

    // Cards are keyed by recommendItemKey so each key is unique, and StaggeredGridItemContent
    // renders each card from the list and its index.
    if (model.items.isNotEmpty()) {
        val items = model.items
        itemsIndexed(
            items,
            key = { index, item -> recommendItemKey(index, item) }
        ) { index, item ->
            StaggeredGridItemContent(items, model)(this, index)
        }
    } else {
        // With no cards yet, the loading row appears only while the recommendation request runs;
        // otherwise nothing is added.
        if (model.stateRequestLoadingRecommend) {
            item(span = StaggeredGridItemSpan.FullLine) {
                loadingItem(density)
            }
        }
    }

    // isLoadDone is checked before isLoadLoading and isLoadError, so the "all shown" footer wins
    // if several flags are set at once.
    if (model.isLoadDone) {
        item(span = StaggeredGridItemSpan.FullLine) {
            // 已加载完成
            renderFullContentHint(density)

        }
    } else  if (model.isLoadLoading) {
        item(span = StaggeredGridItemSpan.FullLine) {
            // 加载中
            DramaDetailComposables.loadingItemLambda(this)
        }
    }else  if (model.isLoadError) {
        item(span = StaggeredGridItemSpan.FullLine) {
            //加载失败
            renderRetryHint(model, density)
        }
    }
    // A full-width 20dp bar drawn by the placeholder modifier with visible set to true, centred in
    // a 40dp box.
    item(span = StaggeredGridItemSpan.FullLine) {
        Box(modifier = Modifier.height(40.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(20.dp)
                    .placeholder(visible = true, color = Color(0x12FFFFFF))
                    .align(Alignment.Center)
            ) {}
        }
    }

}

/**
 * Opens the actor page with actorId, or 0 when missing, then finishes the current screen if
 * ActorDetailActivity.isActivityAlive() returns true. In that case context must be an Activity for
 * the cast to succeed.
 */
fun openActorDetail(context: Context, info: ActorInfo) {
    ActorDetailActivity.start(context, info.actorId ?: 0L)
    if (ActorDetailActivity.isActivityAlive()) {
        (context as Activity).finish()
    }
}

/**
 * For example, oneId "abc" at index 4 gives "abc_4", and a null video gives "null_4". The index
 * keeps keys unique when two cards share a oneId, which lazy grids require.
 */
fun recommendItemKey(index: Int, item: HomeListV2Item): Any {
    val video = item.item
    return "${video?.oneId}_$index"
}

fun invokeActorClick(onClick: (ActorInfo) -> Unit, info: ActorInfo) {
    onClick(info)
}

fun loadMoreRecommend(model: DramaDetailActViewModel) {
    model.loadMore()
}

/**
 * One ActorItem per actor, with each follow tap routed to toggleFollowActor.
 */
fun LazyListScope.actorRowContent(
    list: List<ActorInfo>,
    color: Color,
    model: DramaDetailActViewModel,
    context: Context
) {
    items(list.size) { index ->
        ActorItem(list[index], color) { actorInfo ->
            toggleFollowActor(model, context, actorInfo)
        }
    }
}

/**
 * Requests the opposite of the current isFans value, with false as the last argument.
 */
fun toggleFollowActor(model: DramaDetailActViewModel, context: Context, actorInfo: ActorInfo) {
    model.followActor(context, actorInfo, !actorInfo.isFans, false)
}

fun launchActorTask(scope: CoroutineScope, index: Int, item: ActorInfo) {
    scope.launch { }
}

fun showAndLaunch(scope: CoroutineScope, state: MutableState<Boolean>) {
    state.value = true
    scope.launch { }
}

fun hideState(state: MutableState<Boolean>) {
    state.value = false
}

fun resetState(state: MutableState<Boolean>) {
    state.value = false
}

// Measures the child wider than the parent by 16dp on each side.
fun MeasureScope.widenBy16Dp(measurable: Measurable, constraints: Constraints): MeasureResult {
    // For example, a 360dp max width at density 3 gives 1080px + 2 × 48px = 1176px. minWidth and
    // maxWidth are both set, so the child takes exactly that width.
    val roundToPx = 16.dp.roundToPx()
    val width = constraints.maxWidth + roundToPx * 2
    val placeable = measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
    return layout(placeable.width, placeable.height) {
        placeable.place(0, 0)
    }
}

// Measures the child wider than the parent by 17dp on each side.
fun MeasureScope.widenBy17Dp(measurable: Measurable, constraints: Constraints): MeasureResult {
    // Same as widenBy16Dp with 17dp; at density 3, 1080px + 102px = 1182px.
    val roundToPx = 17.dp.roundToPx()
    val width = constraints.maxWidth + roundToPx * 2
    val placeable = measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
    return layout(placeable.width, placeable.height) {
        placeable.place(0, 0)
    }
}

fun launchCommentAction(scope: CoroutineScope, commentDetail: ShortPlayCommentDetailVO?, index: Int, checked: Boolean) {
    scope.launch { }
}

/**
 * Sets the flag true; AppraisalListView uses it to open the critic tips dialog.
 */
fun showState(state: MutableState<Boolean>) {
    state.value = true
}

/**
 * Same rule as isScrolledThreshold in DramaDetailScreen: any first index above 0 counts as
 * scrolled past, and otherwise the offset of item 0 is compared with threshold.
 */
fun isScrolledPast(state: LazyStaggeredGridState, threshold: Float): Boolean {
    return state.firstVisibleItemIndex > 0 || state.firstVisibleItemScrollOffset >= threshold
}
