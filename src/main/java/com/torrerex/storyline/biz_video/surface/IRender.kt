/*
 * Contract for a view that supplies a video surface to an ISetSurface, reports scale state changes
 * and can be released.
 */
package com.torrerex.storyline.biz_video.surface

import android.view.View
import com.torrerex.storyline.biz_video.player.ISetSurface

interface IRender {
    fun waitSurface(setSurface: ISetSurface?)
    var setSurface: ISetSurface?
    fun release()
    var canScale: Boolean
    var onScaleStateChanged: ((Int) -> Unit)
    fun asView(): View
}
