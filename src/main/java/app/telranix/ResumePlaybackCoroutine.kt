/*
 * Uses one awaitPlaying result for two separate checks. The first, run only while the background
 * playback service is off, pauses or reports play start, clears the adapter's player and restores
 * progress. The second, independent of that service, either refreshes the widget or tears down the
 * current holder.
 */
package app.telranix

import trending.view.DisplayModeSetting
import com.torrerex.dependencies.track.TrackPlay
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.ktx.awaitPlaying
import com.torrerex.storyline.widget.MyWidgetProvider

/**
 * 挂起等待播放就绪：
 * 就绪且后台播放服务未运行时 -> 根据画中画/页面状态决定暂停或上报播放埋点 -> 清理 Player -> progress 不为空则 seekTo 并刷新进度 UI
 * 未就绪时，若当前剧集不是 payStatus == 2，则暂停、释放播放器并展示网络错误；就绪时按当前剧集序号刷新小组件
 */
suspend fun resumePlaybackCoroutine(player: Player, adapter: VideoDetailAdapter, progress: Int?, currentId: String) {
    val playing = player.awaitPlaying()
    if (playing && !PlayBackService.isRunning) {
        // With neither picture-in-picture running nor the page visible, playback is paused;
        // otherwise a play start is reported.
        if (!PipService.isRunning && !adapter.isPageVisible()) {
            adapter.currentHolder?.currentPlayer?.pause()
        } else {
            TrackPlay.startPlay(
                adapter.viewModel.currentDramaIndex > 0,
                PipService.isRunning,
                adapter.playState == 0 || adapter.playState == 8,
                DisplayModeSetting.getSavedMode().key
            )
        }
        adapter.setPlayer(null)
        // A null progress leaves the player at its current position and the controller UI
        // untouched.
        if (progress != null) {
            player.seekTo(progress)
            adapter.currentHolder?.controllerView?.updateProgressFromPosition(progress)
        }
    }

    if (!playing) {
        val preEpisode = adapter.currentHolder?.episode
        if (preEpisode == null || preEpisode.payStatus != 2) {
            adapter.currentHolder?.currentPlayer?.pause()
            adapter.currentHolder?.releasePlayer()
            adapter.currentHolder?.showNetworkError()
        }
    } else {
        // Falls back to order 1 when there is no current holder or episode.
        val order = adapter.currentHolder?.episode?.playOrder ?: run {
            1
        }
        MyWidgetProvider.Companion.queryByIdInBackground(currentId, order)
    }
}
