package com.torrerex.storyline.biz_mainpage.download.activity

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.DownloadEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.download.viewmodel.DownloadManagerDoneViewModel
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.DrawableRes2

// Card that draws one downloaded item: its exposure tracking, cover, title, counts, size and
// edit-mode check mark.
@Composable
private fun DownloadedCard(
    model: DownloadManagerDoneViewModel,
    entity: DownloadEntity,
    position: Int,
    exposedIds: MutableSet<String>,
    isDarkTheme: Boolean
) {
    val density = LocalDensity.current
    val context = LocalContext.current

    // Exposure is keyed by the item's oneId, falling back to episodeOneId; with neither present
    // the card is never reported.
    val oneId = entity.data.oneId ?: entity.data.episodeOneId
    // Keyed on Unit, so this runs once each time the card enters composition; exposedIds is what
    // stops a card that scrolls out and back from reporting twice.
    LaunchedEffect(Unit) {
        // The check and the add both go through the shared set, so the first card to compose with
        // a given id is the only one that tracks it.
        if (oneId == null || exposedIds.contains(oneId)) return@LaunchedEffect
        exposedIds.add(oneId)
        OneTrackAnalytics.track(
            "content_item_expose",
            mutableMapOf<String, Any?>(
                "page" to "offline_download_management",
                "from_page" to lastPageInfo(OneTrackAnalytics)?.let { info ->
                    if (info["page"] == "offline_download_management") {
                        // When the last recorded page is this same screen, its own from_page is
                        // passed on so the source stays the page before this screen rather than
                        // this screen itself.
                        info["from_page"]
                    } else {
                        info["page"]
                    }
                },
                "item_position" to position + 1,
            ).apply {
                // Entity fields are merged last, so any key they share with the fixed entries
                // above replaces that entry.
                putAll(entity.data.toTrackParams())
            },
        )
    }
    Box(
        Modifier
            .fillMaxWidth()
            .height(80.dp)
            .clickable(interactionSource = null, indication = null) { onDoneItemClick(model, entity, context) }
    ) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Posters decode as RGB_565 at 400x533, about 2 bytes per pixel (roughly 416 KB)
            // instead of 4 for ARGB_8888, and the size roughly matches the 3:4 poster slot.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(entity.data.vertPoster)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .size(400, 533)
                    .build(),
                contentDescription = entity.data.title,
                modifier = Modifier
                    .width(57.dp)
                    .fillMaxHeight()
                    .clip(
                        RoundedCornerShape(
                            with(density) { 4.57f.dp }
                        )
                    )
                    .background(if (RemoteConfigManager.instance.isHomeDarkMode) Color(0xFF262626) else Color.LightGray),
                contentScale = ContentScale.Crop

            )
            Spacer(modifier = Modifier.width(10.dp))

            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .align(Alignment.CenterStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Title and count sizes are given in dp and converted to sp, so they do not
                    // follow the user's font scale.
                    Text(
                        text = entity.data.title,
                        color = colorResource(if (isDarkTheme) Color2.color_0xE6FFFFFF else Color2.color_0xFF000000),
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // Reads downloaded with !!, so the card must only be shown for entities whose
                    // downloaded info is set.
                    Text(
                        text = "已下载${entity.downloaded!!.downloadCount.intValue}集·共 ${entity.downloaded!!.allCount} 集",
                        color = colorResource(if (isDarkTheme) Color2.color_0x80FFFFFF else Color2.color_0x66000000),
                        fontSize = with(density) { 13.dp.toSp() },
                        lineHeight = with(density) { 17.dp.toSp() }
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = entity.downloaded!!.downloadSizeString.value,
                        color = colorResource(if (isDarkTheme) Color2.color_0x80FFFFFF else Color2.color_0x66000000),
                        fontSize = with(density) { 13.dp.toSp() },
                        lineHeight = with(density) { 17.dp.toSp() }
                    )
                }
            }
            // The check mark is looked up by data.oneId only, so an item that has just an
            // episodeOneId always shows as unselected.
            if (model.isEditingState) {
                val painter =
                    if (model.selectedIdStateSet.contains(entity.data.oneId)) painterResource(
                        id = DrawableRes2.ic_mine_download_edit_selected
                    ) else painterResource(
                        id = DrawableRes2.ic_mine_download_edit_unselect
                    )
                Image(
                    painter = painter,
                    contentDescription = "",
                    modifier = Modifier
                        .size(24.dp)
                )
            }
        }
    }

}
