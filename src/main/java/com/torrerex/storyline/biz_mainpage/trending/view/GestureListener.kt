package com.torrerex.storyline.biz_mainpage.trending.view

import android.view.MotionEvent

/**
 * The detail card's gesture callbacks: besides the plain gestures of [OnGestureListener], the long
 * press comes with its event, and the moves after a long press (the slide onto the speed tip that
 * locks or releases 2x speed) come as their own calls, with screen coordinates. The drag events
 * arrive as [ScrollEvent].
 */
interface GestureListener : OnGestureListener {
    fun onLongPress(region: Int, e: MotionEvent)

    /**
     * A move during a long press; offset is the vertical distance from the press. isUp is true on
     * the release that ends it and isCancelled on a cancel.
     */
    fun onLongPressMove(region: Int, offset: Float, x: Float, y: Float, isUp: Boolean, isCancelled: Boolean)

    fun onLongPressSlideUpdate(region: Int, offset: Float, isUp: Boolean, isCancelled: Boolean)

    fun onTouchMove(event: ScrollEvent)

    /**
     * Empty by default, so implementers only get the long press that carries its event.
     */
    override fun onLongPress(region: Int) {}

    /**
     * Repacks the base event into a ScrollEvent with the same region and distances; implementers
     * override the ScrollEvent overload.
     */
    override fun onTouchMove(event: OnGestureListener.GestureEvent) =
        onTouchMove(ScrollEvent(event.region, event.disX, event.disY))

    data class ScrollEvent(
        val region: Int,
        val disX: Float,
        val disY: Float
    )
}
