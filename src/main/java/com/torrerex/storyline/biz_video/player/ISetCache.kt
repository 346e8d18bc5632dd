/*
 * Lets a player be given an ICache it can consult when resolving media sources.
 */
package com.torrerex.storyline.biz_video.player

import com.torrerex.storyline.biz_video.cache.ICache

interface ISetCache {
    /**配置缓存**/
    fun setCache(cache: ICache)
}
