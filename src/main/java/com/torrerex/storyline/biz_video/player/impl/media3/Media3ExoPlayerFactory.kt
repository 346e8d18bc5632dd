/*
 * Creates IMediaPlayer instances backed by Media3ExoPlayerImpl, giving each one the shared OkHttp
 * call factory and this factory's buffer profile. The nested objects hold constants and helpers
 * used alongside those players: integer event codes in Info, string keys in Key, and a way to drop
 * a cached resource through Cache.
 */
package com.torrerex.storyline.biz_video.player.impl.media3

import android.annotation.SuppressLint
import com.torrerex.storyline.biz_video.IMediaPlayerFactory
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import okhttp3.Call

@SuppressLint("UnsafeOptInUsageError")
class Media3ExoPlayerFactory(
    private val okhttpCallFactory: Call.Factory,
    private val buffer: Buffer = Buffer.SLOW
) : IMediaPlayerFactory {

    /**
     * Buffering profile copied into each created player; the constructor default is SLOW.
     */
    enum class Buffer {
        QUICK, SLOW
    }

    /**
     * The buffer is assigned inside also, right after construction, so the caller never receives a
     * player without the factory's profile set.
     */
    override fun createMediaPlayer(): IMediaPlayer = Media3ExoPlayerImpl(okhttpCallFactory).also {
        it.mBuffer = buffer
    }

    /**
     * Info codes are consecutive from 111 to 140, one per player event; a new code must not
     * collide with an existing one.
     */
    object Info {
        const val INFO_RENDER_FIRST_FRAME = 111
        const val INFO_IS_LOADING_CHANGED = 112
        const val INFO_PLAYBACK_STATE_CHANGED = 113
        const val INFO_EVENTS = 114
        const val INFO_AVAILABLE_COMMANDS_CHANGED = 115
        const val INFO_AUDIO_SESSION_ID_CHANGED = 116
        const val INFO_CUES = 117
        const val INFO_DEVICE_INFO_CHANGED = 118
        const val INFO_DEVICE_VOLUME_CHANGED = 119
        const val INFO_IS_PLAYING_CHANGED = 120
        const val INFO_MAX_SEEK_TO_PREVIOUS_POSITION_CHANGED = 121
        const val INFO_MEDIA_ITEM_TRANSITION = 122
        const val INFO_MEDIA_METADATA_CHANGED = 123
        const val INFO_METADATA = 124
        const val INFO_PLAY_WHEN_READY_CHANGED = 125
        const val INFO_PLAYBACK_PARAMETERS_CHANGED = 126
        const val INFO_PLAYBACK_SUPPRESSION_REASON_CHANGED = 127
        const val INFO_PLAYER_ERROR_CHANGED = 128
        const val INFO_PLAYLIST_METADATA_CHANGED = 129
        const val INFO_REPEAT_MODE_CHANGED = 130
        const val INFO_SEEK_BACK_INCREMENT_CHANGED = 131
        const val INFO_SEEK_FORWARD_INCREMENT_CHANGED = 132
        const val INFO_SHUFFLE_MODE_ENABLED_CHANGED = 133
        const val INFO_SKIP_SILENCE_ENABLED_CHANGED = 134
        const val INFO_SURFACE_SIZE_CHANGED = 135
        const val INFO_TIMELINE_CHANGED = 136
        const val INFO_TRACK_SELECTION_PARAMETERS_CHANGED = 137
        const val INFO_TRACKS_CHANGED = 138
        const val INFO_VOLUME_CHANGED = 139
        const val INFO_AUDIO_ATTRIBUTES_CHANGED = 140
    }

    object Cache {
        /**
         * Any Throwable from getting the shared cache or removing the resource is swallowed, so a
         * missing cache or an unknown key makes this a silent no-op.
         */
        fun removeCache(key: String) {
            try {
                Media3ExoPlayerImpl.getCache().removeResource(key)
            } catch (e: Throwable) {
            }
        }
    }

    object Key {
        const val VIDEO_URL = "video_url"
        const val VIDEO_KEY = "video_key"
        const val VIDEO_DOWNLOAD_KEY = "video_download_key"
        const val VIDEO_ONE_ID = "video_one_id"
    }
}
