package drama.detail.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.main.entity.ExpertAppraisalItem
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import app.common.res.ColorRes
import app.res.DrawableRes2
import app.selritro.SelriTroManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun AppraisalListView(
    viewModel: DramaDetailActViewModel,
    appraisalList: List<ExpertAppraisalItem>,
    avgScore: Int,
    color: Color,
    tipsState: MutableState<Boolean>
) {
    val density = LocalDensity.current
    // An empty list renders nothing at all, including the header row and the spacers.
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
                            markStateTrue(tipsState)
                        },
                    tint = Color.White
                )
                // The weight pushes the score text to the far end of the row, after the title and
                // the tips icon.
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
                            // The leading space separates the score from the label, because the
                            // two are appended as separately styled spans.
                            append(" $avgScore")
                        }
                    },
                    maxLines = 1
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            val scrollState = rememberScrollState()
            val exposedPosition = viewModel.exposedPosition
            val coroutineScope = rememberCoroutineScope()
            // The layout modifier measures the box through measureWithPadding17, which works
            // together with the 17.dp horizontal padding on the inner Row. This affects what
            // maxWidth reports, and so the item width.
            BoxWithConstraints(
                modifier = Modifier.layout { measurable, constraints ->
                    measureWithPadding17(this, measurable, constraints)
                }
            ) {
                // Each item takes 85% of the available width
                val itemWidth = maxWidth * 0.85f
                // Rounded to whole pixels here so the scroll offset lines up with the measured
                // item widths.
                val itemWidthPx = with(density) { itemWidth.roundToPx() }

                // Keyed on the remembered scrollState, so the jump runs once when this block
                // enters composition, not on every recomposition. Scrolling by hand afterwards is
                // not overridden.
                LaunchedEffect(scrollState) {
                    // Start the row at the first item that has not been exposed yet
                    val startIndex = exposedPosition.size.coerceAtMost(appraisalList.lastIndex)
                    val spacingPx = with(density) { 10.dp.roundToPx() }
                    coroutineScope.launch {
                        // The offset assumes every item is exactly itemWidthPx wide with spacingPx
                        // between items, which matches the width and spacedBy(10.dp) set on the
                        // Row below. For example, if maxWidth is 400dp, each item is 340dp, so
                        // with two items exposed the row scrolls to 2 × (340 + 10) = 700dp,
                        // converted to pixels.
                        scrollState.scrollTo(startIndex * (itemWidthPx + spacingPx))
                    }
                }

                Row(
                    modifier = Modifier
                        .horizontalScroll(scrollState)
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 17.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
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

/**
 * The link annotation is ignored, so any link in the text sets the same flag.
 */
fun onLinkClick(state: MutableState<Boolean>, it: LinkAnnotation) {
    setStateFlag(state, true)
}

fun toggleCommentSupport(
    entity: CommentReplyEntity,
    viewModel: DramaDetailActViewModel,
    context: Context,
    scope: CoroutineScope,
    comment: CommentEntity,
    manager: SelriTroManager
) {
    // The value is read before the request, so the callback receives the state as it was before
    // the toggle. The request asks for the opposite of that value.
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
