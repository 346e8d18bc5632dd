/*
 * Computes the view size for a video in a container and writes the width and height into size[0]
 * and size[1]. In FILL mode, a portrait video covers the container and overflows one axis. Every
 * other case fits the video inside the container.
 */
package com.torrerex.storyline.biz_video.attach

import com.torrerex.storyline.biz_video.Player

/**
 * Attach模式
 */
class DefaultAttachMode(private val mode: VideoDisplayMode = VideoDisplayMode.FILL) :
    Player.AttachMode {
    /**
     * 视频适应容器
     *
     * @param size            贴视频后的视频尺寸
     * @param containerWidth  容器宽度
     * @param containerHeight 容器高度
     * @param videoWidth      视频宽度
     * @param videoHeight     视频高度
     */
    override fun getSize(
        size: IntArray,
        containerWidth: Int,
        containerHeight: Int,
        videoWidth: Int,
        videoHeight: Int
    ) {
        val containerRatio = containerWidth.toFloat() / containerHeight
        val videoRatio = videoWidth.toFloat() / videoHeight
        // Portrait FILL example: a 1080x2400 container (0.45) and a 1080x1920 video (0.5625) take
        // the first branch, giving 1350x2400, which is wider than the container.
        if (mode == VideoDisplayMode.FILL && videoWidth < videoHeight) {
            if (videoRatio > containerRatio) {
                size[0] = (containerHeight / (videoHeight.toFloat() / videoWidth)).toInt()
                size[1] = containerHeight
            } else {
                size[0] = containerWidth
                size[1] = (containerWidth / videoRatio).toInt()
            }
        } else {
            // media宽高比大于容器宽高比以容器宽度为基准
            if (containerRatio > videoRatio) {
                size[0] = (containerHeight / (videoHeight
                        .toFloat() / videoWidth)).toInt()
                size[1] = containerHeight
            } else {
                size[0] = containerWidth
                size[1] = (containerWidth / videoRatio).toInt()
            }
        }
    }
}
