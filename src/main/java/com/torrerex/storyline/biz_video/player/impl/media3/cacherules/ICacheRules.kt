/*
 * Supplies a Media3 SimpleCache together with one Long value for callers.
 */
package com.torrerex.storyline.biz_video.player.impl.media3.cacherules

import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.SimpleCache

@UnstableApi
interface ICacheRules {



    fun getCache():SimpleCache


    fun getValue(): Long
}
