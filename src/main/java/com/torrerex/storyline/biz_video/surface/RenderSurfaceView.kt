package com.torrerex.storyline.biz_video.surface

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import com.torrerex.storyline.biz_video.player.ISetSurface

/**
 * SurfaceView render: hands itself to the player as RenderTextureView does with its TextureView.
 */
class RenderSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SurfaceView(context, attrs), IRender {

    override var setSurface: ISetSurface? = null
    override var canScale = false
    override var onScaleStateChanged: (Int) -> Unit = {}

    override fun waitSurface(setSurface: ISetSurface?) {
        // The field is stored before the handover, so release() can drop it later. A null argument
        // only clears the field.
        this.setSurface = setSurface
        this.setSurface?.setSurfaceView(this)
    }

    override fun release() {
        // Drops this view's reference only. The player is not called here.
        setSurface = null
    }

    override fun asView(): View = this
}
