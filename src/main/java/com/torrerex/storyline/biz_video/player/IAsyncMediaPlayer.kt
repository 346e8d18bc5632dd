/*
 * Extends IMediaPlayer with callback-based getters for position, buffer, duration, URI, playing
 * state, speed, dimensions and resolutions, for players that report state asynchronously. The
 * inherited synchronous getters get deprecated default bodies that return fixed values (zero,
 * false, Uri.EMPTY, an empty string or an empty list). Implementers therefore need only supply the
 * callback variants. Callers that still use the sync getters receive those fixed values rather
 * than real player state.
 */
package com.torrerex.storyline.biz_video.player

import android.net.Uri

/**
 * IMediaPlayer alternative for async callbacks
 */
interface IAsyncMediaPlayer : IMediaPlayer {

    interface GetDurationCallback {
        fun onDuration(duration: Long)
    }

    interface GetCurrentPositionCallback {
        fun onCurrentPosition(currentPosition: Long)
    }

    interface GetCurrentBufferPositionCallback {
        fun onCurrentBufferPosition(currentPosition: Long)
    }

    interface GetCurrentResolutionCallback {
        fun onCurrentResolutionCallback(resolution: String)
    }

    interface GetSupportedResolutionsCallback {
        fun onSupportedResolutionsCallback(resolutions: List<String>)
    }

    interface GetPlaySpeedCallback {
        fun onPlaySpeedCallback(speed: Float)
    }

    interface GetUriCallback {
        fun onGetUriCallback(uri: Uri?)
    }

    interface GetIsPlayingCallback {
        fun onGetIsPlayingResult(isPlaying: Boolean)
    }

    interface GetVideoWidthAndHeightCallback {
        fun onVideoWidthAndHeightCallback(width: Int, height: Int)
    }

    /**
     * Each deprecated sync getter below has a fixed default body, so a subclass that overrides
     * none of them still compiles. Such a subclass reports 0 for position, buffer and duration
     * whatever the actual playback.
     */
    @Deprecated(
        message = "sync method",
        replaceWith = ReplaceWith("getCurrentPosition(callback: GetCurrentPositionCallback?)")
    )
    override fun getCurrentPosition(): Long {
        return 0
    }

    @Deprecated(
        message = "sync method",
        replaceWith = ReplaceWith("getCurrentBufferPosition(callback: GetCurrentBufferPositionCallback?)")
    )
    override fun getCurrentBufferPosition(): Long {
        return 0
    }

    @Deprecated(
        message = "sync method",
        replaceWith = ReplaceWith("getDuration(callback: GetDurationCallback?)")
    )
    override fun getDuration(): Long {
        return 0
    }

    /**
     * Returns the non-null Uri.EMPTY, which keeps the inherited non-null signature, while the
     * callback form may deliver null.
     */
    @Deprecated(
        message = "sync method",
        replaceWith = ReplaceWith("getUri(callback: GetUriCallback?)")
    )
    override fun getUri(): Uri {
        return Uri.EMPTY
    }

    /**
     * Always false, so a sync isPlaying check in shared code treats an async player as stopped
     * unless the implementer overrides it.
     */
    @Deprecated(
        message = "sync method",
        replaceWith = ReplaceWith("isPlaying(callback: GetIsPlayingCallback?)")
    )
    override fun isPlaying(): Boolean {
        return false
    }

    @Deprecated(
        message = "sync method",
        replaceWith = ReplaceWith("getPlaySpeed(callback: GetPlaySpeedCallback?)")
    )
    override fun getPlaySpeed(): Float {
        return 0f
    }

    /**
     * Height and width both point to the single getVideoWidthAndHeight callback, which delivers
     * the pair in one call.
     */
    @Deprecated(
        message = "sync method",
        replaceWith = ReplaceWith("getVideoWidthAndHeight(callback: GetVideoWidthAndHeightCallback?)")
    )
    override fun getVideoHeight(): Int {
        return 0
    }

    @Deprecated(
        message = "sync method",
        replaceWith = ReplaceWith("getVideoWidthAndHeight(callback: GetVideoWidthAndHeightCallback?)")
    )
    override fun getVideoWidth(): Int {
        return 0
    }

    /**
     * Resolution queries fall back to an empty string and an empty list.
     */
    @Deprecated(
        message = "sync method",
        replaceWith = ReplaceWith("getCurrentResolution(callback: GetCurrentResolutionCallback?)")
    )
    override fun getCurrentResolution(): String {
        return ""
    }

    @Deprecated(
        message = "sync method",
        replaceWith = ReplaceWith("getSupportedResolutions(callback: GetSupportedResolutionsCallback?)")
    )
    override fun getSupportedResolutions(): List<String> {
        return emptyList()
    }

    /**
     * Each callback-based getter is abstract, so an implementer must supply all nine.
     */
    fun getUri(callback: GetUriCallback?)
    fun isPlaying(callback: GetIsPlayingCallback?)
    fun getCurrentPosition(callback: GetCurrentPositionCallback?)
    fun getCurrentBufferPosition(callback: GetCurrentBufferPositionCallback?)
    fun getDuration(callback: GetDurationCallback?)
    fun getPlaySpeed(callback: GetPlaySpeedCallback?)
    fun getVideoWidthAndHeight(callback: GetVideoWidthAndHeightCallback?)
    fun getCurrentResolution(callback: GetCurrentResolutionCallback?)
    fun getSupportedResolutions(callback: GetSupportedResolutionsCallback?)
}
