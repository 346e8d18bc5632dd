/*
 * Renderer factory that builds audio sinks with the player's volume boost processor installed.
 * Gain changes on that processor therefore reach the audio that this factory's renderers play.
 */
package com.torrerex.storyline.biz_video.player.impl.media3

import android.app.Application
import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink

class VolumeBoostRenderersFactory(
    private val impl: Media3ExoPlayerImpl,
    application: Application,
) : DefaultRenderersFactory(application) {

    /**
     * Called by DefaultRenderersFactory when it builds audio renderers. The float output and
     * playback parameter flags are passed through unchanged.
     */
    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean,
    ): AudioSink {
        return DefaultAudioSink.Builder(context)
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .setAudioProcessors(arrayOf(impl.volumeBoostProcessor))
            .build()
    }
}
