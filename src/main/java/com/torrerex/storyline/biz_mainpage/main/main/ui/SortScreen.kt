/*
 * Draws a three-page ranked video list in a horizontal pager, each page reading the stateList of
 * its own view model (hot, soaring, new). SortScreen shows only a spinner while the hot list is
 * empty and still loading. Otherwise it hands the three view models and a shared list of per-page
 * request flags to Content. Content calls requestList the first time it composes each page, then
 * lists that page's items through VideoItem with an end-of-list footer. Tapping a row opens
 * PlayDetailActivity with the item's ids in a Bundle.
 */
package com.torrerex.storyline.biz_mainpage.main.main.ui

import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.HotNewViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.HotViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.SoaringViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.SortViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity

/**
 * Footer text shown below the last row of a non-empty page.
 */
private val Text_LoadData_Done = "内容到底了～"
private val Color_0xFF000000 = Color(0xFF000000)
private val Color_0x66000000 = Color(0x66000000)
/**
 * Rank colors for the first three rows; every later rank uses the 0x66-alpha (about 40% opaque)
 * black also used for secondary text.
 */
private val Color_0xFFFF002B = Color(0xFFFF002B)
private val Color_0xFFFF612E = Color(0xFFFF612E)
private val Color_0xFFFF9F05 = Color(0xFFFF9F05)

/**
 * Only the hot list (page 0) decides whether the spinner replaces the pager, so an empty soaring
 * or new list never shows the spinner.
 */
@Composable
fun SortScreen(
    sortViewModel: SortViewModel,
    topPaddingDp: Dp,
    sortSelectPagerState: PagerState
) {
    // Each page loads its list only the first time it is shown; held here, not in Content,
    // so the flags outlive Content while the spinner stands in for it.
    val hasPageRequested = remember {
        // One flag per pager page, indexed by page number, so the list must have an entry for
        // every page the pager can show.
        mutableStateListOf(false, false, false)
    }
    // The spinner shows only while both conditions hold. If loading ends with no items, Content is
    // shown and page 0 holds just the top spacer, with no footer.
    if (sortViewModel.hotVideModel.stateList.isEmpty() && sortViewModel.hotVideModel.stateLoading) {
        Box(Modifier.fillMaxSize()) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        }
        return
    }
    Content(
        hotVideModel = sortViewModel.hotVideModel,
        soaringVideModel = sortViewModel.soaringVideModel,
        newVideModel = sortViewModel.hotNewVideModel,
        selectedPagerState = sortSelectPagerState,
        topPaddingDp = topPaddingDp,
        hasPageRequested = hasPageRequested
    )
}

@Composable
private fun Content(
    hotVideModel: HotViewModel,
    soaringVideModel: SoaringViewModel,
    newVideModel: HotNewViewModel,
    selectedPagerState: PagerState,
    topPaddingDp: Dp,
    hasPageRequested: SnapshotStateList<Boolean>
) {
    // Text sizes go through dp.toSp() with this density, so text keeps its dp size whatever the
    // system font scale is.
    val density = LocalDensity.current
    HorizontalPager(
        state = selectedPagerState,
        modifier = Modifier.Companion.fillMaxSize(),
    ) { page ->

        if (!hasPageRequested[page]) {
            // The request is made while the page body is composing, not from an effect. It
            // therefore fires as soon as the pager first composes that page, for example when a
            // swipe starts bringing it into view.
            when (page) {
                0 -> hotVideModel.requestList()
                1 -> soaringVideModel.requestList()
                2 -> newVideModel.requestList()
            }
            // Set right after the request so later recompositions of the same page do not request
            // again; the flag is remembered in SortScreen, so it survives Content leaving the
            // composition while the hot list loads.
            hasPageRequested[page] = true
        }

        // Any page index above 2 throws, so the pager's page count must not exceed three.
        val stateList = when (page) {
            0 -> hotVideModel.stateList
            1 -> soaringVideModel.stateList
            2 -> newVideModel.stateList
            else -> throw RuntimeException("no page")
        }

        LazyColumn(
            Modifier.Companion.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {

            // The spacedBy gap adds 24dp after this spacer, so subtracting 24dp makes the first
            // row start at exactly topPaddingDp. For example, with 80dp the spacer is 56dp and the
            // gap is 24dp.
            item {
                Spacer(
                    Modifier.Companion
                        .height(topPaddingDp - 24.dp)
                )
            }

            items(stateList.size) { index ->
                Column {
                    // Puts an extra 16dp above the first row only; later rows are separated just
                    // by the 24dp gap.
                    if (index == 0) {
                        Spacer(Modifier.height(16.dp))
                    }
                    VideoItem(stateList[index], index)
                }
            }

            // The footer is added only when the list has items, so an empty or still-loading page
            // shows no end-of-list text.
            if (stateList.isNotEmpty()) {
                item {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(137.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = Text_LoadData_Done,
                            modifier = Modifier.align(Alignment.Center),
                            color = Color_0x66000000,
                            fontSize = with(density) { 13.dp.toSp() },
                            lineHeight = with(density) { 17.dp.toSp() }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one fixed-height (70dp) row: rank number, poster, then a column with title and score, tags
 * and description.
 */
@Composable
private fun VideoItem(
    item: HotVideoItem,
    position: Int
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(70.dp)
            .clickable {
                // A null id is sent as 0L, while oneId is passed through as is, null included.
                val bundle = Bundle()
                bundle.putLong("media_playlet_id", item.id ?: 0L)
                bundle.putString("media_one_id", item.oneId)
                PlayDetailActivity.startActivity(context, bundle)
            },
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Chooses the rank color by zero-based position: positions 0 to 2 get the three highlight
        // colors and the rest use translucent black.
        val color: Color = when (position) {
            0 -> Color_0xFFFF002B
            1 -> Color_0xFFFF612E
            2 -> Color_0xFFFF9F05
            else -> Color_0x66000000
        }
        // Shown 1-based, so position 0 displays "1". The fixed 48dp width keeps the posters
        // aligned whatever the number of digits.
        Text(
            text = (position + 1).toString(),
            modifier = Modifier.width(48.dp),
            color = color,
            fontSize = with(density) { 20.dp.toSp() },
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 20.dp.toSp() },
            maxLines = 1
        )

        // 50x70dp poster cropped to fill, with rounded corners. The light gray background shows
        // while the image loads or when vertPoster gives nothing.
        AsyncImage(
            model = item.vertPoster,
            contentDescription = "",
            modifier = Modifier
                .width(50.dp)
                .height(70.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color.LightGray),
            contentScale = ContentScale.Crop
        )

        Column(
            modifier = Modifier
                .padding(start = 12.dp, end = 16.dp)
                .fillMaxSize()
        ) {
            // A 3.5dp offset pushes the text block down from the top of the row.
            Spacer(
                Modifier
                    .height(3.5.dp)
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f lets the title take the width left over after the icon and score, so a
                // long title is cut with an ellipsis rather than pushing the score out.
                Text(
                    text = item.title ?: "",
                    modifier = Modifier.weight(1f),
                    color = Color_0xFF000000,
                    fontSize = with(density) { 16.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(
                    Modifier.width(4.dp)
                )
                Icon(
                    painter = painterResource(R.drawable.ic_hot),
                    contentDescription = "hot",
                    modifier = Modifier.size(16.dp)
                )
                // A null score shows 0, and values above 99999999 are capped. For example,
                // 123456789 displays as 99999999, so the score never exceeds eight digits.
                Text(
                    text = (item.score ?: 0).coerceAtMost(99999999).toString(),
                    color = Color_0x66000000,
                    fontSize = with(density) { 12.dp.toSp() },
                    lineHeight = with(density) { 16.dp.toSp() }
                )
            }
            Spacer(Modifier.height(4.dp))

            // rankTag and shortPlayTag are each space-joined, with one space between the two
            // groups. For example, ["Top"] and ["Love","City"] give "Top Love City". If both are
            // null, the text is a single space.
            Text(
                text = (item.rankTag?.joinToString(" ") ?: "") + " " +
                        (item.shortPlayTag?.joinToString(" ") ?: ""),
                modifier = Modifier.fillMaxWidth(),
                color = Color_0x66000000,
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() },
                overflow = TextOverflow.Ellipsis
            )

            Spacer(Modifier.height(4.dp))
            // A null description shows the literal text "None".
            Text(
                text = item.description ?: "None",
                modifier = Modifier.fillMaxWidth(),
                color = Color_0x66000000,
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() },
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
