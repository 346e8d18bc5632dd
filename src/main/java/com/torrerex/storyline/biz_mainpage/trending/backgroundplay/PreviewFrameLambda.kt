package com.torrerex.storyline.biz_mainpage.trending.backgroundplay

import android.graphics.Bitmap
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.frame.VideoFrameExtractor
import kotlinx.coroutines.CoroutineScope

/**
 * Extracts a preview frame from the player's video and pairs it with the player.
 */
class PreviewFrameLambda(
    private val player: Player,
    private val service: PlayBackService
) : suspend (CoroutineScope) -> Pair<Player, Bitmap?> {
    override suspend fun invoke(scope: CoroutineScope): Pair<Player, Bitmap?> {
        // The extractor's source is a shared static path, so it must be set to this player's uri
        // before the frame is taken.
        VideoFrameExtractor.setPath(player.uri.toString())
        val frame = VideoFrameExtractor.getFrame(0L)
        return player to service.centerCropSquare(frame)
    }
}
