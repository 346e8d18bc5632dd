/*
 * Sizes a video so it covers the whole container, matching one axis and overflowing the other.
 */
package com.torrerex.storyline.biz_video.attach

import com.torrerex.storyline.biz_video.Player

/**
 * 画中画attach模式
 */
class PipAttachMode : Player.AttachMode {
    override fun getSize(
        size: IntArray,
        containerWidth: Int,
        containerHeight: Int,
        videoWidth: Int,
        videoHeight: Int
    ) {
        val containerRatio = containerWidth.toFloat() / containerHeight
        val videoRatio = videoWidth.toFloat() / videoHeight
        // Equal ratios take this branch and match the container exactly. For example, a 400x300
        // container (1.33) with a 1920x1080 video (1.78) gives 533x300.
        if (videoRatio >= containerRatio) {
            // 视频比容器更宽，以容器高为基准
            size[0] = (containerHeight / (videoHeight.toFloat() / videoWidth)).toInt()
            size[1] = containerHeight
        } else if (videoRatio < containerRatio) {
            // 视频比容器更窄，以容器宽为基准
            size[0] = containerWidth
            size[1] = (containerWidth / videoRatio).toInt()
        }
    }
}
