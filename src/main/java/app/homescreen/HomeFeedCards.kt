package app.homescreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.config.RemoteConfigManager
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.PreferenceCardViewModel
import trending.view.PreferenceScreen
import kotlinx.coroutines.CoroutineScope

// The cards of the home feed grid (HomeListItemContent). Each drama card is the filter lists'
// drama card (app.filter.ui.ItemCard) on the feed's card colour; a long press hands the press
// position on, a tap the item's index.

private fun Modifier.feedCard(backgroundColor: Color, onLongPress: (Offset) -> Unit): Modifier =
    background(backgroundColor, RoundedCornerShape(8.dp))
        .pointerInput(onLongPress) { detectTapGestures(onLongPress = onLongPress) }

/**
 * A long press hands onItemPlayClick the feed item and the press position; a tap hands onItemClick
 * the index.
 */
@Composable
internal fun ItemCard(
    item: HomeListV2Item,
    modifier: Modifier,
    backgroundColor: Color,
    enableHistory: Boolean,
    exposedItems: MutableSet<String>,
    scope: CoroutineScope,
    isPlaying: Boolean,
    index: Int,
    onItemPlayClick: (HomeListV2Item, Offset) -> Unit,
    removeItem: (@Composable () -> Unit) -> Unit,
    onItemClick: (Int) -> Unit,
    from: String,
    onSmallCardPlayerReleased: () -> Boolean = { false },
    comments: List<Any>? = null,
) {
    // An entry with no drama draws nothing.
    val vo = item.item ?: return
    app.filter.ui.ItemCard(
        vo, index,
        modifier = modifier.feedCard(backgroundColor) { onItemPlayClick(item, it) },
        onClick = { onItemClick(index) }
    )
}

/**
 * The card is always white, whatever the feed colour; a long press goes to
 * onPreferenceVisibilityEffect with the feed item.
 */
@Composable
internal fun WatchedItemCard(
    item: HomeListV2Item,
    modifier: Modifier,
    index: Int,
    scope: CoroutineScope,
    onClick: () -> Boolean,
    comments: List<Any>?,
    onPreferenceVisibilityEffect: (HomeListV2Item, Offset) -> Unit,
    onItemPlayClick: (Int) -> Unit,
) {
    // An entry with no drama draws nothing.
    val vo = item.item ?: return
    app.filter.ui.ItemCard(
        vo, index,
        modifier = modifier.feedCard(Color.White) { onPreferenceVisibilityEffect(item, it) },
        onClick = { onItemPlayClick(index) }
    )
}

// The weekly play list's poster (RemoteConfigManager.playListDtoConfig); a tap hands on its index.
@Composable
internal fun WeeklyCard(
    modifier: Modifier,
    index: Int,
    scope: CoroutineScope,
    backgroundColor: Color,
    onClick: (Int) -> Unit,
) {
    // The card keeps its size from aspectRatio even when there is no play list config and the
    // model is null; 183 dp wide gives 256 dp tall. Clipping before the background rounds both the
    // background and the tap area.
    AsyncImage(
        model = RemoteConfigManager.instance.playListDtoConfig?.vertPoster,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier
            .aspectRatio(0.71484375f)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .clickable { onClick(index) }
    )
}

/**
 * A long press hands on the drama itself, not the feed item.
 */
@Composable
internal fun CommentCard(
    modifier: Modifier,
    index: Int,
    scope: CoroutineScope,
    item: HomeListV2Item,
    backgroundColor: Color,
    enableHistory: Boolean,
    onItemLongPressed: (ShortVideoVO, Offset) -> Unit,
    showBottomBox: (@Composable () -> Unit) -> Unit,
    onPlayCallback: (Int) -> Unit,
) {
    // An entry with no drama draws nothing.
    val vo = item.item ?: return
    app.filter.ui.ItemCard(
        vo, index,
        modifier = modifier.feedCard(backgroundColor) { onItemLongPressed(vo, it) },
        onClick = { onPlayCallback(index) }
    )
}

/**
 * White, like WatchedItemCard; a long press hands on the feed item and the press position.
 */
@Composable
internal fun LastVisibleCard(
    mainViewModel: MainViewModel,
    modifier: Modifier,
    item: HomeListV2Item,
    index: Int,
    onItemLongClick: (HomeListV2Item, Offset) -> Unit,
    onClick: (Int) -> Unit,
) {
    // An entry with no drama draws nothing.
    val vo = item.item ?: return
    app.filter.ui.ItemCard(
        vo, index,
        modifier = modifier.feedCard(Color.White) { onItemLongClick(item, it) },
        onClick = { onClick(index) }
    )
}

// The preference tags card of the feed (the immersive feed's PreferenceScreen); once the chosen
// tags are being saved, the slot's state turns on.
@Composable
internal fun ItemPreference(
    modifier: Modifier,
    index: Int,
    scope: CoroutineScope,
    preferenceState: MutableState<Boolean>,
    preferenceViewModel: PreferenceCardViewModel,
) {
    // Keyed on the saving flag, so it reruns whenever the flag changes. It only ever sets the
    // slot's state and never clears it.
    LaunchedEffect(PreferenceCardViewModel.savingState.value) {
        if (PreferenceCardViewModel.savingState.value) preferenceState.value = true
    }
    // The Box takes the slot's modifier, so PreferenceScreen is laid out within the slot.
    Box(modifier) { PreferenceScreen(preferenceViewModel) }
}
