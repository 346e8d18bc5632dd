/*
 * Click callback for one actor grid cell. It records click analytics in a coroutine and opens the
 * play detail screen for the video.
 */
package com.torrerex.storyline.biz_mainpage.main.actor

import android.content.Context
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.RecommendShortVideoVO
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ContentClickHandler(
    private val scope: CoroutineScope,
    private val context: Context,
    private val video: RecommendShortVideoVO,
    private val index: Int
) : () -> Unit {
    override fun invoke(): Unit = onItemClick()
    private fun onItemClick() {
        // Read on the clicking thread before launch, so the tracked from_page does not depend on
        // when the coroutine runs.
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        scope.launch {
            ContentClickTrackAction(video = video, pageInfo = pageInfo, index = index).track()
        }
        // Starts without waiting for tracking; the position is one-based, so index 0 opens as
        // position 1.
        PlayDetailActivity.startPlayDetail(
            context = context,
            oneId = video.oneId,
            position = index + 1
        )
    }
}
