/*
 * Plays one video URL, passed as the "url" intent extra, full screen on a black background.
 * onCreate hosts a Compose AndroidView whose factory builds a FrameLayout, gets a texture render
 * for it and hands the render a PlaybackSurfaceSetter. When the render calls setTextureView, that
 * setter feeds the URL to this activity's player and starts it. The render view is attached in a
 * posted call, so the layout's width and height are read later rather than at creation, when a new
 * view still measures zero. The player lives as long as the activity and is paused and released in
 * onDestroy.
 */
package com.torrerex.storyline.debug

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.attach.DefaultAttachMode
import com.torrerex.storyline.biz_video.attach.VideoDisplayMode
import com.torrerex.storyline.biz_video.cache.impl.media3.Media3Cache
import com.torrerex.storyline.biz_video.player.impl.media3.Media3ExoPlayerFactory
import com.torrerex.storyline.biz_video.surface.IRender
import com.torrerex.storyline.biz_video.surface.LifeCycleRenderFactory

import compose.ComposeContentHost

import okhttp3.OkHttpClient

open class PlayDebugActivity : WeiGuanFontScaleActivity() {

    /**
     * Built when the activity object is constructed, using the application context, so every
     * setter made for this activity drives this same player; it does not loop and does not play on
     * its own once prepared.
     */
    val player = Player.Builder(Utils.getApp())
        .setCacheType(Player.CacheType.INSTANCE.createType(Media3Cache()))
        .setMediaPlayerFactory(Media3ExoPlayerFactory(OkHttpClient()))
        .setAttachMode(DefaultAttachMode(VideoDisplayMode.DEFAULT))
        .setLoopWhenComplete(false)
        .setPlayWhenReady(false)
        .build()

    companion object {

        fun Context.createRenderView(
            activity: PlayDebugActivity,
            url: String
        ): FrameLayout {
            return FrameLayout(this).let {
                val render = LifeCycleRenderFactory.optRender(this, Player.RenderType.TEXTURE)
                it.post {
                    attachRenderView(it, render)
                }
                // The factory returns the layout at once; playback begins only when the render
                // delivers its surface to this setter.
                render.waitSurface(PlaybackSurfaceSetter(activity, url))
                return@let it
            }
        }

        // Centers the render view, sized to fit a 1080x1920 video in the layout.
        fun attachRenderView(layout: FrameLayout, render: IRender) {
            // getSize writes the computed width and height into these two slots.
            val size = intArrayOf(0, 0)
            DefaultAttachMode(VideoDisplayMode.DEFAULT).getSize(
                size,
                layout.width,
                layout.height,
                1080,
                1920
            )
            layout.addView(
                render.asView(),
                FrameLayout.LayoutParams(size[0], size[1]).let {
                    it.gravity = Gravity.CENTER;return@let it
                })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setStatusBarColor(this, Color(0xFF000000).toArgb())
        BarUtils.setNavBarLightMode(this, false)
        BarUtils.setNavBarColor(this, Color(0xFF000000).toArgb())
        // A missing extra becomes an empty string handed to the player rather than null.
        intent.getStringExtra("url").let { url ->
            ComposeContentHost.setContent(this) {
                AndroidView(
                    factory = {
                        return@AndroidView it.createRenderView(
                            activity = this,
                            url = url ?: ""
                        )
                    }, modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black)
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pausing comes before release, and release is the last call made on the player here.
        player.pause()
        player.release()
    }
}
