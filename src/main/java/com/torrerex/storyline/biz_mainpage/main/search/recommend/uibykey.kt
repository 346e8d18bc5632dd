/*
 * Shows search suggestions for the current query as a scrolling list and asks
 * SearchRecommendViewModel for fresh suggestions whenever the query text changes. Each entry in
 * recommendStateList is drawn according to its type field: type 1 is a row with a poster and tags
 * that opens the play detail screen, type 2 is a plain text row that opens the search results
 * screen, and any other type draws nothing. Both kinds of row call viewModel.insert before they
 * navigate, and both paint every occurrence of the query inside the title in red.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import android.content.Context
import android.os.Bundle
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.search.SearchResult
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.main.search.result.SearchResultActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity

@Composable
fun SearchByKey(viewModel: SearchRecommendViewModel, searchTextState: TextFieldState) {
    // The effect is keyed on the text, so each distinct query value cancels the previous effect
    // coroutine and starts a new requestSearch call.
    LaunchedEffect(key1 = searchTextState.text) {
        viewModel.requestSearch(searchTextState.text.toString())
    }
    LazyColumn(Modifier.fillMaxSize()) {
        // The list is read by index on every recomposition. Its size sets the item count, and the
        // items have no stable keys.
        items(viewModel.recommendStateList.size) {
            // An entry whose type is neither 1 nor 2 still takes up a list slot, but the slot is
            // empty.
            if (viewModel.recommendStateList[it].type == 1) {
                ItemSearchPlay(
                    viewModel,
                    item = viewModel.recommendStateList[it],
                    searchTextState.text.toString()
                )
            } else if (viewModel.recommendStateList[it].type == 2) {
                ItemSearchKey(
                    viewModel,
                    item = viewModel.recommendStateList[it],
                    searchTextState.text.toString()
                )
            }
        }
    }
}

/**
 * These colours are declared once at file level so both row composables can share them.
 */
private val Color_0x4D000000 = Color(0x4D000000)

private val Color_0xFFFF002B = Color(0xFFFF002B)

private val Color_0x66000000 = Color(0x66000000)


@Composable
private fun ItemSearchPlay(viewModel: SearchRecommendViewModel, item: SearchResult, key: String) {
    val density = LocalDensity.current
    val context = LocalContext.current
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(66.dp)
        .padding(horizontal = 16.dp, vertical = 0.dp)
        .clickable {
            // This records the typed query, not the item title. ItemSearchKey does the opposite
            // and records the title.
            viewModel.insert(key)
            PlayDetailActivity.startActivity(
                context,
                Bundle().apply {
                    // A null id becomes 0L. oneId is passed unchanged, so the extra may hold null.
                    putLong("media_playlet_id", item.item.id ?: 0L)
                    putString("media_one_id", item.item.oneId)
                })
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(id = R.drawable.ic_search_mainpage),
            contentDescription = "search",
            tint = Color_0x4D000000
        )
        Spacer(modifier = Modifier.width(8.dp))
        AsyncImage(
            model = item.item.vertPoster, "poster", modifier = Modifier
                .width(39.dp)
                .height(52.dp)
                .clip(RoundedCornerShape(4.dp)), contentScale = ContentScale.Crop
        )
        Column(
            Modifier
                .weight(1f)
                .padding(horizontal = 8.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null title is treated as empty, which yields no text and no highlight.
            val originalText = item.item.title ?: ""
            val annotatedString = buildAnnotatedString {
                append(originalText)

                // 查找并标记所有匹配的关键词
                var startIndex = if (key.isEmpty()) -1 else originalText.indexOf(key)
                // An empty key is excluded above because indexOf("") returns 0, and stepping
                // forward by a length of 0 would never end. The search restarts at start plus key
                // length, so matches never overlap. For example, "abcab" with key "ab" styles
                // [0,2) and [3,5), while "aaa" with "aa" styles only [0,2). Matching is
                // case-sensitive.
                while (startIndex != -1) {
                    addStyle(
                        style = SpanStyle(
                            color = Color_0xFFFF002B
                        ), start = startIndex, end = startIndex + key.length
                    )

                    startIndex = originalText.indexOf(key, startIndex + key.length)
                }
            }


            Text(
                annotatedString,
                color = Color.Black,
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() }
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The tags are joined with spaces. A null list shows "None", while an empty list shows
            // an empty line.
            Text(
                item.item.shortPlayTag?.joinToString(separator = " ") ?: "None",
                color = Color_0x66000000,
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() }
            )
        }
        // The trailing icon only decorates the row. Taps are handled by the clickable modifier on
        // the whole row.
        Icon(
            modifier = Modifier.size(20.dp),
            painter = painterResource(id = R.drawable.ic_play_search_recommend),
            contentDescription = "search",
            tint = Color_0x4D000000
        )
    }
}

@Composable
private fun ItemSearchKey(viewModel: SearchRecommendViewModel, item: SearchResult, key: String) {
    val context = LocalContext.current
    val density = LocalDensity.current
    Row(modifier = Modifier
        .fillMaxWidth()
        .height(48.dp)
        .padding(horizontal = 16.dp, vertical = 0.dp)
        .clickable {
            // When the title is null, an empty string is both recorded and passed to the results
            // screen.
            viewModel.insert(item.item.title ?: "")
            SearchResultActivity.startActivity(context, item.item.title ?: "")
        },
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(id = R.drawable.ic_search_mainpage),
            contentDescription = "search",
            tint = Color(0x4D000000)
        )
        val originalText = item.item.title ?: ""
        val annotatedString = buildAnnotatedString {
            append(originalText)

            // 查找并标记所有匹配的关键词
            var startIndex = if (key.isEmpty()) -1 else originalText.indexOf(key)
            // This uses the same non-overlapping, case-sensitive highlight loop as ItemSearchPlay,
            // including the guard against an empty key.
            while (startIndex != -1) {
                addStyle(
                    style = SpanStyle(
                        color = Color_0xFFFF002B
                    ), start = startIndex, end = startIndex + key.length
                )

                startIndex = originalText.indexOf(key, startIndex + key.length)
            }
        }

        // weight(1f) gives the text all the width left between the two icons, which keeps the
        // trailing icon at the end of the row.
        Text(
            annotatedString,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp, vertical = 0.dp),
            color = Color.Black,
            fontSize = with(density) { 16.dp.toSp() },
            lineHeight = with(density) { 21.dp.toSp() }
        )
        Icon(
            modifier = Modifier.size(20.dp),
            painter = painterResource(id = R.drawable.ic_goahead_search_recommend),
            contentDescription = "search",
            tint = Color_0x4D000000
        )
    }
}
