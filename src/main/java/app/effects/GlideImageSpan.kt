/*
 * Shows an image fetched by URL inline in a TextView's text. The span starts with a transparent
 * placeholder of size × size, a Glide load swaps in the bitmap, and the view's text is reassigned
 * so it is drawn again. draw and getDrawable both read whichever drawable is current.
 */
package app.effects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.lang.ref.WeakReference

class GlideImageSpan(
    context: Context,
    url: String,
    textView: TextView,
    private val size: Int = textView.textSize.toInt(),
) : ImageSpan(ColorDrawable(Color.TRANSPARENT)) {
    private var drawable: Drawable? = null
    /**
     * Held weakly so a pending load does not keep the TextView reachable; if the view is gone when
     * the bitmap arrives, it is stored but no redraw is requested.
     */
    private val viewRef = WeakReference(textView)

    init {
        // Sizing the placeholder reserves the span's room in the line before the image exists.
        super.getDrawable().setBounds(0, 0, size, size)

        // The application context ties the load to the application's lifecycle rather than to a
        // screen's.
        Glide.with(context.applicationContext)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    val bmpDrawable = BitmapDrawable(context.resources, resource)
                    bmpDrawable.setBounds(0, 0, size, size)
                    drawable = bmpDrawable
                    val textView = viewRef.get()
                    if (textView != null) {
                        // Re-set the text so the span is laid out and drawn again
                        textView.text = textView.text
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint,
    ) {
        val currentDrawable = getDrawable()
        val fm = paint.fontMetricsInt
        // Centers the drawable on the middle of the glyphs, since ascent is negative: with
        // baseline y 100, ascent -40, descent 10 and height 40, the center is 85 and transY is 65.
        val transY = (y + (fm.descent + fm.ascent) / 2 - currentDrawable.bounds.height() / 2)

        canvas.save()
        canvas.translate(x, transY.toFloat())
        currentDrawable.draw(canvas)
        canvas.restore()
    }

    /**
     * Returns the placeholder until the load has completed.
     */
    override fun getDrawable(): Drawable {
        return drawable ?: super.getDrawable()
    }
}
