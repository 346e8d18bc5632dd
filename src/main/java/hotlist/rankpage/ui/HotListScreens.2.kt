package hotlist.rankpage.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.Strings

fun setStringState(target: MutableState<String>, value: String) {
    target.value = value
}

fun countItems(collection: List<*>): Int {
    return collection.size
}

/**
 * Reinterprets the packed ULong color bits as a Long, so the result can be negative. setColorState
 * converts back with toULong, so a round trip keeps every bit.
 */
fun readColorState(target: MutableState<Color>): Long {
    return target.value.value.toLong()
}

fun setColorState(target: MutableState<Color>, colorValue: Long) {
    target.value = Color(colorValue.toULong())
}

@Composable
fun TopBarWithFlags(
    onBackPressed: () -> Unit,
    pagerState: PagerState,
    getCurrentRank: (Int) -> Int,
    tabList: List<String>,
    rankList: List<RankIndex>,
    selectedTabIndex: Int,
    showBackButton: Boolean,
    showFilterButton: Boolean,
) {
    // Arguments are passed by position, so their order must match TopBar's parameter order.
    TopBar(
        onBackPressed,
        pagerState,
        getCurrentRank,
        tabList,
        rankList,
        selectedTabIndex,
        showBackButton,
        showFilterButton,
    )
}

@Composable
private fun LazyItemScope.ContentLabelItem(density: Density, labelStyle: Boolean, label: String) {
    // labelStyle true picks the white-based color and false the black-based one. The loading item
    // uses the same rule.
    Text(
        modifier = Modifier
            .height(24.dp)
            .padding(start = 16.dp),
        text = label,
        fontSize = with(density) { 12.dp.toSp() },
        color = colorResource(
            id = if (labelStyle) {
                Color2.color_0x99FFFFFF
            } else {
                Color2.color_0x99000000
            }
        )
    )
}

@Composable
private fun LazyItemScope.ContentVideoItem(
    data: SnapshotStateList<HotVideoItem>,
    label: String,
    tabIndex: Int,
    pageIndex: Int,
    cardIndex: Int,
    labelStyle: Boolean,
    index: Int,
) {
    // Throws if index is outside data. The heat-label direction is read from remote config on each
    // composition, not passed in.
    VideoItem(
        data[index],
        index,
        label,
        tabIndex,
        pageIndex,
        cardIndex,
        labelStyle,
        RemoteConfigManager.instance.isRankHeatLabelDownward()
    )
}

@Composable
private fun LazyItemScope.ContentLoadingItem(pageIndex: Int, refresh: Boolean, pagerLoading: Boolean, density: Density, labelStyle: Boolean) {
    // Keeps its 137 dp height even when nothing is drawn inside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(137.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The "done" text shows on every page except page 6 while refreshing. Page 6 while
        // refreshing shows a spinner only if pagerLoading is true; otherwise the fixed-height box
        // stays empty.
        if (pageIndex != 6 || !refresh) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = stringResource(id = Strings.text_loaddata_done),
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() },
                color = colorResource(
                    id = if (labelStyle) {
                        Color2.color_0x66FFFFFF
                    } else {
                        Color2.color_0x66000000
                    }
                )
            )
        } else if (pagerLoading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.Center),
                color = Color.LightGray,
                strokeWidth = 3.dp,
            )
        }
    }
}

@Composable
@Preview(backgroundColor = 0xFFFFFFFF, showBackground = true)
private fun ContentPreview() {
    val densityPreview = LocalDensity.current

    val data = HotVideoItem(
        "玄天至尊玄天至尊玄天至尊玄天至尊玄天至尊玄天至尊玄天至尊",
        null,
        "1",
        1L,
        listOf("热播", "都市"),
        listOf("张三", "李四"),
        null,
        "经历灭门、筋脉被毁后，秦羽意外觉醒神力！从此踏上修仙之路",
        null,
        null,
        "微剧",
        null,
        60,
        null,
        null,
        null,
        120,
        0,
        "男频",
        null,
        null,
        256,
        128,
        1024,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        98600,
        listOf("新剧"),
        null,
        null,
        null,
        null,
        null,
        false,
        99999,
        null,
        1232134,
    )

    val list = listOf(
        data,
        data.copy(
            "霸道总裁的甜心娇妻",
            null,
            "2",
            2L,
            listOf("甜宠", "都市"),
            intro = "豪门恩怨，爱恨纠葛，一段跌宕起伏的故事",
            hotValue = 76200,
            tags = listOf("连续霸榜"),
        ),
        data.copy(
            "都市逆袭之路",
            null,
            "3",
            3L,
            listOf("逆袭", "都市", "爽文"),
            intro = "从落魄青年到商业帝国，看他如何一步步逆袭人生",
            hotValue = 52100,
            tags = listOf("今日上新"),
        ),
        data.copy(
            "普通排名的剧",
            null,
            "4",
            4L,
            listOf("悬疑", "推理"),
            intro = "一部普通排名的剧，讲述平凡人的不平凡故事",
            hotValue = 3200,
            tags = listOf("连续霸榜"),
        ),
    )

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        populateLazyColumn(list, densityPreview, this)
    }
}

@Composable
private fun LazyItemScope.ContentPreviewLabelItem(density: Density) {
    Text(
        modifier = Modifier
            .height(24.dp)
            .padding(start = 16.dp),
        text = "根据全网热度排序，每日更新",
        fontSize = with(density) { 12.dp.toSp() },
        color = colorResource(id = Color2.color_0x99000000)
    )
}

@Composable
private fun LazyItemScope.ContentPreviewVideoItem(data: List<HotVideoItem>, index: Int) {
    // Fixed preview arguments: first tab, light style (labelStyle false), and the heat label
    // pointing downward.
    VideoItem(data[index], index, "热播榜", 0, -1, -1, false, true)
}

@Composable
private fun LazyItemScope.ContentPreviewLoadingItem(density: Density) {
    // Mirrors ContentLoadingItem's "done" branch with the light style fixed, so the preview never
    // shows the spinner.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(137.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            modifier = Modifier.align(Alignment.Center),
            text = stringResource(id = Strings.text_loaddata_done),
            fontSize = with(density) { 13.dp.toSp() },
            lineHeight = with(density) { 17.dp.toSp() },
            color = colorResource(id = Color2.color_0x66000000)
        )
    }
}
