package hotlist.rankpage.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.res.Color2
import app.res.DrawableRes2
import com.torrerex.storyline.base_data.main.entity.RankIndex

// Hot-list rank page: the top bar with back button, title and tint, its preview,
// and the helpers that build the list content and manage the page state.
object HotListScreens {
    val pendingItems = mutableListOf<Any>()
    var debugEnabled: Boolean = false
    val bannerReadyState = mutableStateOf(false)
    val httpClientLazy = lazy { createHttpClient() }

    @Composable
    private fun TopBar(
        onBackClick: () -> Unit,
        pagerState: PagerState,
        pageToIndex: (Int) -> Int,
        titles: List<String>,
        rankIndexes: List<RankIndex>,
        rankType: Int = 1,
        showTitle: Boolean = true,
        whiteTint: Boolean = false
    ) {
        val resDensity = LocalDensity.current
        // Remembered without keys, so a later rankType change does not reset the title; only the
        // effect below overwrites it.
        val rankTitleState = remember { mutableStateOf(getRankLabelText(rankType)) }
        val initialColor = colorResource(id = getTagColorRes(rankType))
        val colorState =
            remember { mutableStateOf(initialColor) }
        val currentPage = pagerState.currentPage
        val pageCount = titles.size

        // Reruns when the page, the number of titles or showTitle changes; new title text with the
        // same count does not restart it. With showTitle false the last title stays shown.
        LaunchedEffect(currentPage, pageCount, showTitle) {
            if (!showTitle) return@LaunchedEffect
            // A page beyond the titles list gives an empty title, which falls back to the rank
            // label.
            val pageTitle = titles.getOrNull(pagerState.currentPage).orEmpty()
            applyStateText(
                rankTitleState,
                if (pageTitle.isBlank()) getRankLabel(rankType) else "围观$pageTitle"
            )
        }

        // The banner's font color wins over the page's tint resource; without a title the tint stays as it is.
        val titleColor =
            when {
                // whiteTint overrides both the banner color and the tint resource.
                whiteTint -> Color.White
                showTitle ->
                    parseTagColor(rankIndexes.getOrNull(currentPage)?.rankBannerFontColor)
                        ?: colorResource(id = getTagColorRes(pageToIndex(currentPage)))
                else -> null
            }
        // A null color leaves the previous color in place, starting from the rankType color.
        if (titleColor != null) setColorState(colorState, titleColor)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            IconButton(
                onClick = onBackClick,
                modifier = Modifier.size(28.dp)
            ) {
                Icon(
                    painter = painterResource(DrawableRes2.ic_back),
                    contentDescription = "back",
                    modifier = Modifier.size(28.dp),
                    tint = if (whiteTint) Color.White else colorResource(Color2.color_0xCC000000)
                )
            }
            // Centered in the Box itself, not after the back button, so the title sits in the
            // middle of the full width.
            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(DrawableRes2.vector_left),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp),
                    tint = readColorState(colorState)
                )
                Text(
                    text = readStringState(rankTitleState),
                    modifier = Modifier,
                    color = readColorState(colorState),
                    fontSize = with(resDensity) { 20.dp.toSp() },
                    fontWeight = FontWeight(600),
                    lineHeight = with(resDensity) { 27.dp.toSp() },
                )
                Icon(
                    painter = painterResource(DrawableRes2.vector_right),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp),
                    tint = readColorState(colorState)
                )
            }
        }
    }

    @Composable
    @Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
    private fun TopBarPreview() {
        val previewTitles = listOf("热播榜", "飙升榜", "新剧榜", "好剧榜", "好看榜", "月度榜")
        val previewPagerState = rememberPagerState(initialPage = 0, pageCount = { countItems(previewTitles) })
        TopBar(
            onBackClick = { noop() },
            pagerState = previewPagerState,
            pageToIndex = { nextIndex(it) },
            titles = previewTitles,
            rankIndexes = emptyList()
        )
    }
    fun setBoolState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    fun updateBoolState(state: MutableState<Boolean>, value: Boolean) = setBoolState(state, value)

    fun buildHotListContent(
        moduleTitle: String,
        rankEntries: SnapshotStateList<RankIndex>,
        density: Density,
        enableCardClick: Boolean,
        emptyStateText: String,
        rankType: Int,
        rankHeaderRes: Int,
        itemOption: Int,
        footerOption: Int,
        showScore: Boolean,
        alignRight: Boolean,
        scope: LazyListScope
    ) {
        if (moduleTitle.isNotEmpty()) {
            scope.item {
                TitleItem(density, enableCardClick, moduleTitle)
            }
        }
        // Each row gets the whole list plus its index.
        scope.items(
            count = rankEntries.size
        ) { index ->
            RankItem(
                rankEntries,
                emptyStateText,
                rankType,
                rankHeaderRes,
                itemOption,
                enableCardClick,
                index
            )
        }
        // With no entries, no footer is added, so the list holds at most the title item.
        if (rankEntries.isNotEmpty()) {
            scope.item {
                FooterItem(
                    footerOption,
                    showScore,
                    alignRight,
                    density,
                    enableCardClick
                )
            }
        }
    }

    fun isBoolStateSet(state: MutableState<Boolean>): Boolean = getStateFlag(state)

}
