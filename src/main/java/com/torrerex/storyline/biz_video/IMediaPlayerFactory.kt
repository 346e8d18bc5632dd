/*
 * Declares the contract callers use to obtain a new IMediaPlayer instance.
 */
package com.torrerex.storyline.biz_video

import com.torrerex.storyline.biz_video.player.IMediaPlayer

interface IMediaPlayerFactory {
    /**
     * 返回一个IMediaPlayer
     */
    fun createMediaPlayer(): IMediaPlayer
}
