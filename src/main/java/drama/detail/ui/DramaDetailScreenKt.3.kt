package drama.detail.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.storyline.base_data.main.entity.ExpertAppraisalItem
import com.torrerex.storyline.base_data.main.entity.ShortPlayCommentDetailVO
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel

import app.common.res.ColorRes
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import app.config.RemoteConfigManager
import app.selritro.SelriTroManager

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
    // Density is read once here and reused for every dp-to-sp conversion below.
    val density = LocalDensity.current
    // The same context is captured by the click lambdas for navigation, so it must be an
    // Activity-capable context for routing.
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
            // The fixed decode size of 400x533 keeps the 3:4 ratio of the 99x132dp slot, and
            // RGB_565 halves the bitmap memory at the cost of alpha and colour depth.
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
            // Align top overrides the row's vertical centring, so the text column starts at the
            // poster's top edge instead of its middle.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 20.dp, top = 8.dp)
                    .align(Alignment.Top),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null title renders as an empty string, which still takes up space in the
                // layout.
                Text(
                    text = detail.title ?: "",
                    fontSize = with(density) { 18.dp.toSp() }, // 以dp换算为sp，字号不随系统字体缩放
                    fontWeight = FontWeight.Bold,
                    color = colorResource(ColorRes.white),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The spacer sits inside this check, so an empty tag list also drops the 8dp gap
                // above the stat row.
                if (!detail.shortPlayTag.isNullOrEmpty()) {
                    // 内容标签
                    Spacer(modifier = Modifier.height(8.dp))
                    // At most the first three tags are shown, joined by spaces, on one line that
                    // is cut with an ellipsis.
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
                        // Clickable comes after both paddings, so the touch area covers only the
                        // inner content and not the padded background.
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
                            // Codes 5 and 7 share the comics icon, and any other code, including
                            // 4, 6 or null, falls back to the hot-list icon.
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
                            // Any null field of the rank info is interpolated as the literal text
                            // "null", so the badge reads e.g. "null No.null".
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
            criticsScore = detail.criticsScore ?: 0,
            arrowColor = colorResource(ColorRes.white_40_transparent),
            showAgreeFeedbackDialog = showCriticsTipsDialog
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

        // Both the remote switch and a non-empty list are required; if either is false, neither
        // the 40dp spacer nor the section is drawn.
        if (RemoteConfigManager.instance.isShowSeriesDrama() && viewModel.seriesWorks.isNotEmpty()) {
            Spacer(modifier = Modifier.height(40.dp))
            SeriesWorksSection(
                items = viewModel.seriesWorks,
                onItemClick = { item ->
                    openSeriesItem(context, item)
                }
            )
        }

        // This is always the last child, so the recommendation title follows the comments and the
        // optional series section.
        RecommendVideoTitle()
    }
}

/**
 * The detail parameter is passed in but not read; the hot list opens without any rank context.
 */
private fun navigateToHotList(context: Context, detail: ShortPlayCommentDetailVO) {
    // 打开榜单列表页
    try {
        // Any failure, including Errors as well as Exceptions, is caught so that a routing problem
        // cannot crash the click handler.
        com.torrerex.storyline.base_data.main.route.MainRouteManager.openHotList(context)
    } catch (t: Throwable) {
        // A failure is only logged, and the user gets no visible feedback.
        android.util.Log.e("DramaDetailScreen", "跳转热播榜失败", t)
    }
}

/**
 * 系列作品点击跳转
 */
private fun openSeriesItem(context: Context, item: SeriesWorkItem) {
    // Same catch-all handling as the hot-list jump: a navigation failure is logged and swallowed.
    try {
        // 跳转至对应系列作品
        ShortPlayUtils.navigateToShortPlay(
            context = context,
            dramaId = item.shortPlayId,
            seriesId = item.seriesId?.toString()
        )
    } catch (t: Throwable) {
        android.util.Log.e("DramaDetail", "打开系列作品失败", t)
    }
}
