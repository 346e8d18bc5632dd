/*
 * Hosts a media player in Compose by wrapping a texture-based render view in a FrameLayout. The
 * factory path builds the layout, stores the render in the layout's tag and waits for a surface
 * using a setter that also applies the mute flag. Each later update reads the render back from the
 * tag and waits again with a setter that leaves sound alone. When a surface arrives, the setter
 * passes the TextureView to the underlying player if it accepts surfaces, starts playback,
 * forwards errors and posts a pass that resizes the TextureView to the video's aspect ratio.
 */
package app.mainpage.view

import android.content.Context
import android.view.Gravity
import android.view.TextureView
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.util.UnstableApi
import app.common.res.ColorRes
import com.torrerex.storyline.biz_video.Player
import com.torrerex.storyline.biz_video.player.IMediaPlayer
import com.torrerex.storyline.biz_video.player.ISetSurface
import com.torrerex.storyline.biz_video.surface.IRender
import com.torrerex.storyline.biz_video.surface.LifeCycleRenderFactory

@OptIn(UnstableApi::class)
@Composable
fun ComposePlayerView(
    player: Player,
    modifier: Modifier = Modifier,
    muted: Boolean = true,
    videoWidth: Int = 0,
    videoHeight: Int = 0,
    onError: ((String) -> Unit)? = null
) {
    // The factory builds the layout once per view instance; update runs after it and may run again
    // on recomposition, so the surface wait, play() and listener setup can repeat.
    AndroidView(
        factory = { context -> createPlayerLayout(player, muted, videoWidth, videoHeight, onError, context) },
        modifier = modifier,
        update = { layout -> bindRender(player, videoWidth, videoHeight, onError, layout) }
    )
}

private class PlainSurfaceSetter(
    private val player: Player,
    private val layout: FrameLayout,
    private val videoWidth: Int,
    private val videoHeight: Int,
    private val onError: ((String) -> Unit)?
) : ISetSurface {
    override fun setTextureView(textureView: TextureView) {
        (player.mMediaPlayer as? ISetSurface)?.setTextureView(textureView)
        player.play()
        scheduleAspectRatio(layout, textureView, videoWidth, videoHeight)
        // Only the extra string reaches the callback; the what code is dropped.
        player.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(mp: IMediaPlayer?, what: Int, extra: String): Boolean {
                onError?.invoke(extra)
                return true
            }
        })
    }
}

private class SoundSurfaceSetter(
    private val player: Player,
    private val muted: Boolean,
    private val layout: FrameLayout,
    private val videoWidth: Int,
    private val videoHeight: Int,
    private val onError: ((String) -> Unit)?
) : ISetSurface {
    override fun setTextureView(textureView: TextureView) {
        (player.mMediaPlayer as? ISetSurface)?.setTextureView(textureView)
        // Sound is set only on this factory path; update-time surfaces keep whatever sound state
        // the player already has.
        player.setSoundOn(!muted)
        player.play()
        scheduleAspectRatio(layout, textureView, videoWidth, videoHeight)
        player.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(mp: IMediaPlayer?, what: Int, extra: String): Boolean {
                onError?.invoke(extra)
                return true
            }
        })
    }
}

private fun createPlayerLayout(
    player: Player,
    muted: Boolean,
    videoWidth: Int,
    videoHeight: Int,
    onError: ((String) -> Unit)?,
    context: Context
): FrameLayout {
    val layout = FrameLayout(context).apply {
        clipToOutline = true
    }
    val render = LifeCycleRenderFactory.optRender(context, Player.RenderType.TEXTURE)
    val params = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT,
        Gravity.CENTER
    )
    layout.addView(render.asView(), params)
    // The render is kept on the layout so later updates can reuse it
    layout.tag = render
    render.waitSurface(SoundSurfaceSetter(player, muted, layout, videoWidth, videoHeight, onError))
    return layout
}

private fun bindRender(
    player: Player,
    videoWidth: Int,
    videoHeight: Int,
    onError: ((String) -> Unit)?,
    layout: FrameLayout
) {
    // If the tag does not hold an IRender, the update does nothing.
    val render = layout.tag as? IRender ?: return
    render.waitSurface(PlainSurfaceSetter(player, layout, videoWidth, videoHeight, onError))
}

private fun scheduleAspectRatio(
    layout: FrameLayout,
    textureView: TextureView,
    videoWidth: Int,
    videoHeight: Int
) {
    // Posting defers the resize until after the pending layout pass, when layout.width and
    // layout.height are measured. Before that pass they can still be 0, which applyAspectRatio
    // treats as a no-op.
    layout.post { applyAspectRatio(layout, videoWidth, videoHeight, textureView) }
}

private fun applyAspectRatio(layout: FrameLayout, videoWidth: Int, videoHeight: Int, textureView: TextureView) {
    val targetWidth = layout.width
    val targetHeight = layout.height
    // With the default videoWidth and videoHeight of 0, this always returns, so the view stays at
    // MATCH_PARENT.
    if (targetWidth <= 0 || targetHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
        return
    }
    val videoAspectRatio = videoWidth.toFloat() / videoHeight
    // The cast holds because createPlayerLayout added the view with FrameLayout.LayoutParams.
    val params = textureView.layoutParams as FrameLayout.LayoutParams
    if (videoAspectRatio > 1) {
        // Landscape video: slightly wider than the container, centered on a dark background
        layout.setBackgroundColor(layout.context.getColor(ColorRes.c_black_80))
        // Example: a 1000x600 container with a 1920x1080 video gives a ratio of about 1.778, so
        // the view becomes 1100 wide and 618 high, centered.
        val scaledWidth = targetWidth * 1.1f
        params.width = scaledWidth.toInt()
        params.height = (scaledWidth / videoAspectRatio).toInt()
        params.gravity = Gravity.CENTER
    } else {
        // Example: a 1000-wide container with a 1080x1920 video gives a ratio of 0.5625, so the
        // height becomes 1777 and the view is pinned to the top.
        params.width = targetWidth
        params.height = (params.width / videoAspectRatio).toInt()
        params.gravity = Gravity.TOP
    }
    textureView.layoutParams = params
}
