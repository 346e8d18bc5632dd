/*
 * Supplies a new DefaultMediaPlayerImpl on each call and holds the map key that implementation
 * reads its video address from.
 */
package com.torrerex.storyline.biz_video.player.impl

import com.torrerex.storyline.biz_video.IMediaPlayerFactory
import com.torrerex.storyline.biz_video.player.IMediaPlayer

/**
 * 默认媒体播放器工厂，使用系统自带的MediaPlayer
 */
class DefaultMediaPlayerFactory : IMediaPlayerFactory {

    override fun createMediaPlayer(): IMediaPlayer = DefaultMediaPlayerImpl()

    companion object Key {

        const val KEY_VIDEO_URL = "key_video_url"
    }
}
