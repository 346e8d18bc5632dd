package app.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/** The hot-comment icon in front of a description's hot comment, centred on the text line. */
class HotCommentIconSpan(private val drawable: Drawable) : ReplacementSpan() {

    /**
     * The width is the drawable's right bound, so its bounds must be set before layout. fm is left
     * untouched, so the line keeps the text's height.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        drawable.bounds.right

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        canvas.save()
        // Centres the icon vertically: e.g. top 0, bottom 40 and icon height 24 give an offset of
        // 8.
        canvas.translate(x, top + (bottom - top - drawable.bounds.height()) / 2f)
        drawable.draw(canvas)
        canvas.restore()
    }
}
