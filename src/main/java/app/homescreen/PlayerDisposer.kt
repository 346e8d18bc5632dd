package app.homescreen

import androidx.compose.runtime.DisposableEffectResult
import com.torrerex.dependencies.track.HomeTrackPlay
import com.torrerex.storyline.biz_video.Player

/**
 * Reports the end of playback if the player is still playing and releases it.
 */
class PlayerDisposer(
  private val videoPlayer: Player,
  private val currentPage: () -> Int
) : DisposableEffectResult {

  override fun dispose() {
    if (videoPlayer.isPlaying) {
      // The end of playback is reported before release, while isPlaying still reflects the player.
      HomeTrackPlay.stopPlay(currentPage(), "swipe")
    }
    // Release runs in every case, whether or not the player was playing.
    videoPlayer.release()
  }
}
