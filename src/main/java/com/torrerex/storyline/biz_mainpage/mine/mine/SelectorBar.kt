/*
 * Draws a two-tab selector bound to a pager. Each title reads selectPagerState.currentPage to pick
 * its color, weight and underline, and a tap passes the scope, pager state and tab index to
 * selectorBarTabClick. Reading currentPage during composition makes the bar recompose when the
 * page changes.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tab index equals pager page, so index 0 shows as selected when currentPage is 0.
 */
private val tabs: List<String> =
    listOf("追剧", "历史")

/**
 * Alpha 0xCC is 204/255, so unselected titles are black at about 80% opacity.
 */
private val dimmedBlack = Color(0xCC000000)
private val redColor = Color(0xFFFF002B)

private fun userActionBarLogin(
    scope: CoroutineScope,
    loginLoading: MutableState<Boolean>,
    context: Context
) {
    // launch returns at once, so the caller continues while userActionLoginCoroutine runs with
    // loginLoading and context.
    scope.launch {
        userActionLoginCoroutine(loginLoading, context)
    }
}

@Composable
fun SelectorBar(
    selectPagerState: PagerState
) {
    val density = LocalDensity.current
    // The scope is cancelled when SelectorBar leaves composition, which also cancels coroutines
    // started by tab clicks.
    val coroutineScope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(45.dp)
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Modifier order matters here. Taps on the top 12dp padding, which sits before clickable,
        // do nothing. The horizontal 12dp padding comes after clickable and widens each touch
        // target.
        tabs.forEachIndexed { index, title ->
            Column(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .fillMaxHeight()
                    .clickable {
                        selectorBarTabClick(
                            coroutineScope,
                            selectPagerState,
                            index
                        )
                    }
                    .padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // toSp divides by fontScale, so the text stays 16dp tall. At fontScale 1.3, 16.dp
                // becomes about 12.3sp.
                Text(
                    text = title,
                    modifier = Modifier.height(21.dp),
                    color = if (index == selectPagerState.currentPage) Color.Black else dimmedBlack,
                    fontSize = with(density) { 16.dp.toSp() },
                    fontWeight =
                        if (index == selectPagerState.currentPage) FontWeight.Bold else FontWeight.Normal,
                    lineHeight = with(density) { 21.dp.toSp() }
                )

                // Only the current tab gets the 30×2dp red bar, placed 2dp below its title.
                if (index == selectPagerState.currentPage) {
                    Box(
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .width(30.dp)
                            .height(2.dp)
                            .background(redColor, RoundedCornerShape(1.dp))
                    )
                }
            }
        }
    }
}
