/*
 * Renders two paginated home-page lists of short-play cards, one fed by FeatureViewModel and one
 * by NewEpsViewModel, each read straight from the view model's state fields during composition.
 * Each screen shows a centred spinner while its list is empty and a request is running, and
 * otherwise builds a LazyColumn through a builder function. The builder adds a top spacer, one row
 * per stateList entry and an optional footer. Each row is drawn as a three-card row or as a
 * two-column row, which may hold a hot-list panel. Cards open the play detail, hot list or filter
 * activities through the composition's Context, and composing any of the last three rows asks the
 * view model for the next page.
 */
package com.torrerex.storyline.biz_mainpage.main.main.ui

import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.main.filter.FilterActivity
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem
import com.torrerex.storyline.biz_mainpage.main.main.overScrollVertical
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.FeatureViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.NewEpsViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity

private val Text_LookHotList = "查看榜单"
private val Text_HotList = "热播榜"
private val Text_PlayCount_Icon = "播放量图标"
private val Color_0xFF0CCE94 = Color(0xFF0CCE94)
private val Color_0xFFFF002B = Color(0xFFFF002B)
private val Color_0xFF3482FF = Color(0xFF3482FF)
private val Color_0xFFFF002A = Color(0xFFFF002A)
private val Color_0x66000000 = Color(0x66000000)
private val Color_0xFFFF8080 = Color(0xFFFF8080)
private val Color_0x0F000000 = Color(0x0F000000)
private val Color_0x99000000 = Color(0x99000000)
private val Color_0xFFF2F2F2 = Color(0xFFF2F2F2)
private val Text_LoadData_Done = "内容到底了～"

// Shows a progress indicator while the first page is loading, otherwise the feature list.
@Composable
fun FeatureScreen(
    featureViewModel: FeatureViewModel,
    topPaddingDp: Dp
) {

    // Read here so the builder can turn dp values into sp: 13.dp.toSp() divides by the font scale,
    // so at a font scale of 1.3 it yields 10sp and the text stays 13dp tall whatever the user's
    // font setting.
    val density = LocalDensity.current

    // The spinner needs both an empty list and a running request. An empty list with no request
    // running still goes to the LazyColumn, which then shows only the top spacer and any footer.
    if (featureViewModel.stateList.isEmpty() && featureViewModel.stateRequestLoading) {
        Box (
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The align(Center) modifier overrides the Box's TopStart content alignment for this
            // child.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
    }else{
        LazyColumn (
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
                .overScrollVertical(),
        ) {
            // The LazyColumn receiver is passed as `this` so the builder can add items to it.
            featureLazyColumnContent(featureViewModel, topPaddingDp, density, this)
        }
    }
}

// Shows a centred spinner while the list is empty and still loading, otherwise the recommendation list.
@Composable
fun NewScreen(
    newEpsViewModel: NewEpsViewModel,
    topPaddingDp: Dp
) {
    val density = LocalDensity.current
    // Same test as the feature screen. The early return keeps the LazyColumn out of the
    // composition while the spinner shows.
    if (newEpsViewModel.stateList.isEmpty() && newEpsViewModel.stateRequestLoading) {
        Box(modifier = Modifier.fillMaxSize()) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
        return
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .overScrollVertical()
    ) {
        newScreenItems(newEpsViewModel, topPaddingDp, density, this)
    }
}

// List content of the new-episodes screen: top spacer, the episode rows and a footer.
private fun newScreenItems(
    newEpsViewModel: NewEpsViewModel,
    topPaddingDp:Dp,
    density:Density,
    lazyColumn: LazyListScope
): Unit = lazyColumn.run{
    // The top offset is a list item rather than padding, so it scrolls away with the rows.
    item {
        Spacer(Modifier.height(topPaddingDp))
    }
    // The item count is taken from stateList when the list content is built, and it changes when
    // that content is rebuilt.
    items(newEpsViewModel.stateList.size) {
        // With 20 entries, rows 17, 18 and 19 call loadList. The call is made every time one of
        // those rows composes or recomposes, not once per page.
        if (!newEpsViewModel.stateLoadDone && it >= newEpsViewModel.stateList.size - 3) {
            //最后三条触发下一页
            newEpsViewModel.loadList()
        }
        val item: HomeListItem = newEpsViewModel.stateList[it]
        // Together with the spacer after the row, this puts 16dp between neighbouring rows.
        Spacer(Modifier.height(8.dp))
        when (item) {
            is HomeListItem.ThreeColumnItem -> ThreeColumnItem(item)
            is HomeListItem.TwoColumnItem -> TwoColumnItem(item)
        }
        Spacer(Modifier.height(8.dp))
    }
    when{
        // The end-of-list text takes priority over the loading footer. When neither flag is set,
        // no footer item is added.
        newEpsViewModel.stateLoadDone -> item {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(137.dp)){
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = "内容到底了～",
                    color = Color_0x66000000,
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() }
                )
            }
        }
        newEpsViewModel.stateLoadLoading -> item {
            loadingPlaceholder()
        }
    }
}

/**
 * Each card gets weight 1f, so however many entries data holds, they split the row width equally
 * with 9dp gaps.
 */
@Composable
private fun ThreeColumnItem(item: HomeListItem.ThreeColumnItem) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.Top,
    ) {
        item.data.forEach {
            ItemCard(it, Modifier.weight(1f))
        }
    }
}


@Composable
private fun TwoColumnItem(item: HomeListItem.TwoColumnItem) {
    // Exactly two entries give two equal cards. Any other count gives the first card beside the
    // hot-list panel.
    if (item.data.count() == 2) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item.data.forEach {
                ItemCard(it, Modifier.weight(1f))
            }
        }
    } else {
        val density = LocalDensity.current
        val context = LocalContext.current
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // first() throws NoSuchElementException when data is empty.
            ItemCard(item.data.first(), Modifier.weight(1f))
            // The panel's height follows from its own width through aspectRatio, independently of
            // the card beside it. The clip rounds both the background image and the overlay.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .aspectRatio(0.5966102f)
                    .clip(RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                // hotbg image & text
                Image(
                    painter = painterResource(id = R.drawable.ic_hotbg_ver),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Declared after the Image inside the Box, so this column draws on top of the
                // background picture.
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "热播榜",
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 23.dp),
                        color = Color.White,
                        fontSize = with(density) { 24.dp.toSp() },
                        fontFamily = FontFamily.SansSerif,
                        lineHeight = with(density) { 32.dp.toSp() }
                    )
                    // Padding comes before background in the chain, so the white area is inset by
                    // 8dp at the sides and by 14dp at the top.
                    Column(
                        modifier = Modifier
                            .padding(start = 8.dp, top = 14.dp, end = 8.dp, bottom = 8.dp)
                            .fillMaxSize()
                            .background(color = Color.White, shape = RoundedCornerShape(4.dp))
                    ) {
                        Spacer(modifier = Modifier.height(2.dp))
                        // Shows entries 1 to 3. subList(1, 4) throws IndexOutOfBoundsException
                        // unless data holds at least four entries, and entries after index 3 are
                        // not shown.
                        item.data.subList(1, 4).forEach {
                            Spacer(modifier = Modifier.height(6.dp))
                            // Each hot row takes 6dp of spacing plus a fixed 52dp height.
                            ItemHotCard(
                                it,
                                Modifier
                                    .height(52.dp)
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        // A hairline divider. Because padding comes before fillMaxWidth, the line
                        // is inset 8dp from each side of the white card.
                        Spacer(
                            modifier = Modifier
                                .padding(
                                    horizontal = 8.dp,
                                )
                                .fillMaxWidth()
                                .height(0.74.dp)
                                .background(color = Color_0x0F000000)
                        )
                        Text(
                            text = "查看榜单",
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(top = 8.dp)
                                .clickable {
                                    // Uses the Context captured from LocalContext when this row
                                    // composed.
                                    HotListActivity.startActivity(context = context)
                                },
                            color = Color_0x99000000,
                            fontSize = with(density) { 13.dp.toSp() },
                            fontFamily = FontFamily.SansSerif,
                            lineHeight = with(density) { 17.dp.toSp() }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Drawn behind the poster, so it shows while the image is loading or if it has no pixels.
 */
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
    val density = LocalDensity.current
    val context = LocalContext.current

    // The caller's modifier carries the weight that sizes this card within its row.
    Column(
        modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Cover
        Box(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(0.7080745f)
        ) {
            // The poster is clipped before the background is drawn, so the placeholder colour also
            // has rounded corners. Tapping the poster opens the play detail page.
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
                    // The tag is drawn at the top-end corner of the cover. Two specific tag texts
                    // get their own colours and any other tag is blue. Padding before and after
                    // background gives a 4dp outer margin and 4dp inner horizontal padding.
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
            // A null view count becomes 0 and hides the row. Counts are shown in units of 10,000
            // with one decimal, so 123456 becomes "12.3W". String.format uses the default locale,
            // so some locales show a comma decimal separator.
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
                    Text(
                        text = String.format("%.1fW", validViewCount / 10000f),
                        modifier = Modifier.padding(start = 3.dp),
                        color = Color.White,
                        fontSize = with(density) { 12.dp.toSp() }
                    )
                }
            }
        }
        // The title below the cover falls back to an empty string when it is null, and tapping it
        // opens the same detail page as the poster.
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
        // Both rankType and currentRank must be non-null for the ranked form. A rank of type "X"
        // at position 3 reads "X No.3".
        val hasRankData = shortPlayRankInfo?.rankType != null &&
                shortPlayRankInfo.currentRank != null
        // Without rank data, the tags are joined with spaces. A null tag list shows "None", and an
        // empty list shows an empty line.
        val rankText = if (hasRankData) {
            // When ranking metadata is available, show the rank type and position.
            "${shortPlayRankInfo?.rankType ?: "榜单"} No.${shortPlayRankInfo?.currentRank ?: 0}"
        } else {
            // Otherwise fall back to the tags.
            item.item.shortPlayTag?.joinToString(" ") ?: "None"
        }
        // Red marks a ranked item. Unranked tags use 40% black.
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
                        // The tap target matches the text: a ranked line opens the hot list and a
                        // tag line opens the filter page.
                        HotListActivity.startActivity(context)
                    } else {
                        FilterActivity.start(context)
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
    // Opens the play detail page, as the hot cards do.
    openPlayDetail(context, item)
}

/**
 * Jump into details of short video items
 */
private fun titleClick(context: Context, item: HomeListItem.Item) {
    // Same as the poster.
    openPlayDetail(context, item)
}

// 配色
private val shortPlayTagColor = Color(0x66000000)
/**
 * Placeholder colour behind the hot-card posters.
 */
private val posterBackgroundColor = Color(0xFFF2F2F2)

/**
 * 跳转剧详情
 */
private fun openPlayDetailFirst(context: Context, item: HomeListItem.Item) {
    val bundle = Bundle()
    // A missing id is sent as 0. The oneId value is put into the bundle as it is, null included.
    bundle.putLong("media_playlet_id", item.item.id ?: 0L)
    bundle.putString("media_one_id", item.item.oneId)
    PlayDetailActivity.startActivity(context, bundle)
}

/**
 * Builds the same two bundle keys as openPlayDetail. The hot-card click handler calls this
 * function.
 */
private fun openPlayDetailSecond(context: Context, item: HomeListItem.Item) {
    val bundle = Bundle()
    bundle.putLong("media_playlet_id", item.item.id ?: 0L)
    bundle.putString("media_one_id", item.item.oneId)
    PlayDetailActivity.startActivity(context, bundle)
}

// ==================== Item 卡片 ====================
@Composable
private fun ItemHotCard(item: HomeListItem.Item, modifier: Modifier) {
    val density = LocalDensity.current
    val context = LocalContext.current

    // The caller's 52dp height is applied before the 8dp horizontal padding. Passing null for both
    // interactionSource and indication makes the row clickable without a ripple.
    Row(
        modifier = modifier
            .padding(horizontal = 8.dp)
            .clickable(interactionSource = null, indication = null) { itemHotCardClick(context, item) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // fillMaxHeight with aspectRatio(0.75f) makes the poster three quarters as wide as the row
        // is tall, so a 52dp row gets a 39dp-wide poster.
        AsyncImage(
            model = item.item.vertPoster,
            contentDescription = item.item.title,
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(0.75f)
                .clip(RoundedCornerShape(4.dp))
                .background(posterBackgroundColor),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(8.dp))
        // fillMaxSize takes the width left after the poster and the spacer, and the text is
        // centred vertically in that space.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.item.title ?: "",
                modifier = Modifier,
                color = Color.Black,
                fontSize = with(density) { 15.dp.toSp() },
                lineHeight = with(density) { 20.dp.toSp() },
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
            Spacer(Modifier.height(4.dp))
            // Tags use the same join and "None" fallback as the card's unranked line, but without
            // the ranked form.
            Text(
                text = item.item.shortPlayTag?.joinToString(" ") ?: "None",
                modifier = Modifier,
                color = shortPlayTagColor,
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() },
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

/**
 * Hot-card taps lead to the same destination and bundle as poster and title taps on the cards.
 */
private fun itemHotCardClick(context: Context, item: HomeListItem.Item) {
    openPlayDetailSecond(context, item)
}

// Opens the play detail page for a hot item, passing its playlet id (0 when missing) and one id.
internal fun openPlayDetail(context: Context, item: HomeListItem.Item) {
    // Shared by the poster and title taps. The playlet id becomes 0 when it is missing.
    PlayDetailActivity.startActivity(context, Bundle().apply {
        putLong("media_playlet_id", item.item.id ?: 0L)
        putString("media_one_id", item.item.oneId)
    })
}

private val semiTransparentBlack = Color(0x66000000)

// Lazy-list builder for the feature screen: adds the top spacer, the list items and the
// end-of-list or loading footer.
private fun featureLazyColumnContent(
    featureViewModel: FeatureViewModel,
    topPaddingDp: Dp,
    density: Density,
    lazyListScope: LazyListScope,
) {
    lazyListScope.item {
        Spacer(Modifier.height(topPaddingDp))
    }
    // Same paging rule as the new-episodes list: while stateLoadDone is false, composing any of
    // the last three rows calls loadList again.
    lazyListScope.items(featureViewModel.stateList.size) { index ->
        // Load the next page when nearing the end of the list
        if (!featureViewModel.stateLoadDone && index >= featureViewModel.stateList.size - 3) {
            featureViewModel.loadList()
        }
        val itemData = featureViewModel.stateList[index]
        // 8dp above and below each row, giving 16dp between neighbouring rows.
        Spacer(Modifier.height(8.dp))
        when (itemData) {
            is HomeListItem.ThreeColumnItem -> ThreeColumnItem(itemData)
            is HomeListItem.TwoColumnItem -> TwoColumnItem(itemData)
        }
        Spacer(Modifier.height(8.dp))
    }
    // The end-of-list message takes priority over the loading footer. With neither flag set, the
    // list ends at its last row.
    if (featureViewModel.stateLoadDone) {
        lazyListScope.item {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(137.dp)
            ) {
                Text(
                    text = "内容到底了～",
                    modifier = Modifier.align(Alignment.Center),
                    color = semiTransparentBlack,
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() },
                )
            }
        }
    } else if (featureViewModel.stateLoadLoading) {
        // This spinner uses the default size and colour, unlike the 28dp light-gray spinner shown
        // while the screen is empty.
        lazyListScope.item {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
private fun loadingPlaceholder() {
    // The footer spinner used by the new-episodes list, centred across the full width.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
