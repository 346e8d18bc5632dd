/*
 * Keeps a synchronized, insertion-ordered list of at most three Player instances and evicts and
 * releases the head first. addPlayer appends and evicts when over the limit. reTop moves a cached
 * player to the tail so it is evicted last. removePlayer releases only an entry it actually
 * removed, while onlyRemovePlayer detaches without releasing and leaves cleanup to the caller;
 * clear releases every entry. All public methods lock the same object monitor, and eviction calls
 * removePlayer while already holding it, which works because JVM monitors are reentrant.
 */
package com.torrerex.storyline.biz_video

import com.blankj.utilcode.util.LogUtils

private const val TAG = "PlayerCache"

private const val MAX_SIZE = 3

object PlayerCache {
    /**
     * Duplicates are not rejected, so adding the same player twice fills two slots.
     */
    private val cache = mutableListOf<Player>()

    @Synchronized
    fun addPlayer(player: Player?) {
        player ?: return
        cache.add(player)
        // With MAX_SIZE 3, adding a fourth player evicts and releases cache[0], the player least
        // recently added or moved by reTop.
        if (cache.size > MAX_SIZE) {
            removePlayer(cache.first())
        }
        logCacheSize("After addPlayer($player)")
    }

    @Synchronized
    fun removePlayer(player: Player?) {
        player ?: return
        if (cache.remove(player)) {
            releaseSafely(player)
        }
        logCacheSize("After removePlayer($player)")
    }

    @Synchronized
    fun onlyRemovePlayer(player: Player?) {
        player ?: return
        // Nothing is released here, so the caller keeps ownership of a player that is still live.
        cache.remove(player)
        logCacheSize("After onlyRemovePlayer($player)")
    }

    @Synchronized
    fun clear() {
        cache.toList().forEach { releaseSafely(it) }
        cache.clear()
        logCacheSize("After clear()")
    }

    /**
     * 将某个 Player 移到缓存队列尾部，优先级最高
     * @param player 要移动到顶部的 Player
     */
    @Synchronized
    fun reTop(player: Player?) {
        player ?: return
        // 如果缓存中已包含该 Player，将其从列表中移除
        if (cache.remove(player)) {
            cache.add(player) // 将其添加到列表尾部，表示优先级最高，最后被淘汰
        }
        logCacheSize("After reTop($player)")
    }

    @Synchronized
    fun contains(player: Player?): Boolean {
        return cache.contains(player)
    }

    /**
     * Exceptions are logged and swallowed; if release throws, the listener resets after it are
     * skipped.
     */
    private fun releaseSafely(player: Player) {
        try {
            player.release()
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
    private fun logCacheSize(event: String) {
        LogUtils.iTag(TAG, "$event → Current cache size: ${cache.size}")
    }
}
