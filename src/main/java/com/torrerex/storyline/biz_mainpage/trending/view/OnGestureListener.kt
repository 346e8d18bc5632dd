/*
 * Defines callbacks for touch gestures. Taps, presses and touches report the screen region hit as
 * a REGION code, drags report region and distances in a GestureEvent, and scaling reports a SCALE
 * code.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.view.MotionEvent

interface OnGestureListener {
    fun onTap(region: Int, x: Float, y: Float)
    fun onDoubleTap(region: Int, event: MotionEvent? = null)
    fun onTouchStart(region: Int)
    fun onTouchUp(region: Int)
    fun onTouchMove(event: GestureEvent)
    fun onScale(scaleInOrOut: Int)
    fun onLongPress(region: Int)

    /**
     * Region codes run from 0 to 5 and scale codes are 6 and 7, so no region code ever equals a
     * scale code.
     */
    companion object {
        const val REGION_UNKNOWN: Int = 0
        const val REGION_LEFT: Int = 1
        const val REGION_RIGHT: Int = 2
        const val REGION_CENTER: Int = 3
        const val REGION_TOP: Int = 4
        const val REGION_BOTTOM: Int = 5

        const val SCALE_OUT: Int = 6
        const val SCALE_IN    = 7
    }

    data class GestureEvent(
        val region: Int,
        val disX: Float,
        val disY: Float
    )
}
