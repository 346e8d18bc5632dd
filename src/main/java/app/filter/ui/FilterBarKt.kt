/*
 * Draws a filter panel of labelled chip rows and turns each chip tap into a new list request on a
 * shared FilterViewModel. FilterBar stacks FilterBarAudienceAndTags over FilterBarSortAndType.
 * Each row reads its option list and selected index from the model and renders FilterChip items,
 * either in a LazyRow or, for themes, in ToggleableFilterGroup, which switches between a scrolling
 * row and a wrapping layout. Every tap handler follows the same order: call the caller's onSelect,
 * drop the tap if a request is loading, write the new index, reset the load flags, call
 * requestList, then launch the matching click call in the composition's coroutine scope. Each
 * section adds a listener to FilterCacheHolder.callbacks while it is shown and removes it when it
 * leaves composition.
 */
package app.filter.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.common.res.ColorRes
import app.res.Color2
import app.res.DrawableRes2

import com.torrerex.storyline.biz_mainpage.main.filter.viewmodel.FilterViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every FilterChip uses this shape both to clip and to draw its background, so the tap ripple from
 * clickable stays inside the same 30dp-rounded outline.
 */
val chipShape = RoundedCornerShape(30.dp)

/**
 * Fills a LazyRow with one chip per audience option. A chip counts as selected when its position
 * equals audienceStateIndex, so an index outside the list leaves every chip unselected.
 */
private fun populateAudienceRow(
    model: FilterViewModel,
    onSelect: (() -> Unit)?,
    scope: CoroutineScope,
    dark: Boolean,
    lazyRow: androidx.compose.foundation.lazy.LazyListScope,
) {
    lazyRow.items(model.audienceStateList.size) { index ->
        val text = model.audienceStateList[index]
        val selected = index == model.audienceStateIndex
        FilterChip(
            text = text,
            selected = selected,
            onClick = { onAudienceSelected(onSelect, model, index, scope, text) },
            dark = dark,
        )
    }
}

/**
 * Handles an audience tap. The index and both flags are written before requestList runs, so
 * anything requestList reads from the model already sees the new choice. The click call is
 * launched last, so it does not hold up the request.
 */
private fun onAudienceSelected(
    onSelect: (() -> Unit)?,
    model: FilterViewModel,
    index: Int,
    scope: CoroutineScope,
    text: String,
) {
    onSelect?.invoke()
    // onSelect has already run at this point, so the caller is notified even when the tap is
    // dropped. While a request is loading, the selected index stays as it was and no second
    // request starts.
    if (model.stateRequestLoading) return
    model.audienceStateIndex = index
    model.stateChange = true
    model.stateLoadDone = false
    model.requestList()
    scope.launch { AudienceClickTrack(text) }
}

/**
 * Adds a new FilterListExposureTrack to FilterCacheHolder.callbacks and returns a disposal that
 * removes that same instance. Both add and remove hold FilterCacheHolder.lock, so they are
 * serialized with any other code that locks it. Called from DisposableEffect(Unit), so
 * registration happens once per entry into composition and is undone when the section leaves.
 */
private fun registerAudienceListener(scope: DisposableEffectScope): DisposableEffectResult {
    val listener = FilterListExposureTrack()
    synchronized(FilterCacheHolder.lock) {
        FilterCacheHolder.callbacks.add(listener)
    }
    return object : DisposableEffectResult {
        override fun dispose() {
            synchronized(FilterCacheHolder.lock) {
                FilterCacheHolder.callbacks.remove(listener)
            }
        }
    }
}

/**
 * Same pattern as registerAudienceListener, but the listener is a FilterExposureWithEpisodeTrack
 * built with the given view model, so it keeps that model instance until disposal.
 */
private fun registerSortListener(model: FilterViewModel, scope: DisposableEffectScope): DisposableEffectResult {
    val listener = FilterExposureWithEpisodeTrack(model)
    synchronized(FilterCacheHolder.lock) {
        FilterCacheHolder.callbacks.add(listener)
    }
    return object : DisposableEffectResult {
        override fun dispose() {
            synchronized(FilterCacheHolder.lock) {
                FilterCacheHolder.callbacks.remove(listener)
            }
        }
    }
}

/**
 * The incoming layout fades in while the outgoing one fades out, and both run over 300 ms. The
 * whole switch therefore takes 300 ms, not 600.
 */
private fun expandCollapseTransition(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform {
    return fadeIn(animationSpec = tween(300)) togetherWith
            fadeOut(animationSpec = tween(300))
}

/**
 * Applies the caller's modifier, fills the width and adds 2dp start and 14dp top padding. It then
 * stacks the audience/theme section above the sort/type/episode section and passes the same model,
 * onSelect and dark flag to both.
 */
@Composable
fun FilterBar(
    filterViewModel: FilterViewModel,
    onSelect: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    dark: Boolean = false,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 2.dp, top = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        FilterBarAudienceAndTags(filterViewModel, onSelect, dark)
        FilterBarSortAndType(filterViewModel, onSelect, dark)
    }
}

/**
 * The scope comes from rememberCoroutineScope, so click calls launched by the handlers are
 * cancelled if this section leaves composition.
 */
@Composable
fun FilterBarAudienceAndTags(
    filterViewModel: FilterViewModel,
    onSelect: (() -> Unit)? = null,
    dark: Boolean = false,
) {
    val viewModel = filterViewModel
    // Turns dp into sp for text sizes. dp.toSp divides by the font scale, so text keeps a fixed
    // on-screen size: at font scale 1.3, 14.dp becomes about 10.8sp, which draws at 14dp again.
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    DisposableEffect(Unit) {
        registerAudienceListener(this)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(4.dp))

        // 受众
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label's 6.5dp top padding matches the chip's 6.5dp vertical padding, so the
            // label text and the chip text start at the same height. align(Alignment.Top)
            // overrides the row's vertical centring for this label only.
            Text(
                text = "受众",
                modifier = Modifier
                    .padding(top = 6.5.dp, end = 16.dp)
                    .align(Alignment.Top),
                color = if (dark) Color.White.copy(alpha = 0.95f) else Color.Black,
                fontSize = with(density) { 14.dp.toSp() },
                fontWeight = FontWeight.Medium,
                lineHeight = with(density) { 19.dp.toSp() },
            )
            // Scrolls horizontally when the chips are wider than the space left after the label.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
            ) {
                populateAudienceRow(filterViewModel, onSelect, scope, dark, this)
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 主题
        Row(
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = "主题",
                modifier = Modifier
                    .padding(top = 6.5.dp, end = 16.dp)
                    .align(Alignment.Top),
                color = if (dark) Color.White.copy(alpha = 0.95f) else Color.Black,
                fontSize = with(density) { 14.dp.toSp() },
                fontWeight = FontWeight.Medium,
                lineHeight = with(density) { 19.dp.toSp() },
            )

            // Themes use the expandable group instead of a plain LazyRow. The enclosing row aligns
            // to the top because the expanded group can wrap onto several lines and grow taller
            // than the label.
            ToggleableFilterGroup(
                items = viewModel.tagsStateList,
                selectedIndex = viewModel.tagsStateIndex,
                onSelect = { onThemeSelected(onSelect, viewModel, scope, it) },
                dark = dark,
            )
        }
    }
}

/**
 * Uses the same order and loading check as the other handlers, with two differences. The choice
 * goes through model.selectTheme(index) instead of a direct index write, and ThemeClickTrack
 * receives the model and index rather than the chip text.
 */
private fun onThemeSelected(
    onSelect: (() -> Unit)?,
    model: FilterViewModel,
    scope: CoroutineScope,
    index: Int,
) {
    onSelect?.invoke()
    if (model.stateRequestLoading) return
    model.selectTheme(index)
    model.stateChange = true
    model.stateLoadDone = false
    model.requestList()
    scope.launch { ThemeClickTrack(model, index) }
}

/**
 * Draws one option as a rounded pill. Selected chips get a tinted background (a different resource
 * in dark mode), the selected text colour and Medium weight (500). Unselected chips are
 * transparent, with dimmed text at weight 450. The modifier order clip, background, clickable,
 * padding makes the background and ripple follow the rounded shape and keeps the 12dp by 6.5dp
 * padding inside the tappable area.
 */
@Composable
fun FilterChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    dark: Boolean = false,
) {
    val density = LocalDensity.current

    val containerColor = if (selected) {
        if (dark) colorResource(Color2.color_0x33FF002D) else colorResource(Color2.color_0x0DFF002D)
    } else {
        Color.Transparent
    }
    val textColor = if (selected) {
        colorResource(Color2.color_0xFFFF002D)
    } else {
        if (dark) Color.White.copy(alpha = 0.6f) else colorResource(Color2.color_0x99000000)
    }
    val weight = if (selected) FontWeight.Medium else FontWeight(450)

    Box(
        modifier = modifier
            .clip(chipShape)
            .background(containerColor)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.5.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = with(density) { 14.dp.toSp() },
            fontWeight = weight
        )
    }
}

/**
 * Shows the sort, type and, when enabled, episode-count rows. The DisposableEffect is keyed on
 * Unit, so its listener is built from the first viewModel passed in. It is not rebuilt if a
 * different model arrives on recomposition and stays until this section leaves composition.
 */
@Composable
fun FilterBarSortAndType(
    filterViewModel: FilterViewModel,
    onSelect: (() -> Unit)? = null,
    dark: Boolean = false,
) {
    val viewModel = filterViewModel
    val density = LocalDensity.current

    val scope = rememberCoroutineScope()

    DisposableEffect(Unit) {
        registerSortListener(viewModel, this)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(12.dp))

        // 排序
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "排序",
                modifier = Modifier
                    .padding(top = 6.5.dp, end = 16.dp)
                    .align(Alignment.Top),
                color = if (dark) Color.White.copy(alpha = 0.95f) else Color.Black,
                fontSize = with(density) { 14.dp.toSp() },
                fontWeight = FontWeight.Medium,
                lineHeight = with(density) { 19.dp.toSp() },
            )
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
            ) {
                populateSortRow(viewModel, onSelect, scope, dark, this)
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 类型
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "类型",
                modifier = Modifier
                    .padding(top = 6.5.dp, end = 16.dp)
                    .align(Alignment.Top),
                color = if (dark) Color.White.copy(alpha = 0.95f) else Color.Black,
                fontSize = with(density) { 14.dp.toSp() },
                fontWeight = FontWeight.Medium,
                lineHeight = with(density) { 19.dp.toSp() },
            )
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
            ) {
                populateShortPlayTypesRow(viewModel, onSelect, scope, dark, this)
            }
        }

        // 集数
        if (viewModel.isEpisodeFilterEnabled) {
            // The spacer sits inside the condition, so hiding the episode row also removes its
            // 12dp gap. The section then ends with only the 4dp bottom spacer.
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "集数",
                    modifier = Modifier
                        .padding(top = 6.5.dp, end = 16.dp)
                        .align(Alignment.Top),
                    color = if (dark) Color.White.copy(alpha = 0.95f) else Color.Black,
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight.Medium,
                    lineHeight = with(density) { 19.dp.toSp() },
                )
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    populateEpisodeCountsRow(viewModel, onSelect, scope, dark, this)
                }
            }
        }

        Spacer(modifier = Modifier.height(4.dp))
    }
}

/**
 * Built the same way as populateAudienceRow, but reads orderList and orderStateIndex.
 */
private fun populateSortRow(
    model: FilterViewModel,
    onSelect: (() -> Unit)?,
    scope: CoroutineScope,
    dark: Boolean,
    lazyRow: androidx.compose.foundation.lazy.LazyListScope,
) {
    lazyRow.items(model.orderList.size) { index ->
        val text = model.orderList[index]
        val selected = index == model.orderStateIndex
        FilterChip(
            text = text,
            selected = selected,
            onClick = { onOrderSelected(onSelect, model, index, scope, text) },
            dark = dark,
        )
    }
}

/**
 * Sort tap. It follows the order of onAudienceSelected, writes orderStateIndex and launches
 * SortClickTrack with the chip text.
 */
private fun onOrderSelected(
    onSelect: (() -> Unit)?,
    model: FilterViewModel,
    index: Int,
    scope: CoroutineScope,
    text: String,
) {
    onSelect?.invoke()
    if (model.stateRequestLoading) return
    model.orderStateIndex = index
    model.stateChange = true
    model.stateLoadDone = false
    model.requestList()
    scope.launch { SortClickTrack(text) }
}

/**
 * One chip per entry of shortPlayTypesList; a chip is selected when its position equals
 * shortPlayTypesStateIndex.
 */
private fun populateShortPlayTypesRow(
    model: FilterViewModel,
    onSelect: (() -> Unit)?,
    scope: CoroutineScope,
    dark: Boolean,
    lazyRow: androidx.compose.foundation.lazy.LazyListScope,
) {
    lazyRow.items(model.shortPlayTypesList.size) { index ->
        val text = model.shortPlayTypesList[index]
        val selected = index == model.shortPlayTypesStateIndex
        FilterChip(
            text = text,
            selected = selected,
            onClick = { onShortPlayTypeSelected(onSelect, model, index, scope, text) },
            dark = dark,
        )
    }
}

/**
 * Type tap. It follows the same order and loading check, writes shortPlayTypesStateIndex and
 * launches TypeClickTrack with the chip text.
 */
private fun onShortPlayTypeSelected(
    onSelect: (() -> Unit)?,
    model: FilterViewModel,
    index: Int,
    scope: CoroutineScope,
    text: String,
) {
    onSelect?.invoke()
    if (model.stateRequestLoading) return
    model.shortPlayTypesStateIndex = index
    model.stateChange = true
    model.stateLoadDone = false
    model.requestList()
    scope.launch { TypeClickTrack(text) }
}

/**
 * One chip per entry of episodeCountsList; a chip is selected when its position equals
 * episodeCountsStateIndex. Only reached while isEpisodeFilterEnabled is true.
 */
private fun populateEpisodeCountsRow(
    model: FilterViewModel,
    onSelect: (() -> Unit)?,
    scope: CoroutineScope,
    dark: Boolean,
    lazyRow: androidx.compose.foundation.lazy.LazyListScope,
) {
    lazyRow.items(model.episodeCountsList.size) { index ->
        val text = model.episodeCountsList[index]
        val selected = index == model.episodeCountsStateIndex
        FilterChip(
            text = text,
            selected = selected,
            onClick = { onEpisodeCountSelected(onSelect, model, index, scope, text) },
            dark = dark,
        )
    }
}

/**
 * Episode-count tap. It follows the same order and loading check, writes episodeCountsStateIndex
 * and launches EpisodeClickTrack with the chip text.
 */
private fun onEpisodeCountSelected(
    onSelect: (() -> Unit)?,
    model: FilterViewModel,
    index: Int,
    scope: CoroutineScope,
    text: String,
) {
    onSelect?.invoke()
    if (model.stateRequestLoading) return
    model.episodeCountsStateIndex = index
    model.stateChange = true
    model.stateLoadDone = false
    model.requestList()
    scope.launch { EpisodeClickTrack(text) }
}

/**
 * Chip group with two layouts: collapsed, a single scrolling LazyRow, and expanded, a FlowRow that
 * wraps every chip onto as many lines as needed. The caller owns the selection: this composable
 * only reports taps through onSelect and draws whatever selectedIndex it is given.
 */
@Composable
fun ToggleableFilterGroup(
    items: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit = {},
    modifier: Modifier = Modifier,
    dark: Boolean = false,
) {
    // rememberSaveable keeps the expanded flag across configuration changes and saved-state
    // restoration.
    var expanded by rememberSaveable { mutableStateOf(false) }

    // The list state is created outside AnimatedContent, so the collapsed row keeps its scroll
    // position after the group is expanded and collapsed again.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val scrollScope = rememberCoroutineScope()
    // Re-runs whenever selectedIndex changes and brings the selected chip into view, but only
    // while collapsed and only for a valid index. With 3 items, selectedIndex 5 or -1 skips the
    // scroll, and so does an empty list. expanded is read once when the effect starts; later
    // changes to it do not restart the effect.
    LaunchedEffect(selectedIndex) {
        if (!expanded && items.isNotEmpty() && selectedIndex in items.indices) {
            scrollScope.launch {
                listState.animateScrollToItem(selectedIndex)
            }
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Keyed on expanded, so each toggle cross-fades between the FlowRow and the LazyRow
            // using expandCollapseTransition.
            AnimatedContent(
                targetState = expanded,
                transitionSpec = { expandCollapseTransition(this) },
                label = "FilterGroupState"
            ) { targetExpanded ->
                if (targetExpanded) {
                    // A tap here reports the index and collapses the group in the same click. If
                    // the caller then passes a new selectedIndex, the effect above scrolls the
                    // collapsed row to it. The 34dp end padding keeps chips clear of the 25dp
                    // arrow box.
                    @OptIn(ExperimentalLayoutApi::class)
                    FlowRow(
                        modifier = Modifier
                            .padding(end = 34.dp)
                    ) {
                        items.forEachIndexed { i, s ->
                            val isSelected = i == selectedIndex
                            FilterChip(
                                text = s,
                                selected = isSelected,
                                onClick = {
                                    onSelect(i)
                                    expanded = false
                                },
                                dark = dark,
                            )
                        }
                    }
                } else {
                    LazyRow(
                        modifier = modifier
                            .padding(end = 34.dp),
                        state = listState
                    ) {
                        populateToggleItems(
                            items,
                            selectedIndex,
                            onSelect,
                            dark,
                            this
                        )
                    }
                }
            }

            // Toggle button laid over the end of the group, 25dp wide and 32dp tall. While
            // collapsed it is centred vertically beside the single row; while expanded it is
            // pinned to the bottom-end corner, next to the last wrapped line.
            Box(
                modifier = Modifier
                    .align(if (expanded) Alignment.BottomEnd else Alignment.CenterEnd)
                    .height(32.dp)
                    .width(25.dp)
                    .clickable { expanded = !expanded },
                contentAlignment = Alignment.Center
            ) {
                // The arrow points up while expanded and down while collapsed, and the content
                // description changes to match.
                val iconRes = if (expanded) DrawableRes2.ic_arrow_up else DrawableRes2.ic_arrow_down
                Icon(
                    painter = painterResource(id = iconRes),
                    contentDescription = if (expanded) "Collapse" else "Expand",
                    tint = if (dark) Color.White.copy(alpha = 0.6f) else colorResource(id = ColorRes.black_30_transparent)
                )
            }
        }
    }
}

/**
 * Adds one chip per item along with its position. Unlike the expanded FlowRow, a tap here calls
 * onSelect and leaves expanded unchanged.
 */
private fun populateToggleItems(
    items: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    dark: Boolean,
    lazyRow: androidx.compose.foundation.lazy.LazyListScope,
) {
    lazyRow.itemsIndexed(items) { index, item ->
        FilterChip(
            text = item,
            selected = index == selectedIndex,
            onClick = { onSelect(index) },
            dark = dark,
        )
    }
}
