package com.torrerex.storyline.biz_mainpage.main.main.ui

import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListItem
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity

// 配色
private val shortPlayTagColor = Color(0x66000000)
private val posterBackgroundColor = Color(0xFFF2F2F2)

/**
 * 跳转剧详情
 */
private fun openPlayDetailFirst(context: Context, item: HomeListItem.Item) {
    val bundle = Bundle()
    // A missing id is sent as 0L, and a null oneId is stored as null. The key names must match the
    // ones PlayDetailActivity reads.
    bundle.putLong("media_playlet_id", item.item.id ?: 0L)
    bundle.putString("media_one_id", item.item.oneId)
    PlayDetailActivity.startActivity(context, bundle)
}

/**
 * Builds the same extras as openPlayDetailFirst. Card clicks go through this one.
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

    Row(
        modifier = modifier
            .padding(horizontal = 8.dp)
            .clickable(interactionSource = null, indication = null) { itemHotCardClick(context, item) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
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

private fun itemHotCardClick(context: Context, item: HomeListItem.Item) {
    openPlayDetailSecond(context, item)
}
