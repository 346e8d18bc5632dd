/*
 * Extracts the frame at a position from the player's source URI through the shared extractor
 * object, setting its path before each request and sizing by 54 dp in pixels.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.graphics.Bitmap
import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.frame.VideoFrameExtractor

class VideoFrameLoader(private val player: Player, private val position: Long) {

    suspend fun load(): Bitmap? {
        VideoFrameExtractor.run {
            setPath(player.uri.toString())
            return getFrame(position, ConvertUtils.dp2px(54F))
        }
    }
}
