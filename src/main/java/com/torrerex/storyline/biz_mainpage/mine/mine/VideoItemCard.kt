/*
 * Renders one short-video tile: a cropped poster in a fixed-ratio box, then a one-line title and a
 * one-line watch-progress label beneath it. Tapping anywhere in the column launches
 * PlayDetailActivity, passing the video's id and oneId in a Bundle.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity

@Composable
fun VideoItemCard(video: ShortVideoVO) {
    val context = LocalContext.current
    // Opens the play screen for this playlet
    val onClick = remember(context, video) {
        {
            PlayDetailActivity.startActivity(context, Bundle().apply {
                // A null id is sent as 0.
                putLong("media_playlet_id", video.id?.toLong() ?: 0)
                putString("media_one_id", video.oneId)
            })
        }
    }
    Column(
        modifier = Modifier
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Width over height is about 0.708, so a 100dp-wide tile gets a poster roughly 141dp tall;
        // Crop fills that box and trims the overflow.
        Box(modifier = Modifier.fillMaxSize().aspectRatio(0.7080745f)) {
            AsyncImage(
                model = video.vertPoster,
                contentDescription = video.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(6.dp)).background(Color.LightGray)
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = video.title ?: "",
            fontSize = 4.em,
            color = Color.Black,
            modifier = Modifier.fillMaxSize(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = if (video.episodeCount != null && video.episodeCount == video.recommendEpisodeNumber) "已看完"
            else "观看至${video.recommendEpisodeNumber}集",
            fontSize = 3.25.em,
            color = Color.Black.copy(0.5f),
            modifier = Modifier.fillMaxSize(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
