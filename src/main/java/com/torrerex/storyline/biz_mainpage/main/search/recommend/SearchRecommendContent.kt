/*
 * Renders the live search-suggestion list as a LazyColumn built from the view model's
 * recommendStateList. Entries of type 1 become show rows with a poster and tags, entries of type 2
 * become keyword rows, and any other type renders nothing. Both row kinds color matched text red
 * and send exposure events from a LaunchedEffect. A tap goes to onKeyClick, which fills the field
 * and searches, or to onPlayClick, which opens the play detail screen, and each sends a click
 * event from a coroutine. SearchByKey owns the list state, and the shared exposeList stops show
 * rows from reporting exposure twice for one oneId.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldState

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.search.SearchResult
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import app.res.Color2
import app.res.DrawableRes2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * Keyword suggestion row: a search icon, the suggestion text with red highlights, an optional type
 * badge and a trailing arrow; tapping it searches for the item's title.
 */
@Composable
private fun ItemSearchKey(
    model: SearchRecommendViewModel,
    textState: TextFieldState,
    item: SearchResult,
    keyword: String,
    index: Int,
    isDark: Boolean,
) {
    //埋点曝光
    LaunchedEffect(item) {
        // Keyed on item with no dedupe list, so exposure is sent again whenever the row re-enters
        // composition or receives a new item; sug_content falls back to the title when word is
        // null or empty.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        OneTrackAnalytics.track("search_sug_expose", mutableMapOf<String, Any?>(
            "page" to pageInfo?.get("page"),
            "from_page" to pageInfo?.get("from_page"),
            "content" to textState.text.toString(),
            "sug_content" to if (item.item.word.isNullOrEmpty()) item.item.title else item.item.word,
            "search_session" to SearchRecommendActivity.searchSession(),
            "item_position" to (index + 1)))
    }

    // May be null; onKeyClick only uses it through a safe call.
    val controller = LocalSoftwareKeyboardController.current

    val context = LocalContext.current

    // Converting dp to sp undoes the user's font scale, e.g. at fontScale 1.3, 16.dp.toSp() is
    // about 12.3sp, which still renders 16dp tall.
    val density = LocalDensity.current

    // Tracking coroutines launched from this scope are cancelled if the row leaves composition
    // before they finish.
    val scope = rememberCoroutineScope()

    Row(modifier = Modifier
        .fillMaxWidth()
        .height(48.dp)
        .padding(horizontal = 16.dp)
        .clickable(interactionSource = null, indication = null) {
            // The null interactionSource and indication make the whole row tappable with no
            // ripple.
            onKeyClick(item, model, textState, controller, scope, keyword, index)
        },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start) {
        //搜索icon
        Icon(
            painter = painterResource(id = DrawableRes2.ic_search_hint),
            contentDescription = "search",
            modifier = Modifier
                .size(30.dp)
                .padding(3.dp),
            tint = if (isDark) {
                Color.White.copy(alpha = 0.35f)
            } else {
                colorResource(id = Color2.color_0xB2000000)
            },
        )

        val highLightTerms = item.item.highLightTerms
        // A null title becomes an empty string, so the fallback branch appends nothing.
        val title = item.item.title ?: ""

        //搜索词文字
        val text = buildAnnotatedString {
            // Server highlight markup takes priority. For "a<B>bc</B>d": start=1, end=6, "a" is
            // appended, "bc" is appended and styled, offset becomes 10, no further <B> is found,
            // and "d" is appended, giving "abcd" with "bc" red. An opening tag with no closing tag
            // is appended literally.
            if (!highLightTerms.isNullOrEmpty()) {
                var offset = 0
                var start = highLightTerms.indexOf("<B>", 0)
                // Searching from start+3 requires the closing tag to come after the opening tag's
                // three characters.
                var end = highLightTerms.indexOf("</B>", start + 3)
                while (start != -1 && end != -1) {
                    if (start > offset) {
                        append(highLightTerms.substring(offset, start))
                    }
                    val highlight = highLightTerms.substring(start + 3, end)
                    append(highlight)
                    // The span covers exactly the characters just appended, i.e. [length -
                    // highlight.length, length).
                    addStyle(
                        SpanStyle(colorResource(id = Color2.color_0xFFFF002B)),
                        length - highlight.length,
                        length)
                    // Skips past the four-character closing tag.
                    offset = end + 4
                    start = highLightTerms.indexOf("<B>", offset)
                    end = highLightTerms.indexOf("</B>", start + 3)
                }
                if (offset < highLightTerms.length) {
                    append(highLightTerms.substring(offset))
                }
            } else {
                append(title)
                // This local index shadows the row-position parameter inside this block.
                var index = title.indexOf(keyword)
                // The isNotEmpty guard is needed: indexOf("") returns 0 and index + 0 never
                // advances, so an empty keyword would loop forever. Matching is case-sensitive and
                // non-overlapping, e.g. "abab" with "ab" styles [0,2) and [2,4).
                while (keyword.isNotEmpty() && index != -1) {
                    addStyle(
                        SpanStyle(color = colorResource(id = Color2.color_0xFFFF002B)),
                        index,
                        index + keyword.length)
                    index = title.indexOf(keyword, index + keyword.length)
                }
            }
        }
        Text(text = text,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = if (isDark) {
                Color.White.copy(alpha = 0.9f)
            } else {
                Color.Black
            },
            fontSize = with(density) { 16.dp.toSp() },
            lineHeight = with(density) { 21.dp.toSp() })

        // Only TAG and ACTOR get a bordered badge, showing the category label or the lead-actor
        // label; other word types show no badge.
        if (item.item.wordType == "TAG" || item.item.wordType == "ACTOR") {
            //类型标签文字
            Text(
                text = if (item.item.wordType == "TAG") "分类" else "主演",
                modifier = Modifier
                    .border(0.74.dp,
                        if (isDark) {
                            Color.White.copy(alpha = 0.3f)
                        } else {
                            colorResource(id = Color2.color_0x4D000000)
                        },
                        shape = RoundedCornerShape(4.dp))
                    .padding(horizontal = 4.dp, vertical = 1.dp),
                color = if (isDark) {
                    Color.White.copy(alpha = 0.4f)
                } else {
                    colorResource(id = Color2.color_0x66000000)
                },
                fontSize = with(density) { 11.dp.toSp() },
                lineHeight = with(density) { 14.dp.toSp() },
            )
        }
        // Takes the leftover width so the arrow icon sits at the row's end.
        Spacer(modifier = Modifier.weight(1f))
        Icon(
            painter = painterResource(id = DrawableRes2.ic_goahead_search_recommend),
            contentDescription = "search",
            modifier = Modifier.size(20.dp),
            tint = if (isDark) {
                Color.White.copy(alpha = 0.45f)
            } else {
                colorResource(id = Color2.color_0x4D000000)
            },
        )
    }
}

/**
 * Show suggestion row: an icon, a poster, a highlighted title over a tag line, and a play icon;
 * tapping it opens that show's detail screen.
 */
@Composable
private fun ItemSearchPlay(
    model: SearchRecommendViewModel,
    textState: TextFieldState,
    item: SearchResult,
    keyword: String,
    index: Int,
    exposeList: SnapshotStateList<String>,
    isDark: Boolean,
) {
    //埋点曝光
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs on each entry into composition. Checking exposeList limits
        // exposure to once per oneId while the list lives, even when the row scrolls away and
        // back.
        if (exposeList.contains(item.item.oneId)) {
            return@LaunchedEffect
        }
        // Recorded before tracking, so the next entry into composition returns early.
        exposeList.add(item.item.oneId)
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        // Computed once and merged into both events below.
        val trackParams = item.item.toTrackParams()
        OneTrackAnalytics.track("content_item_expose", mutableMapOf<String, Any?>(
            "page" to "search_process",
            "from_page" to pageInfo?.get("from_page"),
            "item_position" to (index + 1)).also {
            // putAll runs after the base keys are set, so any same-named key in the track params
            // replaces page, from_page or item_position.
            it.putAll(trackParams)
        })
        // Unlike the first event, this one takes page from the last page info rather than the
        // fixed "search_process".
        OneTrackAnalytics.track("search_sug_expose", mutableMapOf<String, Any?>(
            "page" to pageInfo?.get("page"),
            "from_page" to pageInfo?.get("from_page"),
            "item_position" to (index + 1),
            "content" to textState.text.toString(),
            "sug_content" to if (item.item.word.isNullOrEmpty()) item.item.title else item.item.word,
            "search_session" to SearchRecommendActivity.searchSession()).also {
            it.putAll(trackParams)
        })
    }

    val density = LocalDensity.current

    val context = LocalContext.current

    val scope = rememberCoroutineScope()

    Row(modifier = Modifier
        .fillMaxWidth()
        .height(66.dp)
        .padding(horizontal = 16.dp)
        .clickable(interactionSource = null, indication = null) {
            // The current field text is passed as keyword; onPlayClick stores it with model.insert
            // instead of the show title.
            onPlayClick(model, keyword, context, item, index, scope, textState)
        },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start) {
        //搜索icon
        Icon(
            painter = painterResource(id = DrawableRes2.ic_search_hint),
            contentDescription = "search",
            modifier = Modifier
                .size(30.dp)
                .padding(3.dp),
            tint = if (isDark) {
                Color.White.copy(alpha = 0.35f)
            } else {
                colorResource(id = Color2.color_0xB2000000)
            },
        )
        // The poster is decoded at 400x533 in RGB_565 (two bytes per pixel) and cropped into a
        // 39x52dp box. Both sizes share a 3:4 ratio, so Crop trims little.
        Spacer(modifier = Modifier.width(8.dp))
        //剧集海报
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(item.item.vertPoster)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .size(400, 533)
                .build(),
            contentDescription = "poster",
            modifier = Modifier
                .width(39.dp)
                .height(52.dp)
                .clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop)

        // weight(1f) gives the text column all the width left between the poster and the play
        // icon.
        Column(modifier = Modifier
            .weight(1f)
            .padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            //剧集标题
            val title = item.item.title ?: ""
            // Show rows have no server markup; they only highlight literal occurrences of the
            // typed keyword, like the keyword row's fallback.
            val text = buildAnnotatedString {
                append(title)
                var index = title.indexOf(keyword)
                while (keyword.isNotEmpty() && index != -1) {
                    addStyle(
                        SpanStyle(color = colorResource(id = Color2.color_0xFFFF002B)),
                        index,
                        index + keyword.length)
                    index = title.indexOf(keyword, index + keyword.length)
                }
            }
            Text(text = text,
                color = if (isDark) {
                    Color.White.copy(alpha = 0.9f)
                } else {
                    Color.Black
                },
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() })

            // A fixed gap between the title and tag lines.
            Spacer(modifier = Modifier.height(4.dp))

            //剧集标签
            val tags = item.item.shortPlayTag?.joinToString(" ") ?: ""
            // A null tag list yields empty text, but the Text stays in place, so the column layout
            // is unchanged.
            Text(text = tags,
                color = if (isDark) {
                    Color.White.copy(alpha = 0.4f)
                } else {
                    colorResource(id = Color2.color_0x66000000)
                },
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() })
        }

        // Trailing play icon, tinted the same way as the keyword row's arrow.
        Icon(
            painter = painterResource(id = DrawableRes2.ic_play_search_recommend),
            contentDescription = "search",
            modifier = Modifier.size(20.dp),
            tint = if (isDark) {
                Color.White.copy(alpha = 0.45f)
            } else {
                colorResource(id = Color2.color_0x4D000000)
            },
        )
    }
}

/**
 * Hosts the suggestion list and hides the soft keyboard when the user starts scrolling it.
 */
@Composable
fun SearchByKey(
    viewModel: SearchRecommendViewModel,
    searchTextState: TextFieldState,
    exposeList: SnapshotStateList<String>,
    isDark: Boolean = false
) {
    // Shared by the scroll-watching effect and the LazyColumn; without it, scrolling could not be
    // observed.
    val listState = rememberLazyListState()

    val controller = LocalSoftwareKeyboardController.current

    //列表开始滚动时收起软键盘
    LaunchedEffect(listState) {
        // distinctUntilChanged plus filter { it } fires hide only on each false-to-true change of
        // isScrollInProgress, once per scroll start, not on every frame.
        snapshotFlow {
            listState.isScrollInProgress
        }.distinctUntilChanged()
            .filter { it }
            .collect { controller?.hide() }
    }

    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        // Fills the column with one row per entry in recommendStateList.
        buildSearchList(viewModel, searchTextState, exposeList, isDark, this)
    }
}

/**
 * Handles a keyword tap. The title (empty if null) is passed to model.insert, replaces the whole
 * field text and is passed to model.search, then the keyboard is hidden and a click event is sent.
 * keyword is the field text captured when the row was composed.
 */
fun onKeyClick(
    item: SearchResult,
    model: SearchRecommendViewModel,
    textState: TextFieldState,
    controller: SoftwareKeyboardController?,
    scope: CoroutineScope,
    keyword: String,
    index: Int
) {
    item.run {
        val title = item.item.title ?: ""
        model.insert(title)
        textState.edit {
            // Replacing [0, length) overwrites whatever the user typed with the chosen title.
            replace(0, length, title)
        }
        model.search(title)
        controller?.hide()
        // Read at tap time, before the coroutine starts, so the event carries the page info
        // current at the moment of the click.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        scope.launch {
            OneTrackAnalytics.track("search_sug_click", mutableMapOf<String, Any?>(
                "page" to pageInfo?.get("page"),
                "from_page" to pageInfo?.get("from_page"),
                "content" to keyword,
                "sug_content" to if (item.item.word.isNullOrEmpty()) item.item.title else item.item.word,
                "search_session" to SearchRecommendActivity.searchSession(),
                "item_position" to (index + 1)))
        }
    }
}

/**
 * Handles a show tap: passes the typed keyword to model.insert, opens the play detail screen for
 * oneId, then sends a click event merged with the item's track params.
 */
fun onPlayClick(
    model: SearchRecommendViewModel,
    keyword: String,
    context: Context,
    item: SearchResult,
    index: Int,
    scope: CoroutineScope,
    textState: TextFieldState
) {
    item.run {
        model.insert(keyword)
        // The position is passed one-based, matching item_position in the analytics events.
        PlayDetailActivity.startPlayDetail(context, item.item.oneId,
            index + 1,
            traceId = item.item.traceId,
            traceKv = item.item.traceKv)

        val pageInfo = OneTrackAnalytics.lastPageInfo()
        scope.launch {
            // content is read from textState at click time, whereas the exposure events read it at
            // composition time.
            OneTrackAnalytics.track("search_sug_click", mutableMapOf<String, Any?>(
                "page" to pageInfo?.get("page"),
                "from_page" to pageInfo?.get("from_page"),
                "item_position" to (index + 1),
                "content" to textState.text.toString(),
                "sug_content" to if (item.item.word.isNullOrEmpty()) item.item.title else item.item.word,
                "search_session" to SearchRecommendActivity.searchSession()).also {
                it.putAll(item.item.toTrackParams())
            })
        }
    }
}

/**
 * Adds one lazy item per entry in recommendStateList. Type 1 becomes a show row, type 2 a keyword
 * row, and other types an empty item; the keyword is the field's current text.
 */
fun buildSearchList(
    model: SearchRecommendViewModel,
    textState: TextFieldState,
    exposeList: SnapshotStateList<String>,
    isDark: Boolean,
    lazyColumn: LazyListScope
) {
    lazyColumn.apply {
        // Keys come from itemKey, so each key carries both oneId and position.
        items(count = model.recommendStateList.size, key = { itemKey(model, it) }) { i ->
            val item = model.recommendStateList[i]
            if (item.type == 1) {
                ItemSearchPlay(model, textState, item, textState.text.toString(), i, exposeList, isDark)
            } else if (item.type == 2) {
                ItemSearchKey(model, textState, item, textState.text.toString(), i, isDark)
            }
        }
    }
}

/**
 * Builds keys like "x_3" for oneId "x" at position 3; the position suffix keeps keys distinct when
 * the same oneId appears more than once, which LazyColumn requires.
 */
fun itemKey(model: SearchRecommendViewModel, i: Int): Any {
    return "${model.recommendStateList[i].item.oneId}_$i"
}
