/*
 * Attaches the given TextureView to the player's media player when that player implements
 * ISetSurface. It then sets the URL under the video_url key, mutes the sound and starts playback,
 * in that order.
 */
package hotlist.rankpage.ui

import android.view.TextureView
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.player.ISetSurface

/**
 * 视频 Surface 绑定器 - 实现 ISetSurface 接口
 */
class VideoSurfaceBinder(
    private val player: Player,
    private val url: String
) : ISetSurface {
    override fun setTextureView(textureView: TextureView) {
        //绑定显示 TextureView
        (player.mMediaPlayer as? ISetSurface)?.setTextureView(textureView)
        //设置播放链接
        player.setDataSource(mapOf("video_url" to url))
        //设置静音
        player.setSoundOn(false)
        player.start()
    }
}
