/*
 * Tracks one video playback session at a time and reports prepare, play, over and failed events
 * through OneTrackAnalytics. prepare stores the video params and a start stamp, startPlay opens
 * the timed session and sends the play event once per prepare, playOrPause adds up paused time,
 * and stopPlay or calculatePipParams turn elapsed time minus pauses into a watched duration. Every
 * caller shares the singleton's fields. Each event map is built in a coroutine launched with
 * Dispatchers.Main.immediate, and mVideoParams is merged near the end, so its keys overwrite
 * same-named ones set earlier.
 */
package com.torrerex.dependencies.track

import config.RemoteConfig
import android.os.SystemClock
import app.device.AppHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TrackPlay {
    /**
     * Elapsed-realtime stamp of the last prepare. startPlay reads it and zeroes it, so only the
     * first play after a prepare reports a nonzero start delay.
     */
    private var mPrepareStartTime: Long = 0
    /**
     * Zero means no open session, and calculatePipParams and stopPlay return early.
     */
    private var mPlayStartTime: Long = 0
    /**
     * Moment the current pause began, or 0 when no pause is recorded.
     */
    private var mPauseStartTime: Long = 0
    private var mIsPlaying = false
    private var mPauseAllLength: Long = 0
    /**
     * Set by startPlay and cleared by prepare, so the play event goes out at most once per
     * prepare.
     */
    private var mHasReportedPlay = false
    private var mVideoParams: Map<String, Any?>? = null

    internal val mDefaultScope = CoroutineScope(Dispatchers.Default)
    /**
     * Read only by prepare and startPlay; stopPlay and calculatePipParams take fromSource as an
     * argument instead.
     */
    private var mFromSource = "active_trigger"


    fun updateSource(source: String) {
        mFromSource = source
    }

    /**
     * Builds over-style params without ending the session and resets nothing, and a pause still
     * open is not subtracted. For example, with play started at 10000, a pause open since 15000,
     * now 20000 and mPauseAllLength 0, the duration is 10000.
     */
    fun calculatePipParams(resolution: String, playSpeed: Float, itemChapterLength: Int, itemPercent: Int, fromSource: String, isRenew: Boolean? = null, isHdr: Boolean = false, isFullScreen: Boolean = false): Map<String, Any?>? {
        if (mPlayStartTime <= 0) return null
        val playDuration = SystemClock.elapsedRealtime() - mPlayStartTime - mPauseAllLength
        val pageInfo = OneTrackAnalytics.lastPageInfo()

        val params = mutableMapOf<String, Any?>(
            "duration" to playDuration,
            "resolution" to resolution
        )

        // HD_play is added only when the remote config has the hdr_switch key and the device is
        // not low end.
        if (RemoteConfig.getConfigMap().containsKey("hdr_switch") && !AppHelper.isLowEndDevice()) {
            params["HD_play"] = isHdr
        }

        params.putAll(
            mapOf(
                "play_speed" to playSpeed.toString(),
                "item_chapter_length" to (itemChapterLength),
                "item_percent" to (itemPercent),
                "page" to pageInfo?.get("page"),
                "from_page" to pageInfo?.get("from_page"),
                "from_source" to fromSource,
                "is_full_screen" to isFullScreen,
                "is_in_pip_mode" to true,
                )
        )

        if (isRenew != null) params["is_renew"] = isRenew
        mVideoParams?.let { params.putAll(it) }
        // Removing after the merge also strips a traceKv supplied by mVideoParams.
        if (isRenew == true) params.remove("traceKv")

        return params
    }

    fun prepare(params: Map<String, Any?>?) {
        mVideoParams = params
        mHasReportedPlay = false
        mPrepareStartTime = SystemClock.elapsedRealtime()
        val pageInfo = OneTrackAnalytics.lastPageInfo()

        // pageInfo is captured before the launch, but mFromSource and mPrepareStartTime are read
        // when the coroutine runs, which is inline when already on the main thread.
        mDefaultScope.launch(Dispatchers.Main.immediate) {
            val map = mutableMapOf<String, Any?>(
                "page" to pageInfo?.get("page"),
                "from_page" to pageInfo?.get("from_page"),
                "from_source" to mFromSource,
                "prepare_start_time" to mPrepareStartTime,
            )

            mVideoParams?.let { map.putAll(it) }

            OneTrackAnalytics.track("content_item_video_prepare", map)
        }
    }

    fun startPlay(isRenew: Boolean? = null, pip: Boolean? = null, isFullScreen: Boolean = false, displayMode: String? = null) {
        mPauseStartTime = 0
        mPauseAllLength = 0
        mIsPlaying = true
        mPlayStartTime = SystemClock.elapsedRealtime()

        // Read and clear, so a later startPlay without a new prepare gets 0.
        val startTime = mPrepareStartTime; mPrepareStartTime = 0

        // The timing fields above are reset even when the play event was already sent, so duration
        // counting restarts without a second event.
        if (mHasReportedPlay) return

        val pageInfo = OneTrackAnalytics.lastPageInfo()

        mDefaultScope.launch(Dispatchers.Main.immediate) {
            val map = mutableMapOf<String, Any?>()
            // A zero stamp means no prepare since the last play, and 0 is reported instead of time
            // since boot.
            if (startTime == 0L) {
                map["play_start_time"] = 0L
            } else {
                // Measured when the coroutine runs. For example, prepared at 5000 and run at 5800
                // gives 800.
                map["play_start_time"] = SystemClock.elapsedRealtime() - startTime
            }
            map["page"] = pageInfo?.get("page")
            map["from_page"] = pageInfo?.get("from_page")
            map["from_source"] = mFromSource
            map["is_full_screen"] = isFullScreen

            if (isRenew != null) map["is_renew"] = isRenew
            if (pip != null) map["is_in_pip_mode"] = pip
            if (displayMode != null) map["video_display_mode"] = displayMode
            mVideoParams?.let { map.putAll(it) }
            if (isRenew == true) {
                map.remove("traceKv")
            }

            OneTrackAnalytics.track("content_item_video_play", map)
        }
        mHasReportedPlay = true
    }

    fun playOrPause(isPlaying: Boolean) {
        if (mIsPlaying && !isPlaying) {
            mPauseStartTime = SystemClock.elapsedRealtime()
            mIsPlaying = false
        } else if (!mIsPlaying && isPlaying) {
            // With no pause stamp, a resume request changes nothing, and mIsPlaying stays false.
            if (mPauseStartTime == 0L) return
            val pauseLength = SystemClock.elapsedRealtime() - mPauseStartTime
            // Clamped so a negative interval never shrinks the paused total.
            mPauseAllLength += maxOf(0L, pauseLength)
            mIsPlaying = true
        }
    }

    fun stopPlay(resolution: String, playSpeed: Float, itemChapterLength: Int, itemPercent: Int, fromSource: String, isRenew: Boolean? = null, pip: Boolean? = null, isHdr: Boolean = false, isFullScreen: Boolean = false, isOfflineStorage: Boolean = false, displayMode: String? = null): Long {
        if (mPlayStartTime <= 0) return 0

        // Stopping while paused counts the still-open pause up to now.
        if (!mIsPlaying && mPauseStartTime > 0) {
            mPauseAllLength += SystemClock.elapsedRealtime() - mPauseStartTime
        }

        val startTime = mPlayStartTime
        val pauseTime = mPauseAllLength
        // Clearing the start ends the session, so a second stopPlay returns 0 and sends nothing
        // until startPlay runs again.
        mPlayStartTime = 0
        mPauseAllLength = 0
        val pageInfo = OneTrackAnalytics.lastPageInfo()

        // For example, a start at 1000, now at 61000 and 20000 paused give 40000, which is both
        // reported and returned.
        val playDuration = maxOf(0L, SystemClock.elapsedRealtime() - startTime - pauseTime)

        mDefaultScope.launch(Dispatchers.Main.immediate) {
            val map = mutableMapOf<String, Any?>(
                "duration" to playDuration,
                "resolution" to resolution
            )

            if (RemoteConfig.getConfigMap().containsKey("hdr_switch") && !AppHelper.isLowEndDevice()) {
                map["HD_play"] = isHdr
            }

            map.putAll(mapOf(
                "play_speed" to playSpeed.toString(),
                "item_chapter_length" to (itemChapterLength),
                "item_percent" to (itemPercent),
                "page" to pageInfo?.get("page"),
                "from_page" to pageInfo?.get("from_page"),
                "from_source" to fromSource,
                "is_full_screen" to isFullScreen,
                "is_offline_storage" to isOfflineStorage
            ))

            if (isRenew != null) map["is_renew"] = isRenew
            if (pip != null) map["is_in_pip_mode"] = pip
            if (displayMode != null) map["video_display_mode"] = displayMode
            mVideoParams?.let { map.putAll(it) }
            if (isRenew == true) map.remove("traceKv")

            OneTrackAnalytics.track("content_item_video_over", map)
        }
        return playDuration
    }

    fun errorPlay(errCode: String, errMsg: String, resolution: String, isHdr: Boolean) {
        val pageInfo = OneTrackAnalytics.lastPageInfo()
        mDefaultScope.launch(Dispatchers.Main.immediate) {
            val map = mutableMapOf<String, Any?>(
                "err_code" to errCode,
                "err_msg" to errMsg,
                "resolution" to resolution
            )

            if (RemoteConfig.getConfigMap().containsKey("hdr_switch") && !AppHelper.isLowEndDevice()) {
                map["HD_play"] = isHdr
            }

            map.putAll(mapOf(
                "page" to pageInfo?.get("page"),
                "from_page" to pageInfo?.get("from_page"),
            ))

            mVideoParams?.let { map.putAll(it) }
            // The failed event always drops both trace keys, whatever the renew state.
            map.remove("traceKv"); map.remove("trace_id")
            OneTrackAnalytics.track("content_item_video_failed", map)
        }
    }

    fun getMDefaultScope(): CoroutineScope = mDefaultScope
    /**
     * If nothing has been reported since prepare, this delegates to startPlay, which sends the
     * play event. Otherwise it silently restarts timing. When the caller says the video is not
     * playing, a pause opens at once, so time until playOrPause(true) is left out of the duration.
     */
    fun reStartPlay(isPlaying: Boolean) {
        if (!mHasReportedPlay) {
            startPlay()
        } else {
            mPauseStartTime = 0
            mPauseAllLength = 0
            mIsPlaying = true
            mPlayStartTime = SystemClock.elapsedRealtime()
            mPrepareStartTime = 0
        }
        if (mIsPlaying && !isPlaying) {
            mPauseStartTime = SystemClock.elapsedRealtime()
            mIsPlaying = false
        }
    }
}
