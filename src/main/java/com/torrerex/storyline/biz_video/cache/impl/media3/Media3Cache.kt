/*
 * Implements ICache by returning the given video URL as is, the same result NoCache gives.
 */
package com.torrerex.storyline.biz_video.cache.impl.media3

import com.torrerex.storyline.biz_video.cache.ICache

/**
 * androidx.media3:media3-exoplayer缓存 的实现
 */
class Media3Cache: ICache {
    override fun getCacheUrl(videoUrl: String): String {
        //TODO: media3的缓存
        return videoUrl
    }
}
