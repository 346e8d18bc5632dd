package drama.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailViewModel
import drama.detail.DramaDetailBottomSheetManager
import kotlinx.coroutines.flow.StateFlow

/**
 * The play screen's drama sheet that [DramaDetailBottomSheetManager] shows: tab 0 lists the episodes
 * (the playing one marked, locked ones with a lock), tab 1 is the introduction with the collect
 * toggle, the actors with their follow buttons and the recommended dramas. The manager owns the
 * state; this only draws it and reports clicks.
 */
@Composable
fun DramaDetailBottomSheetContent(
    episodeIndex: Int,
    title: String?,
    subtitle: String?,
    sourcePage: String?,
    actors: List<ActorInfo>?,
    recommendList: List<RecommendShortVideoVO>?,
    followActors: List<ActorInfo>,
    totalEpisodes: Int,
    episodeStates: List<DramaDetailBottomSheetManager.StateItem>,
    isExpanded: Boolean,
    playingPosition: Int,
    viewModel: DramaDetailViewModel,
    themeColor: Color,
    bottomSheetDialog: BottomSheetDialog?,
    playDetailSource: Boolean,
    sheetState: StateFlow<Int>,
    tabIndex: Int,
    onEpisodeIndexChanged: (Int) -> Unit,
    onExpandToggle: (Boolean) -> Unit,
    onCloseSheet: () -> Unit,
    onEpisodeClick: (Int) -> Unit,
    onRecommendClick: (RecommendShortVideoVO, Int) -> Unit,
    onActorClick: (ActorInfo) -> Unit,
) {
    // Recomposes on each sheet state change; the episode total shows only while the sheet is fully
    // expanded.
    val state by sheetState.collectAsState()
    // The manager's own recommendations arrive through its view model once the sheet shows.
    val recommends = viewModel.recommendVideosStateList.ifEmpty { recommendList.orEmpty() }
    // episodeIndex picks the tab: 0 or less shows the episodes, 1 or more the introduction.
    val tab = episodeIndex.coerceIn(0, 1)
    // Six columns: episode cells take one each, recommendations take three (two per row), and the
    // header, tabs, collect button and actor rows take the full width.
    LazyVerticalGrid(
        columns = GridCells.Fixed(6),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 200.dp)
            .background(themeColor, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            Row(modifier = Modifier.padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    // A null title draws an empty line, so the close button keeps its place.
                    Text(title.orEmpty(), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // A null or empty subtitle adds no second line.
                    subtitle?.takeIf { it.isNotEmpty() }?.let {
                        Text(it, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                // Nothing here dismisses bottomSheetDialog; closing is left to onCloseSheet.
                Text("关闭", color = Color.White, fontSize = 14.sp, modifier = Modifier.clickable { onCloseSheet() })
            }
        }
        item(span = { GridItemSpan(maxLineSpan) }) {
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // The list index is the tab index (0 episodes, 1 introduction). A click only
                // reports it; the tab changes once the caller passes the new value back.
                listOf("选集", "简介").forEachIndexed { index, name ->
                    Text(
                        name,
                        color = if (index == tab) Color.White else Color.White.copy(alpha = 0.5f),
                        fontSize = 15.sp,
                        fontWeight = if (index == tab) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier.clickable { onEpisodeIndexChanged(index) }
                    )
                }
                // Hidden while the sheet is not expanded or the count is 0.
                if (state == BottomSheetBehavior.STATE_EXPANDED && totalEpisodes > 0) {
                    Text("共${totalEpisodes}集", color = Color.White.copy(alpha = 0.5f), fontSize = 13.sp)
                }
            }
        }
        if (tab == 0) {
            // One cell per state item; totalEpisodes does not limit the grid.
            items(episodeStates.size) { position ->
                val item = episodeStates[position]
                // The highlight needs both the playing position and state 2; the position alone
                // does not mark a cell.
                val playing = position == playingPosition && item.state == 2
                Box(
                    modifier = Modifier
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(6.dp))
                        .background(if (playing) Color.White else Color.White.copy(alpha = 0.12f))
                        .clickable { onEpisodeClick(position) },
                    contentAlignment = Alignment.Center
                ) {
                    // Shows the item's id, not position + 1.
                    Text("${item.id}", color = if (playing) themeColor else Color.White, fontSize = 15.sp)
                    // Only payStatus 2 adds the lock badge.
                    if (item.payStatus == 2) {
                        Text("锁", color = Color(0xFFFFDCA4), fontSize = 9.sp, modifier = Modifier.align(Alignment.TopEnd).padding(2.dp))
                    }
                }
            }
        } else {
            item(span = { GridItemSpan(maxLineSpan) }) {
                // The label follows isExpanded, and a click reports the opposite value.
                Text(
                    if (isExpanded) "已收藏" else "收藏",
                    color = Color.White,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White.copy(alpha = 0.15f))
                        .clickable { onExpandToggle(!isExpanded) }
                        .padding(vertical = 6.dp)
                )
            }
            val cast = actors.orEmpty()
            // Each cast member is replaced by the followActors entry with the same actorId, if one
            // exists, so that entry's follow state wins.
            items(cast.size, span = { GridItemSpan(maxLineSpan) }) { index ->
                val actor = followActors.firstOrNull { it.actorId == cast[index].actorId } ?: cast[index]
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AsyncImage(
                        model = actor.avatarUrl,
                        contentDescription = actor.name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(36.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.2f))
                    )
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(actor.name.orEmpty(), color = Color.White, fontSize = 14.sp)
                        // Shown whenever rolePlayingName is non-null; an empty name still shows
                        // the prefix.
                        actor.rolePlayingName?.let { Text("饰 $it", color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp) }
                    }
                    // onActorClick receives the merged actor, carrying the follow state that is
                    // shown.
                    Text(
                        if (actor.isFans) "已关注" else "关注",
                        color = if (actor.isFans) Color.White.copy(alpha = 0.5f) else Color.White,
                        fontSize = 13.sp,
                        modifier = Modifier.clickable { onActorClick(actor) }.padding(8.dp)
                    )
                }
            }
            // Span 3 of 6 columns, two posters per row.
            items(recommends.size, span = { GridItemSpan(3) }) { index ->
                val item = recommends[index]
                Column(modifier = Modifier.clickable { onRecommendClick(item, index) }) {
                    // The poster's height is its width / 0.708; for example, a 150dp cell is about
                    // 212dp tall.
                    AsyncImage(
                        model = item.vertPoster,
                        contentDescription = item.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxWidth().aspectRatio(0.708f).clip(RoundedCornerShape(6.dp)).background(Color.White.copy(alpha = 0.12f))
                    )
                    Text(item.title.orEmpty(), color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
