/*
 * A FrameLayout that lets its children handle touches until a drag past the system touch slop
 * turns out mostly horizontal, then takes the gesture over and reports it as a start, per-move x
 * deltas and an end. onSwipeable is checked on every intercept and touch event, and while it
 * returns false the layout acts as a plain FrameLayout. onInterceptTouchEvent records the down
 * point and sets horizontal, which onTouchEvent then relies on to consume the rest of the gesture.
 * Separately, when directionArbitrationEnabled is set, screen coordinates fire
 * onHorizontalGestureDetected at most once per gesture.
 */
package com.torrerex.dependencies.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class SwiperLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Distance in pixels a finger must travel before either direction check decides anything.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    var onSwipeStart: (() -> Unit)? = null
    var onSwipeEnd: (() -> Unit)? = null
    /**
     * Gets the x change since the previous move, not since the down; a move from x=100 to x=112
     * passes 12, and leftward moves pass negatives.
     */
    var onSwipeProgress: ((Float) -> Unit)? = null
    /**
     * Defaults to false, so swiping stays off until a host assigns a predicate.
     */
    var onSwipeable: () -> Boolean = { false }


    private var dragging = false
    private var horizontal = false
    /**
     * Keeps onSwipeStart to one call per gesture and lets onSwipeEnd fire only if a start was
     * reported.
     */
    private var swipeStarted = false
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f

    // 横滑检测回调：当检测到横向手势时回调
    var directionArbitrationEnabled = false
    var onHorizontalGestureDetected: (() -> Unit)? = null
    /**
     * Screen coordinates rather than coordinates relative to this view.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var rawGestureStarted = false

    /** 按原始坐标判定手势方向，在 onInterceptTouchEvent 开头调用（仅当 directionArbitrationEnabled=true 时） */
    fun handleRawTouch(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = ev.rawX
                downRawY = ev.rawY
                rawGestureStarted = false
                // Keeps ancestors from intercepting the rest of this gesture, so the direction is
                // decided here.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (rawGestureStarted) return
                val dx = Math.abs(ev.rawX - downRawX)
                val dy = Math.abs(ev.rawY - downRawY)
                // Decides once either axis reaches the slop; the intercept check below needs it to
                // be exceeded, so dx equal to touchSlop fires here but not there.
                if (dx < touchSlop && dy < touchSlop) return
                rawGestureStarted = true
                // A tie such as dx=dy=20 counts as vertical and fires nothing.
                if (dx > dy) {
                    onHorizontalGestureDetected?.invoke()
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                rawGestureStarted = false
            }
        }
    }

    private fun resetGestureState() {
        dragging = false
        horizontal = false
        swipeStarted = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Runs before the onSwipeable check, so the horizontal callback fires even while swiping
        // is disabled.
        if (directionArbitrationEnabled) handleRawTouch(ev)
        if (!onSwipeable()) return super.onInterceptTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
                horizontal = false
                swipeStarted = false
            }

            MotionEvent.ACTION_MOVE -> {
                // The direction is fixed at the first move past the slop; later turns of the
                // finger do not change it.
                if (!dragging) {
                    val dx = Math.abs(ev.x - downX)
                    val dy = Math.abs(ev.y - downY)
                    if (dx > touchSlop || dy > touchSlop) {
                        dragging = true
                        horizontal = dx > dy
                    }
                }
                // Returning true takes the gesture from the children, which get ACTION_CANCEL, and
                // later events go to onTouchEvent.
                if (horizontal) return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                resetGestureState()
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!onSwipeable()) return super.onTouchEvent(ev)
        if (!horizontal) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (!swipeStarted) {
                    swipeStarted = true
                    onSwipeStart?.invoke()
                }
                // lastX is updated after each report, so deltas sum to the total horizontal
                // travel.
                val delta = ev.x - lastX
                onSwipeProgress?.invoke(delta)
                lastX = ev.x
                return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (swipeStarted) onSwipeEnd?.invoke()
                resetGestureState()
                return true
            }
        }
        return true
    }
}
