/*
 * Holds a size-capped set of Player instances keyed by string and releases whichever one was least
 * recently used once the cap is passed. Every public method synchronizes on the object. Eviction,
 * clear and removePlayer release the player. onlyRemovePlayer only drops the key, so the caller
 * keeps the player and is responsible for releasing it.
 */
package com.torrerex.storyline.biz_video

import com.blankj.utilcode.util.LogUtils
import app.device.AppHelper

/**
 * QueuePlayerCache：缓存最近使用的播放器，便于快速切换视频
 * 最多缓存四个（或三个），超出时释放最久未使用的
 */
object QueuePlayerCache {
    private val TAG = "QueuePlayerCache"
    /**
     * Read once, when the object is first used: 4 on higher devices, otherwise 3.
     */
    private val MAX_SIZE = if (AppHelper.isHigherDevice()) 4 else 3


    /**
     * The third argument turns on access order, so each get or put moves that key to the end and
     * keys.first() is the least recently used entry. This means getPlayer also refreshes an
     * entry's recency.
     */
    private val cache = LinkedHashMap<String, Player>(10, 0.75f, true)

    @Synchronized
    private fun logCacheSize(event: String) {
        LogUtils.iTag(TAG, "$event → Current cache size: ${cache.size}")
    }

    /**
     * Any exception is logged and not rethrown, so eviction and clear go on with the remaining
     * entries.
     */
    private fun releaseSafely(player: Player) {
        try {
            player.release()
            // 重置所有监听器
            player.setOnPreparedListener(null)
            player.setOnInfoListener(null)
            player.setOnErrorListener(null)
            player.setOnCompletionListener(null)
            player.setOnSeekCompleteListener(null)
            player.setOnBufferingUpdateListener(null)
            player.setOnVideoSizeChangedListener(null)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.eTag(TAG, "Error releasing player", e)
        }
    }

    @Synchronized
    fun addPlayer(key: String, player: Player) {
        val existing = cache[key]
        if (existing != null && existing != player) {
            releaseSafely(existing)
        }
        cache[key] = player
        // One insert adds at most one entry, so a single eviction restores the cap. For example,
        // with a cap of 3 and keys a, b, c, adding d evicts a, or b if a was read after b was
        // added.
        if (cache.size > MAX_SIZE) {
            val oldestKey = cache.keys.first()
            removePlayer(oldestKey)
        }
        logCacheSize("After addPlayer($key) : ${cache.keys.toTypedArray().contentToString()}")
    }

    @Synchronized
    fun clear() {
        // Releases from a snapshot list rather than walking the map's live values view.
        val players = cache.values.toList()
        players.forEach { releaseSafely(it) }
        cache.clear()
        logCacheSize("After clear()")
    }

    @Synchronized
    fun getPlayer(key: String): Player? = cache[key]

    /**
     * 仅移除 而不释放
     */
    @Synchronized
    fun onlyRemovePlayer(key: String) {
        cache.remove(key) // 无论 player 是什么，只移除 key
        logCacheSize("After onlyRemovePlayer($key), MAX_SIZE= $MAX_SIZE")
    }

    /**
     * 仅当缓存中的 player 与调用者持有的实例一致时才释放，
     * 防止快速切换等场景下旧逻辑误伤已经替换到缓存中的新 player。
     */
    @Synchronized
    fun removePlayer(key: String, expected: Player? = null): Player? {
        val player = cache[key] ?: return null
        // This is an identity check, so an equal but different instance stored under the key stays
        // cached and is not released.
        if (expected != null && player !== expected) {
            logCacheSize("removePlayer($key) skipped: cached player is not the caller's")
            return null
        }
        cache.remove(key)
        releaseSafely(player)
        logCacheSize("After removePlayer($key), MAX_SIZE= $MAX_SIZE")
        return player
    }
}
