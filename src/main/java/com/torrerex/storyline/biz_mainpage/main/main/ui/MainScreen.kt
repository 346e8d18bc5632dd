/*
 * Builds the home screen: a four-page horizontal pager whose pages sit under a frosted header
 * holding the search bar, the top tab row and, on pages 2 and 3, an extra secondary bar. The pager
 * is registered as the liquid-glass backdrop and the header Column draws itself as glass over it,
 * so page content stays visible beneath the header. Two pager states are shared: selectPagerState
 * drives the top tabs, the pages and which secondary bar appears, while sortSelectPagerState is
 * read by both SortInsertBar and SortScreen. Page 2 hands its bar text and click action upward
 * through a callback stored in MainScreen state.
 */
package com.torrerex.storyline.biz_mainpage.main.main.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.BarUtils
import com.torrerex.storyline.biz_mainpage.R
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.FeatureViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.FindViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.NewEpsViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.SortViewModel
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity
import com.kyant.liquidglass.GlassStyle
import com.kyant.liquidglass.liquidGlass
import com.kyant.liquidglass.liquidGlassProvider
import com.kyant.liquidglass.rememberLiquidGlassProviderState
import com.kyant.liquidglass.highlight.GlassHighlight
import com.kyant.liquidglass.material.GlassMaterial
import com.kyant.liquidglass.refraction.InnerRefraction
import com.kyant.liquidglass.refraction.RefractionAmount
import com.kyant.liquidglass.refraction.RefractionHeight
import com.kyant.liquidglass.shadow.GlassShadow
import kotlinx.coroutines.launch

/**
 * Internal rather than private, so other files in this module can reuse this text and icon color;
 * the other colors here stay file-private.
 */
internal val Color_0x4D000000 = Color(0x4D000000)
private val Color_0xCC000000 = Color(0xCC000000)
private val Color_0xFFFF002B = Color(0xFFFF002B)
private val Color_0xFFFF002D = Color(0xFFFF002D)
private val Color_0x1AFF002D = Color(0x1AFF002D)
private val Color_0x0A000000 = Color(0x0A000000)


/**
 * 首页
 *      - 搜索栏
 *      - 功能Tab
 *      - 功能二级导航（找剧、排行榜类型Tab）
 *
 * @param mainViewModel 总
 * @param featureViewModel 功能
 * @param newEpsViewModel 新剧
 * @param findViewModel 找剧
 * @param sortViewModel 排行榜
 */
@Composable
fun MainScreen(
    mainViewModel: MainViewModel,
    featureViewModel: FeatureViewModel,
    newEpsViewModel: NewEpsViewModel,
    findViewModel: FindViewModel,
    sortViewModel: SortViewModel,
) {
    val density = LocalDensity.current
    // BarUtils reports the status bar height in pixels; converting it with the current density
    // gives dp, which serves both as the header's top padding and as the base of every page's top
    // offset.
    val statusBarHeightDp = with(density) { BarUtils.getStatusBarHeight().toDp() }

    // Four pages, matching the four entries of tabs and the four flags in hasPageRequested;
    // changing one count without the others breaks the tab row or makes hasPageRequested[page]
    // throw.
    val selectPagerState = rememberPagerState(pageCount = { 4 })
    // Remembered at MainScreen level, so the flags outlive an off-screen page being disposed by
    // the pager; pages 0 and 1 therefore call requestList only the first time they compose, and
    // pages 2 and 3 are just marked.
    val hasPageRequested = remember { mutableStateListOf(false, false, false, false) }

    // 找剧影剧标签
    var findScreenTopText by remember { mutableStateOf("") }
    // 找剧影剧点击回调
    var findScreenOnClick by remember { mutableStateOf<(() -> Unit)?>(null) }

    // 排行榜类型标签
    val sortSelectPagerState = rememberPagerState(pageCount = { 3 })

    val containerColor = Color.White

    // The same state is given to the provider on the pager and to the glass modifier on the
    // header; the header can only sample the pages because both use this one instance.
    val backdrop = rememberLiquidGlassProviderState(containerColor)

    // Children draw in order, so the header Column paints above the pager; its glass style zeroes
    // corner radius, refraction, highlight and shadow, leaving a 24 dp blur with a white tint at
    // 0.8 alpha over the pages.
    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        HorizontalPager(
            modifier = Modifier.liquidGlassProvider(backdrop),
            state = selectPagerState,
        ) { page ->
            if (!hasPageRequested[page]) {
                // Only pages 0 and 1 trigger a load here; any other page index falls through the
                // when and is just flagged.
                when (page) {
                    0 -> featureViewModel.requestList()
                    1 -> newEpsViewModel.requestList()
                }
                hasPageRequested[page] = true
            }
            when (page) {
                // The 100 dp offset below the status bar covers the header: SearchBar takes 10.08
                // dp of top padding plus 40 dp of height, and the tab row 48 dp, about 98 dp in
                // all.
                0 -> FeatureScreen(featureViewModel, statusBarHeightDp + 100.dp)
                1 -> NewScreen(
                    newEpsViewModel,
                    statusBarHeightDp + 100.dp,
                )

                // FindScreen pushes its label and click action up through onVis; they live
                // in MainScreen state so the header bar can show them while the page itself
                // scrolls under the glass.
                2 -> FindScreen(
                    findViewModel,
                    statusBarHeightDp + 100.dp,
                    onVis = { text, onClick ->
                        findScreenTopText = text
                        findScreenOnClick = onClick
                    }
                )

                // This offset is 48 dp larger than the others because SortInsertBar, 48 dp tall,
                // appears under the tab row on this page: 100 + 48 = 148.
                3 -> SortScreen(
                    sortViewModel,
                    statusBarHeightDp + 148.dp,
                    sortSelectPagerState
                )
            }
        }

        // 上部
        Column(
            modifier = Modifier
                .liquidGlass(
                    backdrop, GlassStyle(
                        shape = RoundedCornerShape(0.dp),
                        refraction = InnerRefraction(
                            height = RefractionHeight(0.dp),
                            amount = RefractionAmount(0.dp)
                        ),
                        material = GlassMaterial(
                            blurRadius = 24.dp,
                            tintColor = SolidColor(Color.White),
                            innerTintAlpha = 0.8f
                        ),
                        highlight = GlassHighlight.Default.copy(0.dp),
                        shadow = GlassShadow(0.dp, offset = DpOffset(0.dp, 0.dp))
                    )
                )
                .padding(top = statusBarHeightDp),
        ) {
            // 搜索框
            SearchBar(mainViewModel)
            // 一级Tab导航
            TabRowComponent(selectPagerState)

            // 影剧标签
            if (selectPagerState.currentPage == 2 && findScreenTopText.isNotEmpty()) {
                // Shown only while the label is non-empty, so until FindScreen reports text the
                // header on page 2 stays at search bar plus tabs.
                FindInsertBar(findScreenTopText, findScreenOnClick)
            } else if (selectPagerState.currentPage == 3) {
                // 排行榜Tab类型
                SortInsertBar(sortSelectPagerState)
            }
        }
    }
}

private val Color_0x0F000000 = Color(0x0F000000)

// 搜索框
@Composable
private fun SearchBar(mainViewModel: MainViewModel) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Modifier order matters: the horizontal padding comes before background and clickable, so the
    // gray field with 20 dp corners and its tap area are both inset 16 dp from each edge, and a
    // tap opens SearchRecommendActivity with the current search text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.08.dp)
            .height(40.dp)
            .padding(horizontal = 16.dp)
            .background(color = Color_0x0F000000, shape = RoundedCornerShape(20.dp))
            .clickable {
                SearchRecommendActivity.startActivity(
                    context,
                    mainViewModel.searchTextState.value
                )
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 禁用后点击交给整行处理
        IconButton(
            onClick = {

            },
            modifier = Modifier
                .padding(start = 12.dp)
                .size(24.dp)
                .padding(2.dp),
            enabled = false
        ) {
            Icon(
                painter = painterResource(id = R.drawable.qt_home_search_del),
                contentDescription = "",
                tint = Color_0x4D000000
            )
        }
        // Font sizes come from dp.toSp under the current density, so the text keeps a fixed dp
        // size whatever the user's font scale; the same pattern is used throughout this file.
        Text(
            text = mainViewModel.searchTextState.value,
            modifier = Modifier
                .weight(1f)
                .padding(start = 4.dp),
            color = Color_0x4D000000,
            fontSize = with(density) { 15.dp.toSp() },
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.SansSerif,
            textAlign = TextAlign.Start,
            lineHeight = with(density) { 20.dp.toSp() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Titles in page order; index i selects pager page i, so this list must stay in step with the
 * four-page pager in MainScreen.
 */
private val tabs = listOf("精选", "新剧", "找剧", "排行榜")

// 一级tab导航
@Composable
private fun TabRowComponent(selectedPagerState: PagerState) {
    val density = LocalDensity.current

    // Scope tied to this composable, used to launch the TabRowPageScroll block from a click
    // handler, which cannot suspend by itself.
    val scope = rememberCoroutineScope()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 几个item
        tabs.forEachIndexed { index, title ->
            Column(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .clickable {
                        scope.launch(block = TabRowPageScroll(selectedPagerState, index))
                    }
                    .padding(horizontal = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // currentPage is the page nearest the pager's snap position, so the highlight
                // follows swipes as well as taps.
                val isSelected = index == selectedPagerState.currentPage
                // 文字
                Text(
                    text = title,
                    color = if (isSelected) Color.Black else Color_0xCC000000,
                    fontSize = with(density) { 18.dp.toSp() },
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    lineHeight = with(density) { 24.dp.toSp() }
                )
                // Only the selected tab draws the 34 by 2 dp underline below its title.
                if (isSelected) {
                    // 下面的短线
                    Box(
                        modifier = Modifier
                            .width(34.dp)
                            .height(2.dp)
                            .background(
                                color = Color_0xFFFF002B, shape = RoundedCornerShape(2.dp)
                            )
                    )
                }
            }
        }
    }
}


/**
 * Secondary bar for page 2: a 43 dp row centering the label FindScreen reported, with the whole
 * row as tap target.
 */
@Composable
private fun FindInsertBar(findScreenTopText: String, findScreenOnClick: (() -> Unit)?) {
    val density = LocalDensity.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(43.dp)
            .clickable {
                // If FindScreen has not supplied an action the value is null and a tap does
                // nothing.
                findScreenOnClick?.invoke()
            }
    ) {
        Text(
            text = findScreenTopText,
            modifier = Modifier.align(Alignment.Center),
            color = Color.Black,
            fontSize = with(density) { 14.dp.toSp() },
            lineHeight = with(density) { 19.dp.toSp() })
    }
}


/**
 * Three labels in order, matching the three-page sortSelectPagerState created in MainScreen and
 * passed on to SortScreen.
 */
private val Sort_Tab_List = listOf("热榜播", "飙升榜", "新剧榜")

// 排行榜类型专题
@Composable
private fun SortInsertBar(sortSelectPagerState: PagerState) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each chip compares its index with the sort pager's currentPage to pick the tinted or
        // gray background and the red or dark text; because clickable comes after the 10 dp
        // padding, the tap area is the chip's inner text region, and a tap launches
        // SortBarPageScroll with that index.
        Sort_Tab_List.forEachIndexed { index, title ->
            Box(
                modifier = Modifier
                    .height(32.dp)
                    .background(
                        if (index == sortSelectPagerState.currentPage) Color_0x1AFF002D else Color_0x0A000000,
                        RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 10.dp)
                    .clickable {
                        scope.launch(block = SortBarPageScroll(sortSelectPagerState, index))
                    }
            ) {
                Text(
                    text = title,
                    modifier = Modifier.align(Alignment.Center),
                    color = if (index == sortSelectPagerState.currentPage) Color_0xFFFF002D else Color_0xCC000000,
                    fontSize = with(density) { 14.dp.toSp() },
                    lineHeight = with(density) { 19.dp.toSp() })
            }
        }
    }
}
