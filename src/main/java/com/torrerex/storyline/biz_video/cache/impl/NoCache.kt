/*
 * Implements ICache by returning the given video URL unchanged, so no caching occurs.
 */
package com.torrerex.storyline.biz_video.cache.impl

import com.torrerex.storyline.biz_video.cache.ICache

/**
 * 不使用缓存的实现
 */
class NoCache: ICache {
    override fun getCacheUrl(videoUrl: String): String {
        return videoUrl
    }
}
