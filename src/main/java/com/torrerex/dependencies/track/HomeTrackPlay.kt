/*
 * Tracks one homepage video play at a time, pairing a play event with a later over event.
 * startPlay records an elapsed-realtime start time and fills a shared parameter map; stopPlay
 * reads both, resets the start time and reports the duration. The two calls must alternate: a
 * second startPlay before stopPlay is ignored, and a stopPlay with no open play returns 0. Each
 * event is sent from a snapshot of the map, launched on TrackPlay.mDefaultScope.
 */
package com.torrerex.dependencies.track

import android.os.SystemClock
import kotlinx.coroutines.launch
import kotlin.math.max

object HomeTrackPlay {
    private var mPlayStartTime: Long = 0
    private val mVideoParams = mutableMapOf<String, Any?>()
    fun startPlay(
        traceId: String? = null,
        position: Int? = null,
        itemChapterLength: Int?,
        card_id: String,
        extra: Map<String, Any?>? = null
    ) {
        // A nonzero start time means a play is still open, so the first start and its parameters
        // are kept.
        if (mPlayStartTime > 0) {
            return
        }
        mPlayStartTime = SystemClock.elapsedRealtime()
        mVideoParams.clear()
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        mVideoParams["page"] = lastPageInfo?.get("page")
        // Stores the position one-based: null or 0 becomes 1, and 4 becomes 5.
        mVideoParams["item_position"] = (position ?: 0) + 1
        mVideoParams["card_id"] = card_id
        extra?.let {
            mVideoParams.putAll(it)
        }
        val videoParams = mVideoParams.toMap()
        // This key is added after the play event's copy is taken, so it reaches only the later
        // over event.
        itemChapterLength?.let { mVideoParams["item_chapter_length"] = it }
        TrackPlay.mDefaultScope.launch {
            OneTrackAnalytics.track("homepage_item_video_play", mutableMapOf<String, Any?>().apply {
                putAll(videoParams)
                traceId?.let {
                    put("trace_id", it)
                }
            })
        }
    }

    fun stopPlay(itemPercent: Int, exitSource: String = "other"): Long {
        val playStartTime = mPlayStartTime
        if (playStartTime <= 0) {
            return 0
        }
        // The start time is cleared before reporting, so a repeated stopPlay returns 0 and sends
        // nothing.
        mPlayStartTime = 0
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        // Clamped so the reported duration is never negative.
        val duration = max(0L, SystemClock.elapsedRealtime() - playStartTime)
        val videoParams = mVideoParams.toMap()
        TrackPlay.mDefaultScope.launch {
            OneTrackAnalytics.track("homepage_item_video_over", mutableMapOf<String, Any?>().apply {
                putAll(videoParams)
                put("duration", duration)
                put("item_percent", itemPercent)
                put("page", lastPageInfo?.get("page"))
                put("exit_source", exitSource)
            })
        }
        return duration
    }
}
