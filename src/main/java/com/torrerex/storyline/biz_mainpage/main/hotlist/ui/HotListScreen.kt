/*
 * Renders a ranked-video screen: a cropped background image, a back button with a title and
 * subtitle, a three-tab selection bar, and a horizontal pager with one lazy list per tab.
 * HotListScreen creates one PagerState and passes it to both SelectionBar and Content. Tapping a
 * tab animates the pager, and swiping the pager changes which tab is highlighted. Content asks
 * each view model for its list the first time that page is composed, then builds rows from that
 * view model's stateList. Each row, drawn by VideoItem, opens PlayDetailActivity with the item's
 * id and oneId.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist.ui

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.blankj.utilcode.util.BarUtils
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.HotNewViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.HotViewModel
import com.torrerex.storyline.biz_mainpage.main.hotlist.viewmodel.SoaringViewModel
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import kotlinx.coroutines.launch

/**
 * Tab order fixes the page indices used everywhere else: 0, 1 and 2 map to hotVideModel,
 * soaringVideModel and newVideModel in Content. The pager's page count comes from this list's
 * size, so a new tab needs matching branches in Content's when blocks, or the stateList lookup
 * reaches its else branch and throws.
 */
private val Tab_List = listOf("热榜播", "飙升榜", "新剧榜")

/**
 * Draws the content column over a 200dp background image. The column is shifted down by the
 * status-bar height, so the top bar sits below the system bar while the image still draws behind
 * it. Back navigation is left to the caller through onBackClick.
 */
@Composable
internal fun HotListScreen(
    hotVideModel: HotViewModel,
    soaringVideModel: SoaringViewModel,
    newVideModel: HotNewViewModel,
    onBackClick: () -> Unit
) {
    val density = LocalDensity.current
    //顶部状态栏高度
    val statusBarHeightDp: Dp = with(density) {
        // getStatusBarHeight returns pixels, and toDp divides by the current density, so 72px on a
        // density-3.0 screen becomes 24dp.
        BarUtils.getStatusBarHeight().toDp()
    }

    // This single pager state is shared by SelectionBar, which reads and drives it, and Content,
    // which renders its pages. It starts on the first tab and has Tab_List.size pages, which is
    // three.
    val selectedPagerState = rememberPagerState(initialPage = 0) {
        Tab_List.size
    }

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // 背景图片
        Image(
            painter = painterResource(R.drawable.ic_hotbg_hor),
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp),
            contentScale = ContentScale.Crop
        )

        // Because of the top padding, this column starts below the status bar while the background
        // image above still begins at the top of the Box.
        Column(
            modifier = Modifier
                .padding(top = statusBarHeightDp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            //顶部TopBar
            TopBar(onBackClick)
            //选择栏
            SelectionBar(selectedPagerState)

            //Content
            Content(
                hotVideModel,
                soaringVideModel,
                newVideModel,
                selectedPagerState
            )
        }
    }

}

/**
 * The back button and the title column sit in the same 114dp Box with 20dp side padding. The title
 * column starts 28dp from the top and is centered horizontally, so it overlaps the button's band
 * instead of being laid out beside it.
 */
@Composable
private fun TopBar(onBackClick: () -> Unit) {
    val density = LocalDensity.current
    Box(
        modifier = Modifier
            .padding(top = 10.08.dp)
            .fillMaxWidth()
            .height(114.dp)
            .padding(horizontal = 20.dp), // 左右留白
        contentAlignment = Alignment.TopStart,

    ) {
        // Modifier order matters here: size(40.dp) sets the touch area, then the inner 6dp padding
        // leaves 28dp for the content, inside which the icon requests 24dp.
        IconButton(
            onClick = onBackClick,
            modifier = Modifier
                .padding(top = 8.dp) //顶部增加间距8.dp
                .size(40.dp) //总体有效响应范围
                .padding(6.dp), //按钮内边距
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_back_arrow),
                contentDescription = "",
                modifier = Modifier
                    .wrapContentSize()
                    .size(24.dp), //实际图标占用
                tint = Color.Black
            )
        }

        // Font sizes are written in dp and converted with toSp, which divides by the font scale.
        // The text therefore keeps its dp size whatever the user's font setting: at a font scale
        // of 1.3, 30.dp becomes about 23.1sp, which renders back at 30dp.
        Column(
            modifier = Modifier
                .padding(top = 28.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            //标题
            Text(
                text = Text_Title,
                style = TextStyle(
                    shadow = Shadow(
                        color = Color_0x40BF0000,
                        blurRadius = 4f
                    )
                ),
                color = Color_0xF2FFFFFF,
                fontSize = with(density) { 30.dp.toSp() },
                fontWeight = FontWeight.Bold,
                lineHeight = with(density) { 40.dp.toSp() }
            )
            //副标题
            Text(
                modifier = Modifier.padding(top = 6.dp),
                text = Text_SubTitle,
                color = Color_0x80FFFFFF,
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() }
            )
        }
    }
}

/**
 * Each tab is a clickable column laid out in a centered row. The text color, the text weight and
 * the underline all read selectedPagerState.currentPage, so the highlight follows the pager both
 * after a tap and after a swipe.
 */
@Composable
private fun SelectionBar(selectedPagerState: PagerState) {
    val density = LocalDensity.current
    //选择栏
    val scope = rememberCoroutineScope()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(45.dp)
            .background(Color.White),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Tab_List.forEachIndexed { index, text ->
            Column(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable {
                        // animateScrollToPage is a suspend call, so it runs in the
                        // composition-bound scope. The animation is cancelled if the bar leaves
                        // composition.
                        scope.launch {
                            selectedPagerState.animateScrollToPage(index)
                        }
                    }
                    .padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = text,
                    modifier = Modifier,
                    color = if (index == selectedPagerState.currentPage) Color.Black else Color_0xCC000000,
                    fontSize = with(density) { 16.dp.toSp() },
                    fontWeight = if (index == selectedPagerState.currentPage) FontWeight.Bold else FontWeight.Normal,
                    lineHeight = with(density) { 21.dp.toSp() }
                )
                // Only the current tab gets the 2dp underline, so the columns differ in height.
                // The row aligns its children to the top, which keeps all the tab labels level.
                if (index == selectedPagerState.currentPage) {
                    Box(
                        modifier = Modifier
                            .width(46.dp)
                            .height(2.dp)
                            .background(
                                color = Color_0xFFFF002B,
                                shape = RoundedCornerShape(2.dp)
                            )
                    )
                }
            }
        }
    }
}

/**
 * Hosts the three pages. Each page triggers its view model's first request, then lists that view
 * model's items followed by an end-of-list footer.
 */
@Composable
private fun Content(
    hotVideModel: HotViewModel,
    soaringVideModel: SoaringViewModel,
    newVideModel: HotNewViewModel,
    selectedPagerState: PagerState
) {
    val density = LocalDensity.current
    // Holds one flag per tab, all false at first, in a snapshot list remembered across
    // recompositions. Each requestList is called at most once while Content stays in composition.
    // If Content leaves composition and comes back, the flags reset and the requests run again.
    val hasPageRequested = remember {
        mutableStateListOf(
            *Array(size = Tab_List.size) {
                false
            }
        )
    }

    HorizontalPager(
        state = selectedPagerState,
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
    ) { page ->
        //请求网络数据
        if (!hasPageRequested[page]) {
            // HorizontalPager composes a page only when it is visible or prefetched, so a tab's
            // request waits until that page is first composed. Setting the flag right after the
            // call means later recompositions skip it, even while that request is still pending or
            // after it has failed.
            when (page) {
                0 -> hotVideModel.requestList()
                1 -> soaringVideModel.requestList()
                2 -> newVideModel.requestList()
            }

            hasPageRequested[page] = true
        }

        // The page index selects which view model's stateList this page shows. Its size and
        // elements drive the rows below.
        val stateList = when (page) {
            0 -> hotVideModel.stateList
            1 -> soaringVideModel.stateList
            2 -> newVideModel.stateList
            else -> throw RuntimeException("no page")
        }

        when (page) {
            0 -> hotVideModel.stateLoading
            1 -> soaringVideModel.stateLoading
            2 -> newVideModel.stateLoading
            else -> throw RuntimeException("no page")
        }

        //Page内容
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Items are identified only by their position. The first row gets an extra 16dp spacer
            // on top, which comes on top of the list's 24dp spacing between items.
            items(stateList.size) { index ->
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    if (index == 0) {
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    VideoItem(stateList[index], index)
                }
            }

            // The "end of content" footer appears only when the list has at least one item. An
            // empty list shows neither rows nor the footer.
            if (stateList.isNotEmpty()) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(137.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            modifier = Modifier.align(Alignment.Center),
                            text = Text_LoadData_Done,
                            color = Color_0x66000000,
                            fontSize = with(density) { 13.dp.toSp() },
                            lineHeight = with(density) { 17.dp.toSp() }
                        )
                    }
                }
            }
        }
    }
}

/**
 * position is zero-based, and the rank shown is position + 1, so the first item displays "1".
 * Tapping anywhere on the 70dp row opens the detail screen.
 */
@Composable
private fun VideoItem(item: HotVideoItem, position: Int) {
    val density = LocalDensity.current
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(70.dp)
            .clickable {
                //跳转详情
                val bundle = Bundle()
                // A null id is sent as 0, while oneId is put into the bundle as it is, even if it
                // is null.
                bundle.putLong("media_playlet_id", item.id ?: 0)
                bundle.putString("media_one_id", item.oneId)
                PlayDetailActivity.startActivity(context, bundle)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        //序号
        Text(
            modifier = Modifier.width(48.dp),
            text = (position + 1).toString(),
            color = when (position) {
                // Only the first three ranks get their own colors: position 0 is red, position 1
                // is orange-red, and position 2 is amber. Every later position uses the gray
                // 0x66000000.
                0 -> Color_0xFFFF002B
                1 -> Color_0xFFFF612E
                2 -> Color_0xFFFF9F05
                else -> Color_0x66000000
            },
            fontSize = with(density) { 15.dp.toSp() },
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 20.dp.toSp() },
            maxLines = 1
        )
        //背景色+图片

        AsyncImage(
            model = item.vertPoster,
            contentDescription = "",
            modifier = Modifier
                .width(50.dp)
                .height(70.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color.LightGray),

            contentScale = ContentScale.Crop,
        )

        //剧名 + 热度值, 标签，描述
        Column(
            modifier = Modifier
                .padding(start = 12.dp, end = 16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Spacer(modifier = Modifier.height(3.5.dp))

            //剧名 + 热度值
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 lets the title take whatever width is left after the spacer, the fire
                // icon and the score, which keeps those three at the right edge.
                Text(
                    modifier = Modifier.weight(1.0f),
                    text = item.title ?: "None",
                    color = Color_0x66000000,
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() },
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.width(4.dp))
                Icon(
                    painter = painterResource(id = R.drawable.ic_hot_fire),
                    contentDescription = "hot",
                    modifier = Modifier.size(16.dp),
                    tint = Color_0xFFFF002B,
                )
                // The score is capped at 99,999,999 so its width stays bounded. A score of
                // 123,456,789 displays as 99999999, and a null score displays as 0.
                Text(
                    text = minOf(item.score ?: 0, 99_999_999).toString(),
                    color = Color_0x66000000,
                    fontSize = with(density) { 12.dp.toSp() },
                    lineHeight = with(density) { 16.dp.toSp() }
                )
            }

            //标签
            Spacer(modifier = Modifier.height(4.dp))
            // Both tag lists are joined with spaces and then combined with one more space. If both
            // lists are null the text is a single space. If only one is null, the text has a
            // leading or trailing space.
            val tip1 = item.rankTag?.joinToString(" ") ?: ""
            val tip2 = item.shortPlayTag?.joinToString(" ") ?: ""
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = "$tip1 $tip2",
                color = Color_0x66000000,
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() },
                overflow = TextOverflow.Ellipsis
            )

            //描述
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = item.description ?: "None",
                color = Color_0x66000000,
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() },
                overflow = TextOverflow.Ellipsis
            )
        }
    }


}

private const val Text_Title: String = "全网热播榜"
private const val Text_SubTitle = "根据全网内容热度值排序，每天更新"

private const val Text_LoadData_Done = "内容到底了～"

/**
 * Named after its ARGB value, like the constants below. Each value packs alpha in the top byte, so
 * 0xF2 in Color_0xF2FFFFFF is about 95% opaque white.
 */
private val Color_0xFFF4414A = Color(0xFFF4414A)
private val Color_0xF2FFFFFF = Color(0xF2FFFFFF) //Title白色
private val Color_0x80FFFFFF = Color(0x80FFFFFF) //副标题

private val Color_0xCC000000 = Color(0xCC000000) //选择栏
private val Color_0x66000000 = Color(0x66000000) //详细资料描述筛选栏的灰色

/**
 * This one color is shared by the tab underline, the rank-1 number and the fire icon's tint.
 */
private val Color_0xFFFF002B = Color(0xFFFF002B) //选择栏提示，第1名的序号
private val Color_0xFFFF612E = Color(0xFFFF612E) //第2名的序号
private val Color_0xFFFF9F05 = Color(0xFFFF9F05) //第3名的序号

/**
 * Used as the title's shadow, with a 4f blur radius, at about 25% alpha.
 */
private val Color_0x40BF0000 = Color(0x40BF0000) // 阴影颜色
