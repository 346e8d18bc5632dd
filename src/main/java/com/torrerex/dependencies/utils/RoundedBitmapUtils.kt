package com.torrerex.dependencies.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

/** Bitmaps with rounded corners, for widgets whose RemoteViews cannot clip images. */
object RoundedBitmapUtils {
    /** A copy of the bitmap with corners of radiusDp rounded off (transparent outside). */
    @JvmStatic
    fun createRoundedBitmap(source: Bitmap, radiusDp: Float, context: Context): Bitmap {
        // The radius is converted from dp to px: 8dp at density 3 is 24px.
        val radius = radiusDp * context.resources.displayMetrics.density
        // ARGB_8888 keeps an alpha channel, so the cut corners stay transparent.
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // The rect is the source's own size, so the shader draws the bitmap 1:1 and only the
        // corners are lost.
        Canvas(output).drawRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radius, radius, paint)
        return output
    }
}
