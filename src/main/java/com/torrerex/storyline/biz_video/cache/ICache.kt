package com.torrerex.storyline.biz_video.cache

/**
 * 缓存类型
 */
interface ICache {
    /**
     * 获取视频缓存URL
     * @param videoUrl 视频源URL
     * @return 视频缓存URL
     */
    fun getCacheUrl(videoUrl: String): String
}
