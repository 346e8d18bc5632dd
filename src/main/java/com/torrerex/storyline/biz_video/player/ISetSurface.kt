package com.torrerex.storyline.biz_video.player

import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView

/**
 * 设置视频播放目标
 */
interface ISetSurface {

    /**
     * 配置显示视频的Surface
     */
    fun setSurface(surface: Surface) {}

    /**
     * 配置显示视频的TextureView
     */
    fun setTextureView(textureView: TextureView) {}

    /**
     * 配置显示视频的SurfaceView
     */
    fun setSurfaceView(surfaceView: SurfaceView) {}

    /**
     * 配置滤镜
     */
    fun setGlEffect(videoEffects: List<Any>) {}
}
