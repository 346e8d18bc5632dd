/*
 * Once the texture view is ready, it loads the URL, mutes the sound and starts playback.
 */
package app.homescreen

import android.view.TextureView
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.player.ISetSurface

/**
 * Sets up surface and starts playback.
 */
class PlayerSurfaceBinder(
  private val videoPlayer: Player,
  private val mediaUrl: String,
  private val shouldTrack: Boolean
) : ISetSurface {

  override fun setTextureView(textureView: TextureView) {
    (videoPlayer.mMediaPlayer as? ISetSurface)?.setTextureView(textureView)
    // These steps run even when the media player is not an ISetSurface and the view is not passed
    // on.
    videoPlayer.setDataSource(mapOf("video_url" to mediaUrl))
    videoPlayer.setSoundOn(false)
    videoPlayer.start()

    if (shouldTrack) {
      videoPlayer.play()
    }
  }
}
