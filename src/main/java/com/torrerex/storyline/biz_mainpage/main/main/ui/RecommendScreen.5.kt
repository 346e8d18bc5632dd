package com.torrerex.storyline.biz_mainpage.main.main.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.main.filter.FilterActivity
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem

private val ItemPlaceholderBackgroundColor = Color(0xFFF2F2F2)

/**
 * 单个视频展示 Item 卡片。
 *
 * 卡片从上到下依次为：
 *  1. 竖版封面图（含左上角标签和播放量）
 *  2. 标题文本
 *  3. 排名或标签行
 */
@Composable
private fun ItemCard(item: HomeListItem.Item, modifier: Modifier) {
    // dp.toSp() divides by the font scale, so these text sizes stay fixed in dp and do not follow
    // the user's font-size setting.
    val density = LocalDensity.current
    val context = LocalContext.current

    Column(
        modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Cover
        Box(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(0.7080745f)
        ) {
            // Clip comes before background, so the placeholder color is also rounded. It shows
            // while the image loads or if loading fails.
            AsyncImage(
                model = item.item.vertPoster, contentDescription = "", modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(6.dp))
                    .background(ItemPlaceholderBackgroundColor)
                    .clickable(onClick = { posterClick(context, item) }),
                contentScale = ContentScale.Crop
            )

            // Video label tags
            item.item.upperLeftCornerLabel?.also { tag ->
                if (tag.isNotEmpty()) {
                    // The badge color depends on the label text: "上新" is green, "热播" is red, and
                    // any other label is blue. A null or empty label draws no badge.
                    Box(
                        modifier = Modifier
                            .padding(4.dp)
                            .background(
                                when (tag) {
                                    "上新" -> Color(0xFF0CCE94)
                                    "热播" -> Color(0xFFFF002B)
                                    else -> Color(0xFF3482FF)
                                }, RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 4.dp)
                            .align(Alignment.TopEnd)
                    ) {
                        Text(
                            text = tag,
                            color = Color.White,
                            fontSize = with(density) { 12.dp.toSp() },
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1
                        )
                    }
                }
            }

            // Only display the view count when it is greater than zero.
            val validViewCount = item.item.viewCount ?: 0
            // A null count is treated as 0, so the row is hidden for null, zero and negative
            // counts.
            if (validViewCount > 0) {
                // View count at the bottom end of the cover
                Row(
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(horizontal = 8.dp, vertical = 6.dp)
                        .align(Alignment.BottomEnd),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_play_mainpage),
                        contentDescription = "播放量图标",
                        modifier = Modifier.size(16.dp),
                        tint = Color.White
                    )
                    // Shown in units of 10,000 with one decimal, e.g. 25000 becomes "2.5W" and
                    // 3000 becomes "0.3W". The format uses the default locale, so the decimal
                    // separator can differ.
                    Text(
                        text = String.format("%.1fW", validViewCount / 10000f),
                        modifier = Modifier.padding(start = 3.dp),
                        color = Color.White,
                        fontSize = with(density) { 12.dp.toSp() }
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Title
        Text(
            text = item.item.title ?: "",
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    onClick = { titleClick(context, item) }
                ),
            color = Color.Black,
            fontSize = with(density) { 15.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )

        Spacer(modifier = Modifier.height(4.dp))

        val shortPlayRankInfo = item.item.shortPlayRankInfo
        // Both the rank type and the position must be non-null. This one flag picks the text, the
        // color and the click target, so all three always agree.
        val hasRankData = shortPlayRankInfo?.rankType != null &&
                shortPlayRankInfo.currentRank != null
        // Without rank data, the tags are joined with spaces. A null tag list shows "None" and an
        // empty list shows an empty line.
        val rankText = if (hasRankData) {
            // When ranking metadata is available, show the rank type and position.
            "${shortPlayRankInfo?.rankType ?: "榜单"} No.${shortPlayRankInfo?.currentRank ?: 0}"
        } else {
            // Otherwise fall back to the tags.
            item.item.shortPlayTag?.joinToString(" ") ?: "None"
        }
        // Red marks a ranked item. The tag fallback uses black at 0x66 alpha.
        val rankColor = if (hasRankData) {
            Color(0xFFFF002A)
        } else {
            Color(0x66000000)
        }
        Text(
            text = rankText,
            modifier = Modifier
                .fillMaxSize()
                .clickable(onClick = {
                    // Open the hot list when ranked, otherwise the filter page.
                    if (hasRankData) {
                        // Ranked items open the hot list, matching the red rank text.
                        HotListActivity.startActivity(context)
                    } else {
                        FilterActivity.startActivity(context)
                    }
                }),
            color = rankColor,
            fontSize = with(density) { 13.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Jump into details of short video items
 */
private fun posterClick(context: Context, item: HomeListItem.Item) {
    // Only the series type opens the detail page. Clicks on any other type do nothing.
    when (item.item.type) {
        AppConstants.HomeRecommendResourceType.series -> {
            ShortPlayDetailActivity.startActivity(context, item.item.resourceId)
        }
    }
}

/**
 * Jump into details of short video items
 */
private fun titleClick(context: Context, item: HomeListItem.Item) {
    // Same rule as the poster: only series items react to a title click.
    when (item.item.type) {
        AppConstants.HomeRecommendResourceType.series -> {
            ShortPlayDetailActivity.startActivity(context, item.item.resourceId)
        }
    }
}
