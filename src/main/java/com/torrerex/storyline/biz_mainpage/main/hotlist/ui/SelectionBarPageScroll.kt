/*
 * Captures a pager state and page index as a suspend function, so launching it animates the pager
 * to that page, suspending until the scroll ends.
 */
package com.torrerex.storyline.biz_mainpage.main.hotlist.ui

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// Animates the pager to the selected tab index
internal class SelectionBarPageScroll(
	private val selectedPagerState: PagerState,
	private val index: Int,
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		selectedPagerState.animateScrollToPage(index)
	}
}
