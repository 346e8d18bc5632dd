/*
 * Shows search results for short videos: a header with a back button and a single-line field
 * seeded from viewModel.keyword, then either a centered spinner or a two-column grid of cards. On
 * first composition it asks the view model for results once; after that it only reads stateList,
 * stateRequestLoading, stateLoadDone and stateLoadLoading to decide what to draw. Tapping a card's
 * poster or title opens PlayDetailActivity with the video's id and oneId in a Bundle. Tapping the
 * tag line opens FilterActivity.
 */
package com.torrerex.storyline.biz_mainpage.main.search.result

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.blankj.utilcode.util.BarUtils
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.R
import com.torrerex.storyline.biz_mainpage.main.filter.FilterActivity
import com.torrerex.storyline.biz_mainpage.main.main.overScrollVertical
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity

/**
 * Footer text shown once loading is done, and the placeholder and label text used in the search
 * bar.
 */
private val Text_LoadData_Done = "内容到底了～"
private val Text_Search = "搜索"

/**
 * Each color is named by its ARGB hex value, and the top byte is alpha: 0x33 is about 20% opaque
 * black and 0x66 about 40%.
 */
private val Color_0x33000000 = Color(0x33000000)
private val Color_0x4D000000 = Color(0x4D000000)
private val Color_0xFF0CCE94 = Color(0xFF0CCE94)
private val Color_0xFFFF002B = Color(0xFFFF002B)
private val Color_0xFF3482FF = Color(0xFF3482FF)
private val Color_0x66000000 = Color(0x66000000)

@Composable
fun SearchResultScreen(
    viewModel: SearchResultViewModel,
    onBackClick: () -> Unit
) {
    val density = LocalDensity.current

    // BarUtils returns the status bar height in pixels, so it is converted to dp through the
    // current density. The column is padded by that amount so the search bar starts below the
    // status bar.
    val statusBarHeight = with(density) { BarUtils.getStatusBarHeight().toDp() }
    // The keyword is read only when the state is first remembered, so later changes to
    // viewModel.keyword do not replace what is in the field.
    val searchTextState = rememberTextFieldState(viewModel.keyword)

    // Keyed on Unit, this runs once each time the screen enters composition and is not repeated on
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.requestList()
    }

    Column(
        modifier = Modifier
            .padding(top = statusBarHeight)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SearchBar(searchTextState, onBackClick)

        // The full-screen spinner appears only while the first request runs and nothing is shown
        // yet. Once stateList has items, the grid stays visible and any later load shows only the
        // footer spinner.
        if (viewModel.stateList.isEmpty() && viewModel.stateRequestLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 100.dp),
                contentAlignment = Alignment.TopStart
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.Center),
                    color = Color.LightGray
                )
            }
        } else {
            // The grid state is remembered inside the else branch. If the screen switches back to
            // the full-screen spinner, this state is dropped and the scroll position starts from
            // the top again.
            val state = rememberLazyGridState()
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .overScrollVertical(),
                state = state,
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp)
            ) {
                // Cells are created by index with no keys, so each card is identified by its
                // position in stateList.
                items(viewModel.stateList.size) { index ->
                    ItemCard(viewModel.stateList[index])
                }
                // The footer follows the cards. The done text takes precedence over the loading
                // spinner, and when neither flag is set no footer is added.
                if (viewModel.stateLoadDone) {
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(137.dp)
                        ) {
                            Text(
                                text = Text_LoadData_Done,
                                color = Color_0x66000000,
                                fontSize = with(density) { 13.dp.toSp() },
                                lineHeight = with(density) { 17.dp.toSp() },
                                modifier = Modifier.align(Alignment.Center)
                            )
                        }
                    }
                } else if (viewModel.stateLoadLoading) {
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(137.dp)
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(24.dp)
                                    .align(Alignment.Center),
                                color = Color.LightGray
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the top row: back button, a rounded search box with an icon, the editable field and a
 * placeholder, and a trailing search label. The field's text decides whether the placeholder, the
 * clear icon and the label's full color are shown.
 */
@Composable
private fun SearchBar(
    searchTextState: TextFieldState,
    onBackClick: () -> Unit
) {
    val density = LocalDensity.current

    // The top padding is applied before the height, so the row occupies 10.08 + 56 = 66.08dp in
    // total. The 16dp horizontal padding falls inside that 56dp content area.
    Row(
        modifier = Modifier
            .padding(top = 10.08.dp)
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            onClick = onBackClick,
            modifier = Modifier
                .size(40.dp)
                .padding(6.dp)
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_back),
                contentDescription = "con",
                modifier = Modifier
                    .fillMaxSize()
            )
        }
        Spacer(modifier = Modifier.width(6.dp))
        // weight(1f) gives the search box whatever width is left after the 40dp back button, the
        // 6dp and 12dp spacers and the trailing label.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .background(Color(0x0F000000), RoundedCornerShape(39.dp)),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(id = com.torrerex.storyline.base_resource.R.drawable.ic_search_mainpage),
                    contentDescription = "search",
                    tint = Color_0x4D000000,
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .size(24.dp)
                )
                // The field and the placeholder are stacked in the same Box. The placeholder is
                // drawn after the field, so it sits on top while the text is empty.
                Box(
                    modifier = Modifier
                        .weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    BasicTextField(
                        state = searchTextState,
                        modifier = Modifier
                            .padding(horizontal = 4.dp)
                            .align(Alignment.CenterStart)
                            .fillMaxWidth()
                            .background(Color.Transparent),
                        textStyle = TextStyle.Default.copy(
                            color = Color.Black,
                            fontSize = with(density) { 15.dp.toSp() },
                            lineHeight = with(density) { 20.dp.toSp() }
                        ),
                        lineLimits = TextFieldLineLimits.SingleLine,
                        cursorBrush = SolidColor(Color_0xFFFF002B)
                    )
                    // The placeholder is shown only while the field is empty and disappears as
                    // soon as any character is typed.
                    if (searchTextState.text.isEmpty()) {
                        Text(
                            text = Text_Search,
                            color = Color_0x4D000000,
                            fontSize = with(density) { 15.dp.toSp() },
                            lineHeight = with(density) { 20.dp.toSp() },
                            modifier = Modifier
                                .padding(horizontal = 6.dp)
                                .align(Alignment.CenterStart)
                        )
                    }
                }

                // The clear icon only appears once the field holds text.
                if (searchTextState.text.isNotEmpty()) {
                    Icon(
                        imageVector = Icons.Default.Clear,
                        contentDescription = "clear",
                        tint = Color.White,
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .size(18.dp)
                            .background(Color_0x33000000, shape = CircleShape)
                            .padding(3.dp)
                            .clickable {
                                onBackClick()
                            }
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(12.dp))
        // The label is drawn at 30% alpha while the field is empty and at full color once it has
        // text.
        Text(
            text = Text_Search,
            color = if (searchTextState.text.isEmpty()) Color_0xFFFF002B.copy(alpha = 0.3f) else Color_0xFFFF002B,
            fontSize = with(density) { 17.dp.toSp() },
            fontWeight = FontWeight.Medium,
            lineHeight = with(density) { 23.dp.toSp() }
        )
    }
}

/**
 * Draws one result: a poster with an optional corner badge and view count, then the title and the
 * joined tags below it. Both the poster and the title open the detail screen with the same two
 * extras.
 */
@Composable
private fun ItemCard(
    item: ShortVideoVO
) {
    val density = LocalDensity.current
    val context = LocalContext.current

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // aspectRatio is width divided by height, so a value below 1 makes the poster taller than
        // it is wide. For example, a 160dp-wide cell gets a poster about 226dp tall.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(0.7080745f)
        ) {
            AsyncImage(
                model = item.vertPoster,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.LightGray)
                    .clickable {
                        // A null id is sent as 0L. oneId is passed as is, and may be null because
                        // putString accepts a null value.
                        val bundle = Bundle().apply {
                            putLong("media_playlet_id", item.id ?: 0L)
                            putString("media_one_id", item.oneId)
                        }
                        PlayDetailActivity.startActivity(context, bundle)
                    },
                contentScale = ContentScale.Crop
            )
            // Copying the label to a local val lets it be smart-cast after the null-or-empty
            // check. The when matches two exact label strings, and any other non-empty label gets
            // the blue background.
            val upperLeftCornerLabel = item.upperLeftCornerLabel
            if (!upperLeftCornerLabel.isNullOrEmpty()) {
                val backgroundColor = when (upperLeftCornerLabel) {
                    "上新" -> Color_0xFF0CCE94
                    "热播" -> Color_0xFFFF002B
                    else -> Color_0xFF3482FF
                }
                Box(
                    modifier = Modifier
                        .padding(4.dp)
                        .background(backgroundColor, RoundedCornerShape(4.dp))
                        .padding(horizontal = 4.dp)
                        .align(Alignment.TopEnd)
                ) {
                    Text(
                        text = item.upperLeftCornerLabel ?: "",
                        color = Color.White,
                        fontSize = with(density) { 12.dp.toSp() },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            // A null viewCount counts as 0, so the play icon and number are shown only for a
            // positive count.
            if ((item.viewCount ?: 0) > 0) {
                Row(
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(horizontal = 8.dp, vertical = 6.dp)
                        .align(Alignment.BottomEnd),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(id = com.torrerex.storyline.base_resource.R.drawable.ic_play_mainpage),
                        contentDescription = "播放量图标",
                        tint = Color.White,
                        modifier = Modifier
                            .size(16.dp)
                    )
                    Text(
                        text = "${item.viewCount ?: 0}",
                        color = Color.White,
                        fontSize = with(density) { 12.dp.toSp() },
                        modifier = Modifier
                            .padding(start = 3.dp)
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // A missing title becomes an empty string. The title is clipped to one line with an
        // ellipsis and opens the same detail screen as the poster.
        Text(
            text = item.title ?: "",
            color = Color.Black,
            fontSize = with(density) { 15.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier
                .fillMaxSize()
                .clickable {
                    val bundle = Bundle().apply {
                        putLong("media_playlet_id", item.id ?: 0L)
                        putString("media_one_id", item.oneId)
                    }
                    PlayDetailActivity.startActivity(context, bundle)
                }
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Tags are joined with single spaces, so a list of "a" and "b" shows as "a b"; a null list
        // shows nothing. Tapping this line starts FilterActivity with no extras.
        Text(
            text = item.shortPlayTag?.joinToString(" ") ?: "",
            color = Color_0x66000000,
            fontSize = with(density) { 13.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier
                .fillMaxSize()
                .clickable {
                    FilterActivity.start(context)
                }
        )
    }
}
