package com.torrerex.storyline.biz_mainpage.trending

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.torrerex.storyline.biz_mainpage.trending.view.GestureListener
import com.torrerex.storyline.biz_mainpage.trending.view.OnGestureListener

/**
 * The touch layer over a player card: taps, double taps, long presses, drags and pinches,
 * each told to the [OnGestureListener] with the region of the view it happened in; a
 * [GestureListener] also hears the moves of a long press.
 */
class GestureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var listener: OnGestureListener? = null
    private var downRegion = OnGestureListener.REGION_UNKNOWN
    private var downX = 0f
    private var downY = 0f
    private var longPressing = false

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        // Fires only once the double-tap timeout passes with no second tap, so a double tap never
        // also reports a tap.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.onTap(regionOf(e.x), e.x, e.y)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onDoubleTap(regionOf(e.x), e)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // Lets later moves and the up reach longPressMoved; cleared on up or cancel.
            longPressing = true
            listener?.onLongPress(regionOf(e.x))
            (listener as? GestureListener)?.onLongPress(regionOf(e.x), e)
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var beginSpan = 0f

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            beginSpan = detector.currentSpan
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // One result per pinch, at its end: a span wider than or equal to the start counts as
            // SCALE_OUT.
            listener?.onScale(if (detector.currentSpan >= beginSpan) OnGestureListener.SCALE_OUT else OnGestureListener.SCALE_IN)
        }
    })

    fun setOnGestureListener(listener: OnGestureListener?) {
        this.listener = listener
    }

    private fun longPressMoved(event: MotionEvent, isUp: Boolean, isCancelled: Boolean) {
        val gestureListener = listener as? GestureListener ?: return
        // Vertical distance from the down point: down at 500 and now at 380 gives -120.
        val offset = event.y - downY
        gestureListener.onLongPressMove(downRegion, offset, event.rawX, event.rawY, isUp, isCancelled)
        gestureListener.onLongPressSlideUpdate(downRegion, offset, isUp, isCancelled)
    }

    /** Left and right thirds, and the middle between them. */
    private fun regionOf(x: Float): Int = when {
        // Before layout the width is 0, so no region is known.
        width <= 0 -> OnGestureListener.REGION_UNKNOWN
        // For width 300: below 100 is left, above 200 right, 100 to 200 centre.
        x < width / 3f -> OnGestureListener.REGION_LEFT
        x > width * 2f / 3f -> OnGestureListener.REGION_RIGHT
        else -> OnGestureListener.REGION_CENTER
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        detector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                // The region is fixed at the down, so later moves and the up report it even after
                // the finger crosses.
                downRegion = regionOf(event.x)
                listener?.onTouchStart(downRegion)
            }

            MotionEvent.ACTION_MOVE -> {
                listener?.onTouchMove(OnGestureListener.GestureEvent(downRegion, event.x - downX, event.y - downY))
                if (longPressing) longPressMoved(event, isUp = false, isCancelled = false)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (longPressing) {
                    longPressMoved(event, event.actionMasked == MotionEvent.ACTION_UP, event.actionMasked == MotionEvent.ACTION_CANCEL)
                    longPressing = false
                }
                listener?.onTouchUp(downRegion)
            }
        }
        // Always claims the event, so this view gets the rest of the gesture.
        return true
    }
}
