/*
 * Extracts one frame at the given time from the player's source through VideoFrameExtractor, sized
 * by 54dp converted to pixels.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.graphics.Bitmap
import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.frame.VideoFrameExtractor
import kotlinx.coroutines.CoroutineScope

class VideoFrameLoadTask(private val player: Player, private val time: Long) : suspend (CoroutineScope) -> Bitmap? {

    override suspend fun invoke(scope: CoroutineScope): Bitmap? {
        // The path is set on the extractor before getFrame reads from it.
        VideoFrameExtractor.setPath(player.uri.toString())
        return VideoFrameExtractor.getFrame(time, ConvertUtils.dp2px(54f))
    }


}
