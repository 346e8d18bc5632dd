/*
 * Draws a countdown pie: a thin white circle outline and a white wedge filled clockwise from 12
 * o'clock by progress, sized from the view bounds at each draw.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.jvm.JvmOverloads
import kotlin.math.min

/**
 * 倒计时饼图：白色描边圆 + 白色扇区从 12 点顺时针填充。
 */
class CampaignTimerRingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /** 0..1 扇区占比 */
    var progress: Float = 0f
        set(value) {
            // Clamping before the equality check means setting 1.5 after 1.0 stores 1.0 and skips
            // the redraw.
            val c = value.coerceIn(0f, 1f)
            if (c == field) return
            field = c
            invalidate()
        }

    private val density = context.resources.displayMetrics.density

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0xFFFFFFFF.toInt()
        strokeWidth = 1f * density
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0xFFFFFFFF.toInt()
    }

    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val stroke = strokePaint.strokeWidth
        // Half the stroke is subtracted so the outline stays inside the view; a 40x30 px view at
        // density 2 gets r = 15 - 1 = 14.
        val r = min(cx, cy) - stroke / 2f
        canvas.drawCircle(cx, cy, r, strokePaint)
        if (progress > 0f) {
            oval.set(cx - r, cy - r, cx + r, cy + r)
            canvas.drawArc(oval, -90f, 360f * progress, true, fillPaint)
        }
    }
}
