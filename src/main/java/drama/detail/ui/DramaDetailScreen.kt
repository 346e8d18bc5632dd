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

@Composable
private fun ActorRow(
    list: List<ActorInfo>,
    colorValue: Color,
    model: DramaDetailActViewModel,
) {
    // The context is read here, during composition, because the follow-toggle callback runs later
    // outside composition and cannot read LocalContext itself.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.horizontalGradient(
                    0.0f to Color.Transparent,
                    1.0f to Color(0x1AFFFFFF),
                ),
                shape = RoundedCornerShape(10.dp)
            )
            .padding(10.dp)
    ) {
        LazyRow {
            // Items are keyed by position only, so reordering the list reuses the composition
            // state of whatever item was at that index.
            items(list.size) { index ->

                ActorItem(
                    info = list[index],
                    colorValue = colorValue
                ) { actorInfo ->
                    toggleFollowActor(model, context, actorInfo)
                }

            }
        }
    }
}

@Composable
private fun AppraisalItem(
    index: Int, item: ExpertAppraisalItem, colorValue: Color, vo: ShortPlayCommentDetailVO, modifier: Modifier
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // The scope is tied to this item's place in composition, so a launched vote is cancelled if
    // the item leaves the screen.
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
            // The score and its "分" suffix are shown only when the score has visible characters; a
            // null, empty or blank score leaves the name with the whole row.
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
        // The transparent three-line text underneath sets the Box to at least the collapsed
        // height, so the expandable text drawn on top can never make the item shorter than three
        // lines at 15dp/23dp, even when the content is short or empty.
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
            // Font size, line height, weight and the three-line limit must match the invisible
            // text above; if they drift apart, the reserved height and the visible text no longer
            // line up.
            ExpandableTextViewCompose(
                text = item.appraisalContent ?: "",
                colorValue = colorValue,
                fontColor = colorResource(id = Color2.color_0xF2FFFFFF),
                lineHeight = with(density) { 23.dp.toSp() },
                fontSize = with(density) { 15.dp.toSp() },
                fontWeight = FontWeight(330),
                collapseMaxLines = 3,
                expandMaxLines = Int.MAX_VALUE,
                onExpandStatusChange = { collapsed ->
                    scope.launchCommentVote(vo, index, collapsed)
                },
            )
        }

    }

}
