/*
 * Adapts Android's MediaPlayer to the IMediaPlayer contract by forwarding control and query calls
 * to one owned MediaPlayer. Its callbacks are relayed to the listeners set here, with this wrapper
 * passed as the source. setDataSource resolves the source, swapping an http address for the
 * cache's address when a cache is set, so setCache must come before it. start only prepares
 * asynchronously; play begins output and belongs after the prepared callback. Resolution, ratio
 * and decoder choice are accepted but have no effect.
 */
package com.torrerex.storyline.biz_video.player.impl

import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface

import com.torrerex.storyline.biz_video.CodecUtils
import com.torrerex.storyline.biz_video.cache.ICache
import com.torrerex.storyline.biz_video.player.IDecoder
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.player.IOnlineMediaPlayer
import com.torrerex.storyline.biz_video.player.ISetSurface

class DefaultMediaPlayerImpl : IOnlineMediaPlayer, ISetSurface {
    /**
     * Created with the wrapper and never replaced; once release has run, the platform player can't
     * be reused, so playing again needs a new wrapper.
     */
    private val mMediaPlayer = MediaPlayer()
    /**
     * Holds the address given to the last setDataSource, even when playback reads from a cache
     * address; getUri falls back to Uri.EMPTY before any source is set.
     */
    private var mUri: Uri? = null

    override fun getSupportedResolutions(): List<String> {
        return listOf()
    }

    override fun getCurrentResolution(): String {
        return ""
    }

    override fun getCurrentPosition(): Long = mMediaPlayer.currentPosition.toLong()

    override fun getCurrentBufferPosition(): Long = currentPosition

    override fun getVideoWidth(): Int = mMediaPlayer.videoWidth

    override fun getVideoHeight(): Int = mMediaPlayer.videoHeight

    override fun getDuration(): Long = mMediaPlayer.duration.toLong()

    override fun getPlayWhenReady(): Boolean = false

    override fun isPlaying(): Boolean = mMediaPlayer.isPlaying

    override fun setSurface(surface: Surface) {
        mMediaPlayer.setSurface(surface)
    }

    override fun setDataSource(videoInfo: Map<String, Any>) {
        // Reads the address under the factory's key; the value may be of any type and is turned
        // into text by the string templates below.
        var value: Any? = videoInfo[DefaultMediaPlayerFactory.KEY_VIDEO_URL]
        mUri = Uri.parse("$value")
        val rawValue = "$value"
        // The prefix check also matches https; a null cache or a null cache answer leaves the
        // original address in place.
        if (rawValue.startsWith("http")) {
            value = mCache?.getCacheUrl(rawValue) ?: value
        }
        // The platform player accepts this only while idle, so it must come before start triggers
        // preparation.
        mMediaPlayer.setDataSource("$value")
    }

    override fun setLoop(isLoop: Boolean) {
        mMediaPlayer.isLooping = isLoop
    }

    override fun start() {
        // Prepares in the background; the prepared callback, relayed through mOnPreparedListener,
        // signals when play may be called.
        mMediaPlayer.prepareAsync()
    }

    override fun play() {
        // Valid once prepared, or from a paused or completed state.
        mMediaPlayer.start()
    }

    override fun pause() {
        mMediaPlayer.pause()
    }

    override fun release() {
        mMediaPlayer.release()
    }

    override fun seekTo(pos: Int) {
        mMediaPlayer.seekTo(pos)
    }

    override fun getPlaySpeed(): Float = mMediaPlayer.playbackParams.speed

    override fun setPlaySpeed(speed: Float) {
        // Copies the current params with only the speed changed and writes them back, so the other
        // fields keep their values.
        mMediaPlayer.playbackParams = mMediaPlayer.playbackParams.setSpeed(speed)
    }

    override fun getUri(): Uri = mUri ?: Uri.EMPTY

    override fun setResolution(resolution: String) {}

    override fun setSoundOn(isOn: Boolean) {
        // Sets both channels to full or zero volume, which mutes without pausing.
        mMediaPlayer.setVolume(if (isOn) 1F else 0F, if (isOn) 1F else 0F)
    }

    override fun setPlayRatio(ratio: Float) {}

    override fun isSupportH265(): Boolean = CodecUtils.isH265DecoderSupport()

    override fun isSupportSoftDecode(): Boolean = false

    override fun setDecoderType(type: IDecoder.Type) {}

    private var mOnBufferingUpdateListener: IMediaPlayer.OnBufferingUpdateListener? = null

    private var mOnCompletionListener: IMediaPlayer.OnCompletionListener? = null

    private var mOnErrorListener: IMediaPlayer.OnErrorListener? = null

    private var mOnInfoListener: IMediaPlayer.OnInfoListener? = null

    private var mOnPreparedListener: IMediaPlayer.OnPreparedListener? = null

    private var mOnSeekCompleteListener: IMediaPlayer.OnSeekCompleteListener? = null

    private var mOnVideoSizeChangedListener: IMediaPlayer.OnVideoSizeChangedListener? = null

    /**
     * Registers each relay once at construction; each relay reads its listener field when the
     * event fires, so listeners can be set or cleared at any time, and a null field drops the
     * event.
     */
    init {
        mMediaPlayer.setOnBufferingUpdateListener { _, percent ->
            mOnBufferingUpdateListener?.onBufferingUpdate(this@DefaultMediaPlayerImpl, percent)
        }
        mMediaPlayer.setOnCompletionListener {
            mOnCompletionListener?.onCompletion(this@DefaultMediaPlayerImpl)
        }
        // Passes extra on as text; returning false when no listener is set tells the platform the
        // error was unhandled, which leads it to call the completion callback.
        mMediaPlayer.setOnErrorListener { _, what, extra ->
            return@setOnErrorListener mOnErrorListener?.onError(this@DefaultMediaPlayerImpl, what, "$extra")
                ?: false
        }
        // With no listener, info events report false, meaning not handled.
        mMediaPlayer.setOnInfoListener { _, what, extra ->
            return@setOnInfoListener mOnInfoListener?.onInfo(this@DefaultMediaPlayerImpl, what, extra)
                ?: false
        }
        mMediaPlayer.setOnPreparedListener {
            mOnPreparedListener?.onPrepared(this@DefaultMediaPlayerImpl)
        }
        mMediaPlayer.setOnSeekCompleteListener {
            mOnSeekCompleteListener?.onSeekComplete(this@DefaultMediaPlayerImpl)
        }
        mMediaPlayer.setOnVideoSizeChangedListener { _, width, height ->
            mOnVideoSizeChangedListener?.onVideoSizeChanged(this@DefaultMediaPlayerImpl, width, height)
        }
    }

    override fun setOnBufferingUpdateListener(listener: IMediaPlayer.OnBufferingUpdateListener?) {
        mOnBufferingUpdateListener = listener
    }

    override fun setOnCompletionListener(listener: IMediaPlayer.OnCompletionListener?) {
        mOnCompletionListener = listener
    }

    override fun setOnErrorListener(listener: IMediaPlayer.OnErrorListener?) {
        mOnErrorListener = listener
    }

    override fun setOnInfoListener(listener: IMediaPlayer.OnInfoListener?) {
        mOnInfoListener = listener
    }

    override fun setOnPreparedListener(listener: IMediaPlayer.OnPreparedListener?) {
        mOnPreparedListener = listener
    }

    override fun setOnSeekCompleteListener(listener: IMediaPlayer.OnSeekCompleteListener?) {
        mOnSeekCompleteListener = listener
    }

    override fun setOnVideoSizeChangedListener(listener: IMediaPlayer.OnVideoSizeChangedListener?) {
        mOnVideoSizeChangedListener = listener
    }

    /**
     * Read by setDataSource at call time, so setting it afterwards doesn't change a source that is
     * already set.
     */
    private var mCache: ICache? = null

    override fun setCache(cache: ICache) {
        mCache = cache
    }
}
