package com.torrerex.storyline.biz_mainpage.trending.backgroundplay

import android.content.Context
import android.os.Bundle
import app.collect.CollectAndHistoryManager
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.toBundle
import com.torrerex.dependencies.track.toMap
import com.torrerex.storyline.base_data.video.entity.ShortVideoEpisodeVOEntity
import com.torrerex.storyline.base_data.video.entity.toTrackParams
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.QueuePlayerCache
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.LinkedHashMap

/**
 * Singleton tracker holding the current background player, its metadata and callbacks.
 *
 * Playback progress is persisted to MMKV so it can be reported and recorded later.
 */
object PlaybackTracker {

    /** Listener notified after playback has been synced into this tracker. */
    var release: ReleaseListener? = null

    /** Playback callback registered by the host. */
    var callback: PlaybackCallback? = null

    /** Player used for background playback. */
    var player: Player? = null
        private set

    /** Metadata for the currently playing item. */
    var title: String? = null
        private set
    var episodeLabel: String? = null
        private set
    var isReady: Boolean = false

    /** Episode metadata for OneTrack reporting during background playback. */
    private var episode: ShortVideoEpisodeVOEntity? = null

    /** Cached track params for reuse (e.g. reportProgress). */
    private var trackParams: Map<String, Any?>? = null

    /** Time of the last progress report in milliseconds. */
    private var lastTickTime: Long = 0L

    /**
     * Accumulated play duration in milliseconds.
     * Updated on each progress report while the player is playing.
     */
    private var watchedDuration: Long = 0L

    @Volatile
    var isFinished: Boolean = false

    private val kvStore: MMKV by lazy { createKvStore() }

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Save accumulated playback progress and the current play position.
     */
    fun reportProgress() {
        val player = player ?: return
        val now = System.currentTimeMillis()
        if (player.isPlaying) {
            if (lastTickTime != 0L) {
                // Time counts only while playing and only after a first tick; the first report
                // just sets the baseline. Example: ticks at 1000 and 4000 while playing add 3000
                // ms.
                watchedDuration += now - lastTickTime
            }
        }
        // Updated even when paused, so paused time is never counted by the next playing report.
        lastTickTime = now
        val durationMs = maxOf(watchedDuration, 0L)
        val params = LinkedHashMap<String, Any?>()
        trackParams?.let { params.putAll(it) }
        params["page"] = "detail"
        params["duration"] = durationMs
        // Read on the calling thread before launching, so the saved position matches this report.
        val position = player.currentPosition.toInt()
        scope.launch {
            CollectAndHistoryManager.savePlayHistory(episode?.oneId ?: "", episode?.playOrder ?: 1, position)
            // Stored under the event name so clearSavedState can send it as the same OneTrack
            // event later.
            kvStore.encode("content_item_video_background", params.toBundle())
            kvStore.encode("ontId", episode?.oneId ?: "")
            kvStore.encode("playOrder", episode?.playOrder ?: 1)
            kvStore.encode("currentPosition", position)
        }
    }

    /**
     * Single-process mode assumes only this process reads and writes this store.
     */
    private fun createKvStore(): MMKV = MMKV.mmkvWithID("playback_track_db", MMKV.SINGLE_PROCESS_MODE)

    /** Report any cached background play event and saved position, then clear them. */
    fun clearSavedState() {
        scope.launch {
            val saved = kvStore.decodeParcelable(
                "content_item_video_background", Bundle::class.java
            )
            if (saved != null) {
                val params = saved.toMap()
                OneTrackAnalytics.track("content_item_video_background", params)
                // Removed after tracking so the same saved event is not sent twice.
                kvStore.remove("content_item_video_background")
            }
            val ontId = kvStore.decodeString("ontId", "")
            val playOrder = kvStore.decodeInt("playOrder", 1)
            val rowPosition = kvStore.decodeInt("currentPosition", 0)
            // An empty id means nothing was saved, so no history fetch is made; the keys are still
            // removed.
            if (!ontId.isNullOrEmpty()) {
                CollectAndHistoryManager.savePlayHistory(ontId, playOrder, rowPosition)
            }
            kvStore.remove("ontId")
            kvStore.remove("playOrder")
            kvStore.remove("currentPosition")
        }
    }


    /** Resets state of the player and clears state and related values */
    fun reset() {
        player = null
        release = null
        callback = null
        watchedDuration = 0L
        lastTickTime = 0L
        // Runs asynchronously, so saved state may still exist briefly after reset returns.
        clearSavedState()

    }

    /** Bind the player and its metadata. */
    fun setPlayback(
        player: Player?,
        title: String?,
        subtitle: String?,
        episode: ShortVideoEpisodeVOEntity?
    ) {
        this.player = player
        this.title = title
        this.episodeLabel = subtitle
        this.episode = episode
        // Cached here so each progress report reuses the params instead of rebuilding them.
        trackParams = if (episode != null) episode.toTrackParams() else null
    }

    interface ReleaseListener {
        fun onRelease()
    }

    interface PlaybackCallback {
        fun onPlay()
        fun onPause()
        fun onStop()
    }

    /** Release the player, clear the cache and stop [PlayBackService] if it was started. */
    fun release(context: Context) {
        // Without a started service there is nothing to release, so the call does nothing.
        if (PlayBackService.isStartRequested()) {
            // Pause comes before release, and reset then drops the tracker's reference to the
            // released player.
            player?.pause()
            player?.release()
            reset()
            QueuePlayerCache.clear()
            // The service is stopped last, after the player and cache are cleared.
            PlayBackService.stop(context)
        }
    }
}
