package com.torrerex.storyline.biz_mainpage.main.main.ui

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem

/**
 * ARGB values: 0x0F is about 6% black, used for the divider line, and 0x99 is 60% black, used for
 * the link text.
 */
private val Color_0x0F000000 = Color(0x0F000000)
private val Color_0x99000000 = Color(0x99000000)

@Composable
private fun TwoColumnItem(item: HomeListItem.TwoColumnItem) {
    // Exactly two entries become two equal cards. Any other count takes the hot-list layout, where
    // first() throws on an empty list and subList(1, 4) needs at least four entries.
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
        // Read here because composition locals can't be read inside the non-composable clickable
        // lambda.
        val density = LocalDensity.current
        val context = LocalContext.current
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            ItemCard(item.data.first(), Modifier.weight(1f))
            // Height is width / 0.5966102, so a 170dp-wide panel is about 285dp tall.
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
                // Box stacks children in order, so this column is drawn over the background image.
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // dp.toSp divides by the font scale, so the text renders at 24dp whatever the
                    // user's font-size setting.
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
                    Column(
                        modifier = Modifier
                            .padding(start = 8.dp, top = 14.dp, end = 8.dp, bottom = 8.dp)
                            .fillMaxSize()
                            .background(color = Color.White, shape = RoundedCornerShape(4.dp))
                    ) {
                        // The cards take 2 + 3 × (6 + 52) = 176dp, plus 8dp before the divider.
                        Spacer(modifier = Modifier.height(2.dp))
                        // Entries 1 to 3 fill the list. The entry at index 0 is already shown as
                        // the left card.
                        item.data.subList(1, 4).forEach {
                            Spacer(modifier = Modifier.height(6.dp))
                            ItemHotCard(
                                it,
                                Modifier
                                    .height(52.dp)
                            )
                        }
                        Spacer(modifier = Modifier.height(8.dp))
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
