/*
 * Pairs the given player with a frame read from its video and passed through the service's
 * centerCropSquare, the same steps PreviewFrameLambda takes.
 */
package com.torrerex.storyline.biz_mainpage.trending.backgroundplay

import android.graphics.Bitmap
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.frame.VideoFrameExtractor
import kotlinx.coroutines.CoroutineScope

/**
 * Same frame extraction as [PreviewFrameLambda].
 */
class RefreshPreviewFrameLambda(
    private val player: Player,
    private val service: PlayBackService
) : suspend (CoroutineScope) -> Pair<Player, Bitmap?> {
    override suspend fun invoke(scope: CoroutineScope): Pair<Player, Bitmap?> {
        // The path is set on the shared extractor first, so getFrame reads this player's video.
        VideoFrameExtractor.setPath(player.uri.toString())
        val frame = VideoFrameExtractor.getFrame(0L)
        return player to service.centerCropSquare(frame)
    }
}
