/*
 * Renders video onto a TextureView that can also be moved and zoomed with two fingers and can
 * report taps and long presses. Touch input takes one of two paths. When canScale is off, taps and
 * long presses go through the GestureDetector to the stored listeners. When it is on, a second
 * finger going down records a baseline, each two-finger move pans and scales the view from that
 * baseline, and lifting the fingers animates the view back. The scale state is reported through
 * onScaleStateChanged, with 1 when a gesture starts and 0 when it ends.
 */
package com.torrerex.storyline.biz_video.surface

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import com.torrerex.storyline.biz_video.ktx.noOpDelegate
import com.torrerex.storyline.biz_video.player.ISetSurface

/**
 * Implements IRender and returns itself from asView, so callers get this TextureView as the render
 * view.
 */
class RenderTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs), IRender {
    companion object {
        const val TAG = "RenderTextureView"
    }


    /**
     * Receives every touch event in both modes, so tap and long-press detection keeps working
     * during pinch gestures.
     */
    private val mTapGestureDetector: GestureDetector

    /**
     * Set by waitSurface and cleared by release.
     */
    override var setSurface: ISetSurface? = null
    /**
     * Kept here instead of being passed to the platform, so clicks fire only when the gesture
     * detector reports a single tap up.
     */
    private var mOnClickListener: OnClickListener? = null
    private var mOnLongClickListener: OnLongClickListener? = null

    /**
     * The view's scaleX when the second finger went down; each move multiplies it by the change in
     * finger spacing.
     */
    private var oldScale = 1.0f

    /**
     * Limits applied to the live scale during a move; the release animation always returns the
     * scale to 1.
     */
    private val scaleMax = 2f
    private val scaleMin = 0.5f

    /**
     * Midpoint of the two fingers at the previous event; the next move pans the view by the change
     * in this midpoint.
     */
    private var oldCenterPointX = 0f
    private var oldCenterPointY = 0f
    private var oldRotation = 0f
    private var oldSpace = 0f
    private var oldDegree = 0f

    /**
     * Finger positions captured on the second finger's down event, in the same coordinate space
     * the move handler uses.
     */
    private var downX1 = 0f
    private var downY1 = 0f
    private var downX2 = 0f
    private var downY2 = 0f

    /**
     * True from the first two-finger down until the gesture ends, so onScaleStateChanged gets 1
     * and 0 once per gesture instead of once per finger.
     */
    private var isInActionState = false
    /**
     * The first non-zero measured size, which resetSelfBetter uses to bound the translation.
     */
    private var mInitedMeasureWidth = 0
    private var mInitedMeasureHeight = 0

    override var onScaleStateChanged: (Int) -> Unit = {}
    /**
     * Chooses between the tap-only path and the pan/zoom path in onTouchEvent, and is read again
     * on every event.
     */
    override var canScale = false

    init {
        mTapGestureDetector = GestureDetector(context, object : GestureDetector.OnGestureListener {
            /**
             * 未单独实现的回调交给空操作代理处理
             */
            private val delegate: GestureDetector.OnGestureListener = noOpDelegate()

            // Returning true makes the detector report ACTION_DOWN as consumed, so in tap-only
            // mode the view keeps receiving the rest of the gesture.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return true
            }

            // Passes this view, not the touch event, in the same way the platform's long-click
            // callback does.
            override fun onLongPress(e: MotionEvent) {
                mOnLongClickListener?.onLongClick(this@RenderTextureView)
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return true
            }

            override fun onShowPress(e: MotionEvent) {
                delegate.onShowPress(e)
            }

            // Fires on the first finger's lift without waiting to rule out a double tap, because
            // this is a plain OnGestureListener.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                mOnClickListener?.onClick(this@RenderTextureView)
                return true
            }
        })
    }

    /**
     * Only drops the reference to the surface setter and touches no other state.
     */
    override fun release() {
        setSurface = null
    }

    override fun setOnClickListener(l: OnClickListener?) {
        mOnClickListener = l
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        mOnLongClickListener = l
    }

    /**
     * Stores the setter first and then gives it this view, so the setter is already held when
     * setTextureView runs.
     */
    override fun waitSurface(setSurface: ISetSurface?) {
        this.setSurface = setSurface
        this.setSurface?.setTextureView(this)
    }

    override fun asView(): View {
        return this
    }

    /**
     * The superclass sets the measured size first, and the captured size is read from that result.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.d(TAG, "onMeasure: , widthMeasureSpec = $widthMeasureSpec, heightMeasureSpec = $heightMeasureSpec")

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Captured only while still 0, so later remeasures, such as after a layout change, keep
        // the first size. A measurement of 0 is tried again on the next pass.
        if (this.mInitedMeasureWidth == 0) {
            this.mInitedMeasureWidth = this.getMeasuredWidth()
        }
        if (this.mInitedMeasureHeight == 0) {
            this.mInitedMeasureHeight = this.getMeasuredHeight()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When scaling is off, the gesture detector delivers the stored click listeners, if any are
        // set, and the platform handles the rest of the touch.
        if (!canScale) return (mOnClickListener != null || mOnLongClickListener != null) &&
            mTapGestureDetector.onTouchEvent(event) || super.onTouchEvent(event)

        // From here on canScale is true and every event is consumed.
        val pointerCount = event.pointerCount
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (pointerCount != 2) {
                } else {
                    var newX1 = 0f
                    var newX2 = 0f
                    var newY1 = 0f
                    var newY2 = 0f
                    // 俩手指操作 进行缩放 平移
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // getRawX and getRawY with a pointer index need Android Q, and they give
                        // screen coordinates that do not move when the view is translated.
                        newX1 = event.getRawX(0)
                        newX2 = event.getRawX(1)
                        newY1 = event.getRawY(0)
                        newY2 = event.getRawY(1)
                    } else {
                        // Before Q, view-local coordinates plus the current translation
                        // approximate a space that does not move along with the view.
                        newX1 = event.getX(0) + this.translationX
                        newX2 = event.getX(1) + this.translationX
                        newY1 = event.getY(0) + this.translationY
                        newY2 = event.getY(1) + this.translationY
                    }


                    // 中心平移的坐标
                    val newCenterPointX = (newX1 + newX2) / 2
                    val newCenterPointY = (newY1 + newY2) / 2
                    // Pans by how far the midpoint moved. For example, a midpoint going from
                    // (100,200) to (110,195) adds +10 to translationX and -5 to translationY.
                    setSelfTranslation(
                        this.translationX + newCenterPointX - this.oldCenterPointX,
                        this.translationY + newCenterPointY - this.oldCenterPointY
                    )
                    this.oldCenterPointX = newCenterPointX
                    this.oldCenterPointY = newCenterPointY
                    //缩放
                    val scale = oldScale * (spacing(event) / oldSpace)

                    //超出缩放范围
                    if (scale < scaleMin)
                        // Example: oldScale 1 and oldSpace 200 with a current spacing of 300 gives
                        // 1.5. A spacing of 500 gives 2.5, which is clamped to 2.
                        setSelfScale(scaleMin)
                    else if (scale > scaleMax)
                        setSelfScale(scaleMax)
                    else
                        setSelfScale(scale)
                }
                // Every event that returns from this branch is still passed to the detector.
                mTapGestureDetector.onTouchEvent(event)
                return true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A third or later finger does not reset the baseline, so the pinch keeps using
                // the first two pointers.
                if (pointerCount != 2) {
                    mTapGestureDetector.onTouchEvent(event)
                    return true
                }
                val parent = this.getParent()
                // Stops parents, such as scrolling containers, from taking the events during a
                // pinch. The flag is cleared again on up or cancel.
                parent.requestDisallowInterceptTouchEvent(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    downX1 = event.getRawX(0)
                    downX2 = event.getRawX(1)
                    downY1 = event.getRawY(0)
                    downY2 = event.getRawY(1)
                } else {
                    downX1 = event.getX(0) + this.translationX
                    downX2 = event.getX(1) + this.translationX
                    downY1 = event.getY(0) + this.translationY
                    downY2 = event.getY(1) + this.translationY
                }
                this.oldCenterPointX = (downX1 + downX2) / 2
                this.oldCenterPointY = (downY1 + downY2) / 2
                // The baseline is taken from the view's current values, so a new pinch carries on
                // from the present zoom and does not jump back to 1.
                this.oldScale = this.getScaleX()
                this.oldSpace = spacing(event)
                this.oldDegree = degree(event)
                this.oldRotation = this.rotation
                if (!isInActionState) {
                    isInActionState = true
                    onScaleStateChanged.invoke(1)
                }
                mTapGestureDetector.onTouchEvent(event)
                return true
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // ACTION_UP always arrives with one pointer. ACTION_CANCEL can carry more, and
                // then the reset and the 0 callback are skipped.
                val parent = this.getParent()
                parent.requestDisallowInterceptTouchEvent(false)
                if (isInActionState)
                    if (pointerCount == 1) {
                        isInActionState = false
                        downX1 = 0f
                        downY1 = 0f
                        downX2 = 0f
                        downY2 = 0f
                        // Starts the snap-back animations before reporting the end state. The
                        // animations finish about 150 ms later.
                        resetSelfBetter()
                        onScaleStateChanged.invoke(0)
                    }
                mTapGestureDetector.onTouchEvent(event)
                return true
            }
        }

        // ACTION_DOWN, ACTION_POINTER_UP and any other actions fall through to here and are only
        // passed to the detector.
        mTapGestureDetector.onTouchEvent(event)

        return true
    }

    /**
     *  两点的距离
     * @param event 手势事件对象
     */
    private fun spacing(event: MotionEvent): Float {
        // Returns 0 for any pointer count other than two. The result is used as the divisor in the
        // move handler's scale ratio.
        if (event.pointerCount == 2) {
            val x: Float
            val y: Float
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                x = event.getRawX(0) - event.getRawX(1)
                y = event.getRawY(0) - event.getRawY(1)
            } else {
                x = event.getX(0) - event.getX(1)
                y = event.getY(0) - event.getY(1)
            }

            // Euclidean distance between the two pointers. For example, deltas of 3 and 4 give 5.
            return Math.sqrt((x * x + y * y).toDouble()).toFloat()
        } else
            return 0f
    }

    /**
     * 获取偏移角度
     */
    private fun degree(event: MotionEvent): Float {
        // Angle of the line from pointer 1 to pointer 0, measured with atan2(y, x). The result is
        // in degrees between -180 and 180.
        if (event.pointerCount == 2) {
            val x: Float
            val y: Float
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                x = event.getRawX(0) - event.getRawX(1)
                y = event.getRawY(0) - event.getRawY(1)
            } else {
                x = event.getX(0) - event.getX(1)
                y = event.getY(0) - event.getY(1)
            }
            // Example: deltas x = 1 and y = 1 give π/4 radians, which is 45 degrees.
            val radians = Math.atan2(y.toDouble(), x.toDouble()).toFloat()
            return Math.toDegrees(radians.toDouble()).toFloat()
        } else
            return 0f
    }

    private fun setSelfTranslation(transX: Float, transY: Float) {
        this.setTranslationX(transX)
        this.setTranslationY(transY)
    }

    private fun setSelfScale(scale: Float) {
        this.setScaleX(scale)
        this.setScaleY(scale)
    }

    private fun setSelfRotation(rotation: Float) {
        this.setRotation(rotation)
    }

    /**
     * Runs three independent 150 ms animators at the same time. One takes the scale to 1, one
     * settles translationX and one settles translationY. The axis animators read the other axis
     * live, so they do not overwrite each other.
     */
    private fun resetSelfBetter() {
        run {
            val anponit = ValueAnimator()
            anponit.setFloatValues(this.scaleX, 1f)
            anponit.addUpdateListener {
                setSelfScale(it.animatedValue as Float)
            }
            anponit.setDuration(150L).start()
        }
        run {
            // A float half minus an integer half of the captured width. For a width of 1081 this
            // is 540.5 - 540 = 0.5, and for any even width it is 0.
            val anpoint = this.mInitedMeasureWidth * 1.0f / 2f - this.mInitedMeasureWidth / 2
            // Translation above +anpoint animates down to +anpoint, and translation below -anpoint
            // animates up to -anpoint. Values between the two are left unchanged.
            if (this.translationX - anpoint > 0f) {
                val anponit = ValueAnimator()
                anponit.setFloatValues(this.translationX, anpoint)
                anponit.addUpdateListener {
                    setSelfTranslation(it.animatedValue as Float, this.translationY)
                }
                anponit.setDuration(150L).start()
            } else if (this.translationX + anpoint < 0f) {
                val animator = ValueAnimator()
                animator.setFloatValues(this.translationX, -anpoint)
                animator.addUpdateListener {
                    setSelfTranslation(it.animatedValue as Float, this.translationY)
                }
                animator.setDuration(150L).start()
            }
        }
        run {
            // Same bound as the width case, taken from the captured height and applied to
            // translationY.
            val anpoint = this.mInitedMeasureHeight * 1.0f / 2f - this.mInitedMeasureHeight / 2
            if (this.translationY - anpoint > 0f) {
                val anponit = ValueAnimator()
                anponit.setFloatValues(this.translationY, anpoint)
                anponit.addUpdateListener {
                    setSelfTranslation(this.translationX, it.animatedValue as Float)
                }
                anponit.setDuration(150L).start()
            } else if (this.translationY + anpoint < 0f) {
                val animator = ValueAnimator()
                animator.setFloatValues(this.translationY, -anpoint)
                animator.addUpdateListener {
                    setSelfTranslation(this.translationX, it.animatedValue as Float)
                }
                animator.setDuration(150L).start()
            }
        }
    }
}
