/*
 * Implements ICache by delegating URL mapping to Player.getCacheUrl, with no logic of its own.
 */
package com.torrerex.storyline.biz_video.cache.impl

import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.cache.ICache

class DefaultNetworkCache : ICache {
    override fun getCacheUrl(videoUrl: String): String {
        return Player.getCacheUrl(videoUrl)
    }
}
