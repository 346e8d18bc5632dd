/*
 * Renders a scrollable bottom-sheet list of series entries in Compose and reports list activity
 * outward. SeriesListSheet owns one LazyListState and uses it in three ways. It mirrors "scrolled
 * to top" into the hosting BottomSheetDialog's draggable flag. It feeds scroll-in-progress changes
 * through NonEmptyFilteredFlow into ScrollStateCollector. Once the first layout has visible items,
 * it passes the mostly visible indices to SeriesListManager.notifyExposed. Each row is drawn by
 * SeriesListItem, which sends row taps and collect-button taps back to the sheet's callbacks with
 * the row index, while the remaining top-level functions supply sheet height, season labels, tag
 * colors, visibility math and preview data.
 */
package trending.view

import android.graphics.Bitmap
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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.dependencies.utils.FormatUtils
import com.torrerex.dependencies.utils.SettingUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.DrawableRes2
import app.series.SeriesListManager
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

/**
 * Light-theme preview of the four sample rows. No sheet or manager is passed, so the draggable
 * bridge and the exposure call are skipped by their null checks.
 */
@Preview(name = "亮色", showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun SeriesListSheetLightPreview(
) {
    SeriesListSheet(
        items = getSampleSeries(),
        isDark = false
    )
}

/**
 * Same sample data rendered with the dark palette.
 */
@Preview(name = "暗色", showBackground = true, backgroundColor = 0xFF000000)
@Composable
private fun SeriesListSheetDarkPreview(
) {
    SeriesListSheet(
        items = getSampleSeries(),
        isDark = true
    )
}

/**
 * 系列剧列表底部弹窗
 * - 底部收藏按钮：未收藏显示 icon_collect，已收藏显示 icon_saved
 * - 青少年模式下不显示收藏按钮
 *
 * @param items 系列条目列表
 * @param sheet 底部弹窗容器
 * @param isDark 是否深色主题（用于样式与图标切换）
 * @param onItemTapped 条目点击回调
 * @param onItemSecondaryAction 收藏按钮回调
 * @param manager 系列列表管理器（接收可见条目索引）
 * @param onItemTertiaryAction 收藏按钮回调
 */
@Composable
fun SeriesListSheet(
    items: List<SeriesItem>,
    sheet: BottomSheetDialog?=null,
    isDark: Boolean = RemoteConfigManager.isHomeDarkMode,
    onItemTapped: (SeriesItem, Int) -> Unit = { _, _ -> },
    onItemSecondaryAction: (SeriesItem, Int) -> Unit = { _, _ -> },
    manager: SeriesListManager? = null,
    onItemTertiaryAction: (SeriesItem, Int) -> Unit = { _, _ -> },
) {
    // One list state is shared by the top check, the scroll collector, the exposure effect and the
    // LazyColumn, so all of them observe the same scroll position.
    val state = rememberLazyListState()
    // 列表高度
    val listHeight = seriesSheetHeightDp(items.size).dp
    // 列表是否滚动到顶部，同步给底部弹窗行为
    val atTop = remember { derivedStateOf { state.isListAtTop() } }
    // Keyed on the derived Boolean, so this runs only when the list moves into or out of the top
    // position, not on every scroll frame. The sheet is draggable only at the top, so a drag on a
    // scrolled list moves the list rather than the sheet. With a null sheet nothing happens.
    LaunchedEffect(atTop.value) {
        // 桥接 Compose 状态到 BottomSheetDialog
        sheet?.behavior?.isDraggable = atTop.value
    }

    // Keyed on state, which stays the same for the life of this composable, so the collection
    // starts once and keeps the items list captured when it started.
    LaunchedEffect(state) {
        // Emits the scroll-in-progress flag as it changes, so downstream sees start and stop
        // transitions rather than per-frame updates.
        snapshotFlow { state.isScrollInProgress }
            .distinctUntilChanged()
            .let { flow -> NonEmptyFilteredFlow(flow, items) }
            .collect(ScrollStateCollector(manager, state))
    }

    // Restarts only when the item count changes; a different list of the same size does not rerun
    // the exposure report.
    LaunchedEffect(items.size) {
        // An empty list reports no exposure.
        if (items.isEmpty()) return@LaunchedEffect
        // Suspends until a layout pass has placed at least one item, because before that
        // visibleItemsInfo is empty and the index list would be empty as well.
        snapshotFlow { state.layoutInfo.visibleItemsInfo.isNotEmpty() }
            .first { it }
        // Reports once per run of this effect, with the indices that are more than half visible at
        // that moment.
        manager?.notifyExposed(state.getVisibleIndices())
    }

    // Used to convert dp into sp for the heading size and line height.
    val density = LocalDensity.current
    // Dark mode uses a color resource, light mode a fixed white.
    val containerColor = when {
        isDark -> colorResource(id = Color2.color_0xFF1A1A1A)
        else -> Color.White
    }
    // Height is fixed from the item count, so the LazyColumn inside scrolls once the header, the
    // rows and the footer exceed it.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .height(listHeight)
            .background(
                color = containerColor,
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
            )
    ) {
        // 顶部拖拉指示条
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)

        ) {
            // Drag handle is a 60×3 dp bar placed 9 dp below the top of the 24 dp strip, at 10%
            // white or black depending on theme.
            Spacer(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 9.dp)
                    .width(60.dp)
                    .height(3.dp)
                    .background(
                        color = if (isDark) Color.White.copy(alpha = 0.10f) else Color.Black.copy(
                            alpha = 0.10f
                        ),
                        shape = RoundedCornerShape(2.dp)
                    )
            )
        }
        // The 20 dp bottom padding sits inside the 46 dp height, leaving 26 dp for the icon and
        // heading.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .height(46.dp)
                .fillMaxWidth()
                .padding(start = 16.dp, bottom = 20.dp)
        ) {
            // The tint uses the same purple pair as the season pill in each row.
            Image(
                painter = painterResource(id = DrawableRes2.blue_series),
                contentDescription = "",
                modifier = Modifier,
                colorFilter = ColorFilter.tint(color = if (isDark) Color(0xFF764FB9) else Color(0xFF7036D5))
            )
            // Centers text in its line height and drops the platform font padding, so the text box
            // is exactly one line height tall.
            val lineHeightStyle = LocalTextStyle.current.merge(
                TextStyle(
                    lineHeightStyle = LineHeightStyle(
                        alignment = LineHeightStyle.Alignment.Center,
                        trim = LineHeightStyle.Trim.None,
                    ),
                    platformStyle = PlatformTextStyle(
                        includeFontPadding = false,
                    )
                )
            )
            // Dark mode uses a fixed white, light mode a color resource.
            val textColor = if(isDark) Color.White else colorResource(id = Color2.color_0xFF000000)

            // Converting dp to sp keeps the rendered size tied to density alone, so the heading
            // does not grow with the user's font scale.
            Text(
                text = "系列剧",
                color = textColor,
                fontSize = with(density) { 18.dp.toSp() },
                lineHeight = with(density) { 19.dp.toSp() },
                fontWeight =  FontWeight(450),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp),
                style = lineHeightStyle
            )

        }
        // 列表主内容
        LazyColumn(modifier = Modifier.fillMaxSize(), state = state) {
            // Keys by oneId, so every oneId must be unique in the list, because Compose rejects
            // duplicate keys. Stable keys keep each row's state attached to its entry when the
            // list changes.
            items(
                items = items,
                key = { it.oneId }
            ) { item ->
                val index = items.indexOf(item)
                // The index passed to the callbacks comes from indexOf, which returns the position
                // of the first element equal to item.
                SeriesListItem(
                    item = item,
                    isDark = isDark,
                    onRowClick = {
                        onItemTapped(item, index)
                    },
                    onCollectClick = {
                        if (item.isCollected == true) {
                            // Runs when isCollected is true, meaning the entry is already
                            // collected.
                            onItemSecondaryAction(item, index)
                        } else {
                            // Reached when isCollected is false or null.
                            onItemTertiaryAction(item, index)
                        }
                    }
                )
            }
            // This footer image is itself a list item, so it takes LazyColumn index items.size and
            // counts in the layout and visibility calculations.
            item {
                // wrapContentWidth centers the image at its own width inside the full-width slot.
                Image(
                    painter = painterResource(
                        id = if (isDark) DrawableRes2.list_end_dark else DrawableRes2.list_end_light
                    ), contentDescription = "", modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .padding(bottom = 32.dp)
                )
            }
        }
    }
}

/** 列表项：封面+标题+标签行+收藏按钮，点击行体和收藏按钮分别触发对应回调 */
@Composable
private fun SeriesListItem(
    item: SeriesItem,
    isDark: Boolean,
    onRowClick: () -> Unit = {},
    onCollectClick: () -> Unit = {}
) {
    // Used for dp-to-sp conversion, so all row text keeps a fixed size regardless of font scale.
    val density = LocalDensity.current
    // ImageRequest.Builder needs a Context.
    val context = LocalContext.current
    // Clickable comes after the padding, so the 20 dp gap below each row is outside the touch
    // area.
    val itemBackground = Modifier
        .padding(bottom = 20.dp)
        .fillMaxWidth()
        .clickable { onRowClick() }
    // Holds three children: the cover, a text block that takes the remaining width through weight
    // 1, and the collect button at the end when it is shown.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = itemBackground
    ) {
        // The cover is decoded as RGB_565 at 400×533 px, which uses two bytes per pixel and has no
        // alpha. It is cropped to fill the 70×98 dp slot, with the theme background color painted
        // behind it.
        Box(Modifier.padding(start = 16.dp), contentAlignment = Alignment.TopStart) {
            // 封面：Coil 加载，固定尺寸，圆角裁剪
            AsyncImage(
                model = ImageRequest.Builder(context).data(item.vertPoster)
                    .bitmapConfig(Bitmap.Config.RGB_565).size(400, 533).build(),
                contentDescription = "",
                modifier = Modifier
                    .width(70.dp)
                    .height(98.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (isDark) Color(0xFF333333) else Color.LightGray),
                contentScale = ContentScale.Crop
            )
        }

        // The fixed 98 dp height matches the cover. Children overlap in this Box and are placed by
        // fixed top paddings: season row at 0, title at 26 dp, description at 52 dp, with the tags
        // aligned to the bottom.
        Box(
            Modifier
                .padding(start = 12.dp, end = 12.dp)
                .weight(1f)
                .height(98.dp)
                .padding(top = 1.5.dp, bottom = 1.5.dp)
            ,
            contentAlignment = Alignment.TopStart
        ) {

            val series = item.seasonTitle
            // Without a season title this row is omitted, but the title and description keep their
            // fixed offsets, so the top band stays empty.
            if (!series.isNullOrEmpty()) {
                // Same centering style as the sheet header, so each pill is its 16 dp line height
                // plus 2 dp of vertical padding on each side.
                val lineHeightStyle = LocalTextStyle.current.merge(
                    TextStyle(
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.None,
                        ),
                        platformStyle = PlatformTextStyle(
                            includeFontPadding = false,
                        )
                    )
                )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // 季标签（如"第一季"）
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .background(
                                color = if (isDark) Color(0xFF764FB9) else Color(0xFF7036D5),
                                shape = RoundedCornerShape(5.dp)
                            )
                    ) {
                        // White text on the theme purple.
                        Text(
                            text = series,
                            color = Color.White,
                            fontSize = with(density) { 12.dp.toSp() },
                            fontWeight = FontWeight.Normal,
                            lineHeight = with(density) { 16.dp.toSp() },
                            modifier = Modifier
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            style = lineHeightStyle,
                        )
                    }
                    // The "currently watching" pill sits inside the season row, so an entry with
                    // no season title never shows it, even when isCurrentlyPlaying is true.
                    if (item.isCurrentlyPlaying) {
                        Box(
                            contentAlignment = Alignment.Center,
                            modifier = Modifier
                                .padding(start = 6.dp)
                                .background(
                                    color = if (isDark) Color.White.copy(alpha = 0.05f)
                                    else Color.Black.copy(alpha = 0.05f),
                                    shape = RoundedCornerShape(5.dp)
                                )
                                .align(Alignment.CenterVertically)
                        ) {
                            // Text alpha is 0.6 in dark mode and 0.8 in light mode.
                            Text(
                                text = "正在看",
                                color = if (isDark) Color.White.copy(alpha = 0.6f) else Color.Black.copy(
                                    alpha = 0.8f
                                ),
                                fontSize = with(density) { 12.dp.toSp() },
                                fontWeight = FontWeight.Medium,
                                lineHeight = with(density) { 16.dp.toSp() },
                                modifier = Modifier
                                    .padding(horizontal = 6.dp, vertical = 2.dp),
                                style = lineHeightStyle,
                            )
                        }
                    }
                }
            }
            
            // 标题（单行截断）
            Text(
                text = item.title ?: "",
                color = if (isDark) Color.White else Color.Black,
                fontSize = with(density) { 15.dp.toSp() },
                lineHeight = with(density) { 20.dp.toSp() },
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopStart)
                    .padding(top = 26.dp)
            )

            // 副标题（单行截断）
            Text(
                text = item.description ?: "",
                color = colorResource(id = if (isDark) Color2.color_0x80FFFFFF else Color2.color_0x80000000),
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 16.dp.toSp() },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 52.dp)
            )

            // 标签行（LazyRow 横向滚动，含收藏数/自定义标签）
            val stats = mutableListOf<String>().apply {
                // Rank tags come first, in their given order; a null list adds none.
                addAll(item.rankTag ?: emptyList())
                // A null count is treated as zero.
                val fv = item.collectCount ?: 0
                // Adds a count tag only for positive counts, placed last. Its text ends with 次收藏,
                // which seriesTagColors matches by the 收藏 keyword. Sample item 4 has count 0, so
                // it shows only 连续霸榜.
                if (fv > 0) add(FormatUtils.formatToWanNoUnit(fv) + "次收藏")
            }
            // Aligned to the bottom of the 98 dp box; it scrolls sideways when the tags are wider
            // than the text block.
            LazyRow(
                modifier = Modifier
                    .align(Alignment.BottomStart),
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // Rows are identified by position only, and stats is rebuilt on every
                // recomposition of the item.
                items(stats.size) { index ->
                    val tag = stats[index]
                    // Colors are chosen by keyword match on the tag text.
                    val (fg, bg) = seriesTagColors(tag, isDark)
                    Text(
                        text = tag,
                        color = fg,
                        fontSize = with(density) { 12.dp.toSp() },
                        maxLines = 1,
                        modifier = Modifier
                            .background(
                                color = bg,
                                shape = RoundedCornerShape(5.dp)
                            )
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                }
            }
        }

        // 收藏按钮（单一按钮）：未收藏显示 icon_collect，已收藏显示 icon_saved；青少年模式下不显示
        val iconId = when {
            // A null isCollected shows the not-collected icon, which matches the tertiary branch
            // in the sheet.
            item.isCollected == true -> if (isDark) DrawableRes2.icon_saved_dark else DrawableRes2.icon_saved
            else -> if (isDark) DrawableRes2.icon_collect_dark else DrawableRes2.icon_collect
        }
        // When isTeenagerMode() returns true the button is not composed at all, and the weighted
        // text block takes the freed width.
        if(!SettingUtils.Setting.isTeenagerMode()) {
            // Clickable comes after size, so only the 36 dp square reacts, with 16 dp of end
            // padding outside it.
            Image(
                painter = painterResource(id = iconId),
                contentDescription = "collect",
                modifier = Modifier
                    .padding(end = 16.dp)
                    .size(36.dp)
                    .clickable { onCollectClick() }
                    .align(Alignment.CenterVertically)
            )
        }

    }

}

/**
 * Builds four preview rows from one base by copy, so fields that are not overridden, such as the
 * null vertPoster, stay the same. The rows differ in collected state, playing state, tag sets and
 * a zero count.
 */
internal fun getSampleSeries(): List<SeriesItem> {
    // 统一的基础对象
    val base = SeriesItem(
        oneId = "1",
        title = "系列剧第 1 部·玄天至尊玄天至尊玄天至尊玄天至尊",
        vertPoster = null,
        description = "经历灭门、筋脉被毁后，秦羽意外觉醒神力！从此踏上修仙之路，玄天万古，我为至尊",
        rankTag = listOf("今日上新", "新剧", "热播"),
        collectCount = 1232134,
        isCollected = true,
        seasonTitle = "第一季",
        isCurrentlyPlaying = true
    )

    // oneId values 1 to 4 are distinct, as the LazyColumn keys require.
    return listOf(
        // 1：收藏=true
        base,
        // 2：收藏=false，调整标题/副标题/统计标签
        base.copy(
            oneId = "2",
            title = "霸道总裁的甜心娇妻",
            description = "豪门恩怨，爱恨纠葛，一段跌宕起伏的甜宠故事",
            rankTag = listOf("热播", "连续霸榜"),
            collectCount = 76200,
            isCollected = false,
            seasonTitle = "第二季",
            isCurrentlyPlaying = false
        ),
        // 3：收藏=true，调整标题/副标题/统计标签
        base.copy(
            oneId = "3",
            title = "都市逆袭之路",
            description = "从落魄青年到商业帝国，看他如何一步步逆袭人生",
            rankTag = listOf("今日上新"),
            collectCount = 52100,
            isCollected = true,
            seasonTitle = "第三季",
            isCurrentlyPlaying = false
        ),
        // 4：收藏=false，普通排名
        base.copy(
            oneId = "4",
            title = "普通排名的剧",
            description = "一部讲述平凡人不平凡故事的悬疑推理剧",
            rankTag = listOf("连续霸榜"),
            collectCount = 0,
            isCollected = false,
            seasonTitle = "第四季",
            isCurrentlyPlaying = false
        )
    )
}

/** 弹窗高度：按条数阶梯返回 */
fun seriesSheetHeightDp(count: Int): Int {
    // The height steps with the count: 0, 1 or 2 items give 345, exactly 3 gives 463, and 4 or
    // more give 490. Negative counts fall into the first branch, and the caller converts the
    // result to dp.
    return when {
        count <= 2 -> 345
        count == 3 -> 463
        else -> 490
    }
}

/** 将季数格式化为“第X季”，1..99 使用中文数字 */
fun formatSeasonTitle(number: Int?): String? {
    // Null in, null out.
    if (number == null) return null
    val n = number
    // Only 1..99 are written in Chinese numerals. Anything else, including 0 and negative numbers,
    // keeps Arabic digits, e.g. 0 gives 第0季 and 120 gives 第120季.
    val text = if (n in 1..99) {
        // Indexed by digit value. Entry 0 is never output, because each branch that could reach it
        // is handled on its own.
        val dig = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
        when {
            // 1..9 map directly, e.g. 7 gives 七.
            n < 10 -> dig[n]
            // Handled apart, so 10 gives 十 rather than 十零.
            n == 10 -> "十"
            // 11..19 drop the leading one, e.g. 15 gives 十五.
            n < 20 -> "十" + dig[n % 10]
            else -> {
                // For 20..99, 23 splits into tens 2 and units 3, giving 二十三. For 40, units is 0,
                // giving 四十 with no trailing zero digit.
                val tens = n / 10
                val units = n % 10
                if (units == 0) dig[tens] + "十" else dig[tens] + "十" + dig[units]
            }
        }
    } else n.toString()
    // Wraps the numeral, e.g. 23 gives 第二十三季.
    return "第" + text + "季"
}

/** 标签颜色：按标签文字返回前景色与背景色 */
@Composable()
private fun seriesTagColors(tag: String, isDarkTheme: Boolean): Pair<Color, Color> {
    // The first matching branch wins, so a tag containing both 热播 and 霸榜 gets the hot-drama
    // colors; the order of checks settles overlaps.
    return when {
        // The foreground is the same in both themes; only the background has a dark variant.
        tag.contains("热播") -> androidx.compose.ui.res.colorResource(id = Color2.rank_tag_hot_drama) to androidx.compose.ui.res.colorResource(if (isDarkTheme) Color2.rank_tag_hot_drama_bg_dark else Color2.rank_tag_hot_drama_bg)
        // Covers both 新剧 and tags such as 今日上新.
        tag.contains("新剧") || tag.contains("上新") -> androidx.compose.ui.res.colorResource(id = Color2.rank_tag_new_drama) to androidx.compose.ui.res.colorResource(if (isDarkTheme) Color2.rank_tag_new_drama_bg_dark else Color2.rank_tag_new_drama_bg)
        // Matches tags such as 连续霸榜.
        tag.contains("霸榜") -> androidx.compose.ui.res.colorResource(id = Color2.rank_tag_top_chart) to androidx.compose.ui.res.colorResource(if (isDarkTheme) Color2.rank_tag_top_chart_bg_dark else Color2.rank_tag_top_chart_bg)
        // Matches the count tag built in SeriesListItem, which ends with 次收藏.
        tag.contains("收藏") -> androidx.compose.ui.res.colorResource(id = Color2.rank_tag_likes) to androidx.compose.ui.res.colorResource(if (isDarkTheme) Color2.rank_tag_likes_bg_dark else Color2.rank_tag_likes_bg)
        else -> androidx.compose.ui.res.colorResource(id = if (isDarkTheme) Color2.color_0x66FFFFFF else Color2.color_0x66000000) to androidx.compose.ui.res.colorResource(
            id = if (isDarkTheme) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000)
    }
}


/**
 * Exposure uses the more-than-half-visible rule below.
 */
internal fun LazyListState.getVisibleIndices(): List<Int> = getHalfVisibleIndices()

/**
 * 找出当前“可视高度占比 > 50%”的可见条目索引（部分可见也算，只要可视占比高于50%）
 */
private fun LazyListState.getHalfVisibleIndices(): List<Int> {
    // Reads the latest layout pass; it is empty before the first layout.
    val visibleInfos = layoutInfo.visibleItemsInfo
    return visibleInfos
        .filter { it.size > 0 }
        .filter { info ->
            val itemStart = info.offset
            // Item offsets and viewport bounds share one pixel coordinate space, so an item
            // scrolled partly past the start has a smaller offset than viewportStartOffset.
            val itemEnd = info.offset + info.size
            val visibleStart = layoutInfo.viewportStartOffset
            val visibleEnd = layoutInfo.viewportEndOffset
            // The overlap length is clamped at zero. With a viewport of 0..800, an item at offset
            // −40 and size 100 shows 60 px, a ratio of 0.6, and is kept. One at offset 760 shows
            // 40 px, a ratio of 0.4, and is dropped. Exactly half is dropped because the test is
            // strict. The size > 0 filter above keeps the division away from zero.
            val visiblePx = (minOf(itemEnd, visibleEnd) - maxOf(itemStart, visibleStart)).coerceAtLeast(0)
            (visiblePx.toFloat() / info.size.toFloat()) > 0.5f
        }
        .map { it.index }
        .filter { it >= 0 }
}

/**
 * True only when the first item sits flush at the top; index 0 scrolled by even 1 px counts as not
 * at top.
 */
private fun LazyListState.isListAtTop(): Boolean =
    firstVisibleItemIndex == 0 && firstVisibleItemScrollOffset == 0
