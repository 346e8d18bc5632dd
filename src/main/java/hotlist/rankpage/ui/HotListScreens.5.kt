package hotlist.rankpage.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import app.res.Color2
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient

internal object HotListScreens {

    internal val httpClientLazy: Lazy<OkHttpClient> = lazy { createHttpClient() }
    internal val pendingItems = ArrayList<Any>()
    internal val cachedItems = ArrayList<Any>()
    internal val bannerReadyState = mutableStateOf(false)

    @Composable
    private fun SelectionBar(pagerState: PagerState, items: List<String>, isDark: Boolean = false) {
        val density = LocalDensity.current
        val coroutineScope = rememberCoroutineScope()
        
        // 供指示条位置计算使用的浮点值
        val lastPageRef = Ref.FloatRef().apply { element = remember { 0f } }
        // 记录是否是点击操作
        val isClickRef = remember { mutableStateOf(false) }
        
        // 监听页码变化，上报埋点
        var lastPage by remember { mutableIntStateOf(pagerState.currentPage) }
        // The effect also runs on first composition. lastPage starts at the initial page, so no
        // switch is reported until the page really changes.
        LaunchedEffect(pagerState.currentPage) {
            val currentPage = pagerState.currentPage
            if (currentPage != lastPage) {
                // isClickRef is shared with the tab items built in populateLazyRow. It decides
                // whether this change is reported as a click or a swipe.
                val switchType = if (checkHotListFlag(isClickRef)) "click" else "swipe"
                
                // 获取上一个页面信息
                val lastPageInfo = OneTrackAnalytics.lastPageInfo()
                
                OneTrackAnalytics.track("page_switch_tab", mutableMapOf(
                    "switch_type" to switchType,
                    "page" to "secondary_ranking",
                    "from_page" to lastPageInfo?.get("from_page"),
                    "switch_position" to items.getOrNull(currentPage)
                    ))
                // lastPage is updated only after the event is sent, so each page change is
                // reported once. The flag is then given false before the next change.
                lastPage = currentPage
                applyFlagState(isClickRef, false)
            }
        }
        
        val listState = rememberLazyListState()

        LaunchedEffect(pagerState.currentPage) {
            val currentPage = pagerState.currentPage
            // 滚动到当前页对应的项，并以 120dp 的负偏移定位
            val offsetPx = with(density) { -120.dp.roundToPx() }
            listState.animateScrollToItem(currentPage, offsetPx)
        }

        // 指示条的横向偏移与宽度（像素），由页面状态及记录的尺寸推导
        val containerSizeMap = remember { mutableStateMapOf<Any, Any>() }
        val textSizeMap = remember { mutableStateMapOf<Any, Any>() }
        
        // Recomputed only when the pager position or the recorded sizes change. The first value is
        // used as the indicator's start offset and the second as its width, both in pixels.
        val containerW_H by remember { 
            derivedStateOf { 
                HotListScreens.interpolatePageValues(pagerState, lastPageRef, containerSizeMap, textSizeMap) 
            } 
        }

        val canvasColor = if (isDark) Color.Black else Color.White

        Box(
            modifier = Modifier
                .height(53.dp)
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(canvasColor),
            contentAlignment = Alignment.TopStart
        ) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopStart),
                state = listState,
                contentPadding = PaddingValues(horizontal = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(25.dp),
                flingBehavior = rememberSnapFlingBehavior(listState)
            ) {
                // The LazyRow's own scope is passed as the last argument, so the items are added
                // to this row.
                HotListScreens.populateLazyRow(
                    items,
                    coroutineScope,
                    pagerState,
                    containerSizeMap,
                    textSizeMap,
                    isClickRef,
                    density,
                    isDark,
                    this
                )
            }

            // 左右两侧渐变遮罩（宽 17×高 21，边缘为画布色，向内渐变为透明）
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(17.dp)
                    .height(21.dp)
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                canvasColor,
                                Color.Transparent
                            )
                        )
                    )
            )
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(17.dp)
                    .height(21.dp)
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                Color.Transparent,
                                if (isDark) Color.Black else Color.White
                            )
                        )
                    )
            )

            // 指示条：宽度与横向偏移由像素值换算为 dp
            val indicatorHeight = 3.5.dp
            val indicatorBottomPadding = 8.dp
            val containerWidthDp = with(density) { containerW_H.second.toDp() }
            val containerStartOffsetDp = with(density) { containerW_H.first.toDp() }
            // The bar keeps the measured container width and pads both sides by half of the
            // surplus over 14dp, so a 14dp bar sits centred under the tab. A 60dp container gets
            // 23dp on each side. Containers narrower than 14dp get no padding, and the bar then
            // fills the container.
            val indicatorHorizontalPadding = maxOf((containerWidthDp - 14.dp) / 2f, 0.dp)

            // Modifier order matters here. Width is set before offset and the horizontal padding,
            // so the padding narrows the painted bar while the offset moves the whole container
            // span.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(bottom = indicatorBottomPadding)
                    .width(containerWidthDp)
                    .height(indicatorHeight)
                    .offset(x = containerStartOffsetDp)
                    .padding(horizontal = indicatorHorizontalPadding)
                    .background(
                        colorResource(Color2.color_0xFFFF002B),
                        RoundedCornerShape(2.dp)
                    )
            )
        }
    }


    @Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
    @Composable
    private fun SelectionBarPreview() {
        val items = listOf("热播榜", "飙升榜", "新剧榜", "好剧榜", "好看榜", "月度榜")
        // The page count is read through a lambda, so it follows the items list.
        val pagerState = rememberPagerState(initialPage = 0, pageCount = { items.size })

        SelectionBar(
            pagerState = pagerState,
            items = items
        )
    }

    fun readFlag(state: MutableState<Boolean>): Boolean = state.value

    fun isFlagOn(state: MutableState<Boolean>): Boolean = readFlag(state)

}
