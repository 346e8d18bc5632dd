/*
 * Hands a ready texture view to the activity's player, then loads the URL and starts playback.
 */
package com.torrerex.storyline.debug

import android.view.TextureView

import com.torrerex.storyline.biz_video.player.ISetSurface

import kotlin.collections.mapOf

class PlaybackSurfaceSetter(val activity: PlayDebugActivity, val url: String) : ISetSurface {

    /**
     * If the media player is not an ISetSurface, the cast gives null and the view is skipped, but
     * playback still starts.
     */
    override fun setTextureView(textureView: TextureView) {
        (activity.player.mMediaPlayer as? ISetSurface)?.setTextureView(textureView)
        activity.player.setDataSource(
            mapOf("video_url" to url)
        )
        activity.player.start()
        activity.player.play()
    }
}
