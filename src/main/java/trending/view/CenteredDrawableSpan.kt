/*
 * Draws an image span centered on the text's vertical middle rather than sitting on the baseline.
 */
package trending.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class CenteredDrawableSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // Ascent is negative, so with ascent -40, descent 10 and a drawable 20 tall, the top is y
        // + (-15) - 10 = y - 25.
        val centeredY = y + (paint.fontMetricsInt.let { it.ascent + it.descent } / 2) -
            drawable.bounds.height() / 2

        // Saving and restoring keeps the translation from shifting later drawing on this canvas.
        canvas.save()
        canvas.translate(x, centeredY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
